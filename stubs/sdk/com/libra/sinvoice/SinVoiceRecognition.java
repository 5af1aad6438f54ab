/* Stand-in for the SinVoice sound-wave recogniser SinVoiceRecognition (libra; the real library with
 * its native part libsinvoice.so is not served by any registry). The real one listens on the
 * microphone and decodes the tones a teacher's phone plays. There is no microphone here: a started
 * recogniser hands on to its listener only the text a caller gives it through hear(String) --
 * start, one call per character, end -- and nothing at all while it is stopped. */
package com.libra.sinvoice;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class SinVoiceRecognition {

	/** 识别结果回调（真实库在识别线程上回调） */
	public interface Listener {
		void onSinVoiceRecognitionStart();

		void onSinVoiceRecognition(char ch);

		void onSinVoiceRecognitionEnd(int result);
	}

	/** 正在监听的识别器 */
	private static final List<SinVoiceRecognition> listening = new ArrayList<SinVoiceRecognition>();

	private Listener listener;

	public SinVoiceRecognition() {
	}

	/** 真实库在这里准备录音与解码；这里没有可准备的东西 */
	public void init(Context context) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** 开始监听 */
	public void start(int tokenCount, boolean isReadFromFile) {
		synchronized (listening) {
			if (!listening.contains(this)) {
				listening.add(this);
			}
		}
	}

	/** 停止监听 */
	public void stop() {
		synchronized (listening) {
			listening.remove(this);
		}
	}

	/**
	 * 代替麦克风：把听到的文字交给每个正在监听的识别器的 listener。
	 * 
	 * @return 有识别器在监听时为 true
	 */
	public static boolean hear(String text) {
		List<SinVoiceRecognition> targets;
		synchronized (listening) {
			targets = new ArrayList<SinVoiceRecognition>(listening);
		}
		boolean heard = false;
		for (SinVoiceRecognition recognition : targets) {
			Listener l = recognition.listener;
			if (l == null) {
				continue;
			}
			heard = true;
			l.onSinVoiceRecognitionStart();
			for (int i = 0; i < text.length(); i++) {
				l.onSinVoiceRecognition(text.charAt(i));
			}
			l.onSinVoiceRecognitionEnd(0);
		}
		return heard;
	}
}
