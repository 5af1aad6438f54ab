/*
 * Turns "[name]" tokens in chat text into inline emoji images, and builds the paged name lists an
 * emoji panel shows. One lazily created instance holds an insertion-ordered map from bracketed
 * name to drawable id. initData slices the map's keys into pages. getSpannableString scans text
 * with a bracket pattern and covers each known token with an ImageSpan, while addEmoji wraps a
 * single name for appending to an input box. Both span paths size the picture through getDrawable.
 */
package com.coder.kzxt.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情：文字中的 "[名称]" 显示为表情图片。
 * 表情面板分页，每页 20 个表情加一个删除键（"EMOJI_DELETE_NAME"）。
 */
public class EmojiUtil {

	/** 删除键 */
	public static final String EMOJI_DELETE_NAME = "EMOJI_DELETE_NAME";
	/** 每页表情数（不含删除键） */
	private static final int PAGE_SIZE = 20;
	/** 表情在文字中的大小（dp） */
	private static final int EMOJI_SIZE_DP = 20;
	/**
	 * Matches "[" then one or more characters that are not brackets, then "]". So "[[微笑]" yields
	 * the candidate "[微笑]" and "[]" matches nothing. A match whose name is not in the map stays
	 * plain text.
	 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static EmojiUtil instance;

	/** 表情面板的分页：每页是表情名称列表，最后一项是删除键 */
	public List<List<String>> mEmojiPageList = new ArrayList<List<String>>();

	/** 表情名称 -> 图片 */
	private final Map<String, Integer> emojiMap = new LinkedHashMap<String, Integer>();

	/**
	 * The LinkedHashMap keeps insertion order, and that order fixes the order on the panel. With
	 * these forty entries, initData builds two pages: names 1–20 and names 21–40, each followed by
	 * the delete key.
	 */
	private EmojiUtil() {
		emojiMap.put("[微笑]", R.drawable.emoji_1);
		emojiMap.put("[撇嘴]", R.drawable.emoji_2);
		emojiMap.put("[色]", R.drawable.emoji_3);
		emojiMap.put("[发呆]", R.drawable.emoji_4);
		emojiMap.put("[得意]", R.drawable.emoji_5);
		emojiMap.put("[流泪]", R.drawable.emoji_6);
		emojiMap.put("[害羞]", R.drawable.emoji_7);
		emojiMap.put("[闭嘴]", R.drawable.emoji_8);
		emojiMap.put("[睡]", R.drawable.emoji_9);
		emojiMap.put("[大哭]", R.drawable.emoji_10);
		emojiMap.put("[尴尬]", R.drawable.emoji_11);
		emojiMap.put("[发怒]", R.drawable.emoji_12);
		emojiMap.put("[调皮]", R.drawable.emoji_13);
		emojiMap.put("[呲牙]", R.drawable.emoji_14);
		emojiMap.put("[惊讶]", R.drawable.emoji_15);
		emojiMap.put("[难过]", R.drawable.emoji_16);
		emojiMap.put("[酷]", R.drawable.emoji_17);
		emojiMap.put("[冷汗]", R.drawable.emoji_18);
		emojiMap.put("[抓狂]", R.drawable.emoji_19);
		emojiMap.put("[吐]", R.drawable.emoji_20);
		emojiMap.put("[偷笑]", R.drawable.emoji_21);
		emojiMap.put("[可爱]", R.drawable.emoji_22);
		emojiMap.put("[白眼]", R.drawable.emoji_23);
		emojiMap.put("[傲慢]", R.drawable.emoji_24);
		emojiMap.put("[饥饿]", R.drawable.emoji_25);
		emojiMap.put("[困]", R.drawable.emoji_26);
		emojiMap.put("[惊恐]", R.drawable.emoji_27);
		emojiMap.put("[流汗]", R.drawable.emoji_28);
		emojiMap.put("[憨笑]", R.drawable.emoji_29);
		emojiMap.put("[大兵]", R.drawable.emoji_30);
		emojiMap.put("[奋斗]", R.drawable.emoji_31);
		emojiMap.put("[咒骂]", R.drawable.emoji_32);
		emojiMap.put("[疑问]", R.drawable.emoji_33);
		emojiMap.put("[嘘]", R.drawable.emoji_34);
		emojiMap.put("[晕]", R.drawable.emoji_35);
		emojiMap.put("[折磨]", R.drawable.emoji_36);
		emojiMap.put("[衰]", R.drawable.emoji_37);
		emojiMap.put("[骷髅]", R.drawable.emoji_38);
		emojiMap.put("[敲打]", R.drawable.emoji_39);
		emojiMap.put("[再见]", R.drawable.emoji_40);
	}

	/**
	 * The method is synchronized, so two threads calling it at the same moment cannot each build
	 * their own instance.
	 */
	public static synchronized EmojiUtil getInstace() {
		if (instance == null) {
			instance = new EmojiUtil();
		}
		return instance;
	}

	/**
	 * 生成表情面板的分页
	 */
	public void initData() {
		// Clearing first lets initData run again without the pages doubling.
		mEmojiPageList.clear();
		List<String> names = new ArrayList<String>(emojiMap.keySet());
		for (int start = 0; start < names.size(); start += PAGE_SIZE) {
			// The subList view is copied, so adding the delete key cannot write back into names.
			// Math.min caps the last page: with 40 names start takes 0 and 20, and with 45 names a
			// third page holds 5 names plus the delete key.
			List<String> page = new ArrayList<String>(names.subList(start, Math.min(start + PAGE_SIZE, names.size())));
			page.add(EMOJI_DELETE_NAME);
			mEmojiPageList.add(page);
		}
	}

	/**
	 * 表情名称对应的图片，不是表情时为 0
	 */
	int getEmojiResId(String name) {
		// The delete key is not a map key, so it is checked before the map lookup.
		if (EMOJI_DELETE_NAME.equals(name)) {
			return R.drawable.emoji_delete;
		}
		Integer resId = emojiMap.get(name);
		return resId == null ? 0 : resId;
	}

	/**
	 * 一个表情（输入框中追加用）；不是表情时返回 null
	 */
	public SpannableString addEmoji(Context context, String name) {
		int resId = getEmojiResId(name);
		// The delete key has a real drawable, so resId is non-zero for it; it is still refused
		// here because it is never inserted as text.
		if (resId == 0 || EMOJI_DELETE_NAME.equals(name)) {
			return null;
		}
		SpannableString spannableString = new SpannableString(name);
		// The span covers the whole bracketed name, so the text still carries the name while the
		// image is drawn in its place.
		spannableString.setSpan(new ImageSpan(getDrawable(context, resId)), 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * 把文字中所有的 "[名称]" 表情换成图片
	 */
	public SpannableString getSpannableString(Context context, String text) {
		// A null text is treated as empty and yields an empty SpannableString.
		if (text == null) {
			text = "";
		}
		SpannableString spannableString = new SpannableString(text);
		Matcher matcher = EMOJI_PATTERN.matcher(text);
		while (matcher.find()) {
			// group() includes the brackets, which matches the form of the map keys.
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				spannableString.setSpan(new ImageSpan(getDrawable(context, resId)), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	private Drawable getDrawable(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// Converts dp to px with rounding. At density 1.5, 20 × 1.5 + 0.5 = 30.5 truncates to 30
		// px; at density 2.0 it gives 40 px.
		int size = (int) (EMOJI_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		// ImageSpan draws the drawable at its bounds, so a square of the computed size is set
		// here.
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
}
