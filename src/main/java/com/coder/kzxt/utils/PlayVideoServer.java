/*
 * Serves downloaded video files over HTTP on the loopback address so a player can stream them by
 * URL. run() claims the port in the static RUNNING_PORTS set, so a second thread started for the
 * same port returns at once. It then accepts connections and hands each socket to its own daemon
 * thread running handle(). handle() reads one request, maps the path under rootDir, answers GET or
 * HEAD with a 200 or a 206 byte range, and closes the connection. The port is released when the
 * server loop ends through an IOException, including a failed bind.
 */
package com.coder.kzxt.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import android.content.Context;
import android.util.Log;

/**
 * 本地视频服务：在 127.0.0.1:PORT 上把已下载的视频文件提供给播放器
 * （http://127.0.0.1:PORT/课程id/视频id.mp4，支持 Range 断点请求）。
 * 每次点播都会 start()，已经在运行时直接结束
 */
public class PlayVideoServer extends Thread {

	private static final String TAG = "PlayVideoServer";

	/** 本地视频服务端口 */
	public static final int PORT = 12580;

	/** 正在运行的端口 */
	private static final Set<Integer> RUNNING_PORTS = new HashSet<Integer>();

	private final int port;
	private final File rootDir;

	public PlayVideoServer(Context context) {
		this(PORT, FileUtil.getDownloadDir(context));
	}

	protected PlayVideoServer(int port, File rootDir) {
		this.port = port;
		this.rootDir = rootDir;
		setDaemon(true);
		setName(TAG + "-" + port);
	}

	@Override
	public void run() {
		// The check and the add happen under one lock, so two threads starting together cannot
		// both pass. The entry is removed in finally, which lets a later start() bind again.
		synchronized (RUNNING_PORTS) {
			if (RUNNING_PORTS.contains(port)) {
				return;
			}
			RUNNING_PORTS.add(port);
		}
		ServerSocket server = null;
		try {
			server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			Log.v(TAG, "local video server on " + port + ", root " + rootDir);
			// The loop runs until accept throws; each connection gets its own thread, so a long
			// transfer does not hold up other requests.
			while (true) {
				final Socket socket = server.accept();
				Thread worker = new Thread(new Runnable() {
					@Override
					public void run() {
						handle(socket);
					}
				});
				worker.setDaemon(true);
				worker.start();
			}
		} catch (IOException e) {
			Log.v(TAG, "local video server stopped: " + e);
		} finally {
			if (server != null) {
				try {
					server.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			synchronized (RUNNING_PORTS) {
				RUNNING_PORTS.remove(port);
			}
		}
	}

	private void handle(Socket socket) {
		RandomAccessFile raf = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			OutputStream out = socket.getOutputStream();
			String requestLine = in.readLine();
			if (requestLine == null) {
				return;
			}
			String range = null;
			String line;
			// Headers end at the first empty line. Only Range is kept, matched case-insensitively,
			// with the text after "range:" trimmed.
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase(Locale.US).startsWith("range:")) {
					range = line.substring(6).trim();
				}
			}
			String[] parts = requestLine.split(" ");
			if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
				writeStatus(out, "405 Method Not Allowed");
				return;
			}
			boolean head = parts[0].equals("HEAD");
			String path = parts[1];
			// The query string is dropped before decoding, so "/1/2.mp4?t=5" resolves to
			// rootDir/1/2.mp4.
			int q = path.indexOf('?');
			if (q >= 0) {
				path = path.substring(0, q);
			}
			path = URLDecoder.decode(path, "UTF-8");
			File file = new File(rootDir, path);
			// A decoded path whose canonical form does not start with the root's canonical path
			// gets 404, as does any path that is not a regular file; this covers directories and
			// missing files.
			if (!file.getCanonicalPath().startsWith(rootDir.getCanonicalPath()) || !file.isFile()) {
				writeStatus(out, "404 Not Found");
				return;
			}
			long length = file.length();
			long start = 0;
			// The defaults cover the whole file; for an empty file end is -1 and count becomes 0.
			long end = length - 1;
			boolean partial = false;
			// Traced for a 1000-byte file: "bytes=100-" gives 100..999, and "bytes=100-5000"
			// clamps end to 999. "bytes=-200" is a suffix giving 800..999, and "bytes=1000-" has
			// start >= length and gets 416. Splitting with limit -1 keeps the trailing empty part,
			// so "100-" yields ["100", ""].
			if (range != null && range.startsWith("bytes=")) {
				String[] se = range.substring(6).split("-", -1);
				try {
					if (se[0].length() > 0) {
						start = Long.parseLong(se[0].trim());
						if (se.length > 1 && se[1].trim().length() > 0) {
							end = Math.min(Long.parseLong(se[1].trim()), length - 1);
						}
					} else if (se.length > 1 && se[1].trim().length() > 0) {
						start = Math.max(0, length - Long.parseLong(se[1].trim()));
					}
					partial = true;
				} catch (NumberFormatException e) {
					partial = false;
				}
				// This is checked only for a parsed range; start > end also catches an empty file,
				// where end is -1.
				if (partial && (start > end || start >= length)) {
					String header = "HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
							+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
					out.write(header.getBytes("UTF-8"));
					out.flush();
					return;
				}
			}
			// Bytes to send, counting both ends: 100..999 gives 900.
			long count = end - start + 1;
			StringBuilder header = new StringBuilder();
			header.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
			header.append("Content-Type: ").append(contentType(file.getName())).append("\r\n");
			header.append("Accept-Ranges: bytes\r\n");
			header.append("Content-Length: ").append(count).append("\r\n");
			if (partial) {
				header.append("Content-Range: bytes ").append(start).append("-").append(end).append("/")
						.append(length).append("\r\n");
			}
			header.append("Connection: close\r\n\r\n");
			out.write(header.toString().getBytes("UTF-8"));
			// HEAD gets the same headers, including Content-Length, but no body.
			if (!head) {
				raf = new RandomAccessFile(file, "r");
				raf.seek(start);
				byte[] buf = new byte[64 * 1024];
				long left = count;
				while (left > 0) {
					// Reads at most 64 KB at a time and never more than what remains; reaching end
					// of file before count bytes (n < 0) stops the copy.
					int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
					if (n < 0) {
						break;
					}
					out.write(buf, 0, n);
					left -= n;
				}
			}
			out.flush();
		} catch (IOException e) {
			// 播放器中途断开连接（拖动进度条）是正常的
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void writeStatus(OutputStream out, String status) throws IOException {
		// A reply with no body, used for 404 and 405; Connection: close matches handle() closing
		// the socket afterwards.
		String response = "HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
		out.write(response.getBytes("UTF-8"));
		out.flush();
	}

	private static String contentType(String name) {
		// The type is chosen by extension, ignoring case; any other name is sent as
		// application/octet-stream.
		String lower = name.toLowerCase(Locale.US);
		if (lower.endsWith(".mp4")) {
			return "video/mp4";
		} else if (lower.endsWith(".flv")) {
			return "video/x-flv";
		} else if (lower.endsWith(".m3u8")) {
			return "application/vnd.apple.mpegurl";
		} else if (lower.endsWith(".ts")) {
			return "video/mp2t";
		}
		return "application/octet-stream";
	}
}
