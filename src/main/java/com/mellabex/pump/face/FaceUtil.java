package com.mellabex.pump.face;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.mellabex.pump.chat.PPApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the face codes that the face panel puts into a message (keys of PPApplication.getFaceMap())
 * as the face images.
 */
public class FaceUtil {

	private Context context;
	private Map<String, Integer> faceMap;
	private Pattern facePattern;

	public FaceUtil(Context context) {
		this.context = context;
		faceMap = PPApplication.getInstance().getFaceMap();
		// One pattern matching any face code, each code taken literally.
		StringBuilder sb = new StringBuilder();
		for (String code : faceMap.keySet()) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			// Quoting keeps any regex characters inside a code literal.
			sb.append(Pattern.quote(code));
		}
		facePattern = Pattern.compile(sb.toString());
	}

	// 把文本中的表情代码换成表情图片
	public CharSequence convertNormalStringToSpannableString(String text) {
		SpannableString ss = new SpannableString(text);
		Matcher m = facePattern.matcher(text);
		// Matches never overlap, and where two codes could start at the same place, the one
		// earlier in the alternation wins.
		while (m.find()) {
			// m.group() is always a key of faceMap because the pattern is built only from those
			// keys.
			ss.setSpan(new ImageSpan(context, faceMap.get(m.group())), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
