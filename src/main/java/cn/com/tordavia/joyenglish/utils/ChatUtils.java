/*
 * Helpers for chat text built around face codes: "&#" followed by six decimal digits of a code
 * point. getFaceResIdList supplies the picker's code points. getFacePagerViews splits them into
 * grid pages whose cells show the character from transFaceResId2Value and report the code point to
 * an OnFaceSelectedListener. getFaceSupportText scans text with FACE_REGEX and replaces each code
 * with the drawable found by transFaceValue2ResId. Other helpers count message size, build a share
 * preview, map a URL to a local voice file and take the user id from a chat address.
 */
package cn.com.tordavia.joyenglish.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppConfig;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.BaseListAdapter;
import cn.com.tordavia.joyenglish.entity.common.MessageShareEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ChatUtils {

	private static final String TAG = ChatUtils.class.getSimpleName();

	/**
	 * Faces per picker page; getFacePagerViews cuts the list into pages of this size.
	 */
	private static final int PAGE_FACE_NUM = 21;

	/**
	 * A face code is "&#" plus exactly six decimal digits giving a code point, e.g. "&#128522".
	 */
	public static final String FACE_REGEX = "&#[0-9]{6}";
	/**
	 * Matches a whole string that contains at least one face code anywhere; [\s|\S] matches any
	 * character, including line breaks.
	 */
	public static final String FACE_CONTAIN_REGX = "[\\s|\\S]*" + FACE_REGEX
			+ "[\\s|\\S]*";

	private ChatUtils() {
	}

	/**
	 * count the length of message before send.
	 * 
	 * @param messageContent
	 * @return the number of faces if the message contains any, otherwise its
	 *         length
	 */
	public static int countInputSize(String messageContent) {
		// If any face code is present, only the faces are counted and other characters are
		// ignored: "hi&#128522" gives 1 and "hi" gives 2.
		if (messageContent.matches(FACE_CONTAIN_REGX)) {
			Pattern p = Pattern.compile(FACE_REGEX);
			Matcher m = p.matcher(messageContent);
			int count = 0;
			while (m.find()) {
				count++;
			}
			return count;
		} else {
			return messageContent.length();
		}
	}

	public static String getShareChatMessage(Context context,
			MessageShareEntity share) {
		String title = share.getTitle();
		// Builds the preview line for a shared link: the fixed prefix "[链接]" followed by the share
		// title. A null title appears as "null".
		return "[链接]" + title;
	}

	public static File getLocalVoiceFile(String url) {
		// The file name is EncryptUtil.Md5 of the url, placed inside AppConfig.DEFAULT_CACHE_PATH;
		// the file is neither created nor checked here.
		String fileName = EncryptUtil.Md5(url);
		return new File(AppConfig.DEFAULT_CACHE_PATH + File.separator
				+ fileName);
	}

	public static String transFaceResId2Value(Context context, int faceResId) {
		String faceUnicode = "";
		try {
			// The int is a code point: 128522 becomes hex "1f60a", which
			// StringUtils.enc_unicode_to_utf8 turns into bytes that are decoded here as UTF-8. On
			// an encoding error the empty string is returned.
			faceUnicode = new String(StringUtils.enc_unicode_to_utf8(Integer
					.toHexString(faceResId)), "utf8");
		} catch (UnsupportedEncodingException e) {
			LogUtils.e(TAG, e.getLocalizedMessage());
		}
		return faceUnicode;
	}

	/**
	 * Maps "&#128522" to the drawable "emoji_1f60a". getIdentifier yields 0 when no such drawable
	 * exists. Input that is not a face code gets the logo.
	 */
	public static int transFaceValue2ResId(Context context, String faceValue) {
		int defaultFaceResourceId = R.drawable.le_logo;
		if (faceValue.matches(FACE_REGEX)) {
			try {
				// Strips "&#", parses the six digits as decimal and rewrites them in hex: "128522"
				// gives "1f60a".
				String faceUnicode = faceValue.substring(2);
				int faceResourceId = context
						.getResources()
						.getIdentifier(
								"emoji_"
										+ Integer.toHexString(Integer
												.parseInt(faceUnicode)),
								"drawable", context.getPackageName());
				return faceResourceId;
			} catch (Exception e) {
			}
		}
		return defaultFaceResourceId;
	}

	public static List<Integer> getFaceResIdList(Context context) {
		// Code points of the picker faces, in the order the pages show them; the 59 entries fill
		// pages of 21, 21 and 17.
		List<Integer> faceResIdList = new ArrayList<Integer>();
		faceResIdList.add(128522);
		faceResIdList.add(128515);
		faceResIdList.add(128521);
		faceResIdList.add(128558);
		faceResIdList.add(128523);
		faceResIdList.add(128526);
		faceResIdList.add(128545);
		faceResIdList.add(128534);
		faceResIdList.add(128563);
		faceResIdList.add(128542);
		faceResIdList.add(128557);
		faceResIdList.add(128528);
		faceResIdList.add(128519);
		faceResIdList.add(128556);
		faceResIdList.add(128518);
		faceResIdList.add(128561);
		faceResIdList.add(128564);
		faceResIdList.add(128533);
		faceResIdList.add(128567);
		faceResIdList.add(128559);
		faceResIdList.add(128527);
		faceResIdList.add(128529);
		faceResIdList.add(128525);
		faceResIdList.add(128538);
		faceResIdList.add(128514);
		faceResIdList.add(128516);
		faceResIdList.add(128531);
		faceResIdList.add(128532);
		faceResIdList.add(128536);
		faceResIdList.add(128540);
		faceResIdList.add(128541);
		faceResIdList.add(128544);
		faceResIdList.add(128546);
		faceResIdList.add(128547);
		faceResIdList.add(128552);
		faceResIdList.add(128554);
		faceResIdList.add(128560);
		faceResIdList.add(128562);
		faceResIdList.add(128581);
		faceResIdList.add(128582);
		faceResIdList.add(128583);
		faceResIdList.add(128588);
		faceResIdList.add(128677);
		faceResIdList.add(128679);
		faceResIdList.add(128690);
		faceResIdList.add(128694);
		faceResIdList.add(127746);
		faceResIdList.add(127775);
		faceResIdList.add(127877);
		faceResIdList.add(128150);
		faceResIdList.add(128148);
		faceResIdList.add(127769);
		faceResIdList.add(127775);
		faceResIdList.add(127774);
		faceResIdList.add(127752);
		faceResIdList.add(128139);
		faceResIdList.add(127801);
		faceResIdList.add(127810);
		faceResIdList.add(128077);
		return faceResIdList;
	}

	public static List<View> getFacePagerViews(final Context context,
			final OnFaceSelectedListener onFaceSelectedListener) {
		List<View> pagers = new ArrayList<View>();
		List<Integer> resIdList = getFaceResIdList(context);
		final int LOCAL_FACE_TOTAL = resIdList.size();
		int usedFace = 0;
		int countPerPage = PAGE_FACE_NUM;
		// Trace for 59 faces: the first pass takes 0–21, the second takes 21–42, and the third
		// finds 42+21 ≥ 59 and takes 42–59, which leaves usedFace at the total. Fewer than 21
		// faces give one page holding all of them, and an empty list gives no pages.
		while (LOCAL_FACE_TOTAL > 0 && usedFace < LOCAL_FACE_TOTAL) {
			GridView pagerView = (GridView) View.inflate(context,
					R.layout.layout_chat_face_gridview, null);
			List<Integer> gridviewData = new ArrayList<Integer>();
			if (LOCAL_FACE_TOTAL < countPerPage) {
				gridviewData.addAll(resIdList);
				usedFace = LOCAL_FACE_TOTAL;
			} else {
				if (usedFace + countPerPage < LOCAL_FACE_TOTAL) {
					gridviewData.addAll(resIdList.subList(usedFace, usedFace
							+ countPerPage));
					usedFace += countPerPage;
				} else {
					gridviewData.addAll(resIdList.subList(usedFace,
							LOCAL_FACE_TOTAL));
					usedFace = LOCAL_FACE_TOTAL;
				}
			}
			pagerView.setAdapter(new BaseListAdapter<Integer>(context,
					gridviewData) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// Reuses a recycled cell when one is given; each cell is a TextView showing
					// the emoji character for its code point.
					if (convertView == null) {
						convertView = View.inflate(mContext,
								R.layout.item_chat_face, null);
					}
					String textValue = transFaceResId2Value(context,
							getItem(position));
					((TextView) convertView).setText(textValue);
					return convertView;
				}
			});
			pagerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The listener receives the code point stored in the adapter, not a drawable
					// id.
					if (null != onFaceSelectedListener) {
						onFaceSelectedListener
								.onFaceSelected((Integer) parent
										.getAdapter().getItem(position));
					}
				}
			});
			pagers.add(pagerView);
		}

		return pagers;
	}

	public static SpannableString getFaceSupportText(Context context,
			String textValue) {
		// Null becomes empty text. If face handling throws, the error is logged and the text is
		// returned with whatever spans were set before the failure.
		if (null == textValue) {
			textValue = "";
		}
		SpannableString msp = new SpannableString(textValue);
		try {
			dealFaceText(context, msp, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return msp;
	}

	public static SpannableString getFaceSpannableString(Context ctx,
			int faceResId) {
		// Returns the emoji character as plain text, with no image span attached.
		String faceValue = transFaceResId2Value(ctx, faceResId);
		SpannableString spannable = new SpannableString(faceValue);
		return spannable;
	}

	private static void dealFaceText(Context context, SpannableString msp,
			int start) throws Exception {
		// Spans the first face code at or after start that has a drawable, then recurses from the
		// end of that code. Each call restarts the matcher and skips earlier matches, so recursion
		// depth equals the number of spanned faces, and codes with no drawable (id 0) stay as
		// text. For "a&#128522b&#128515" it spans 1–9, recurses from 9, skips the match at 1,
		// spans 10–18, and stops because 18 is the length.
		Pattern p = Pattern.compile(FACE_REGEX);
		Matcher m = p.matcher(msp);
		while (m.find()) {
			String str = m.group();
			if (m.start() < start) {
				continue;
			}
			int id = transFaceValue2ResId(context, str);
			if (id == 0) {
				continue;
			}
			ImageSpan span = new ImageSpan(context, id);
			int end = m.start() + str.length();
			msp.setSpan(span, m.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (end < msp.length()) {
				dealFaceText(context, msp, end);
			}
			// Later codes are handled by the recursive call, so this loop stops after one span.
			break;
		}
	}

	public static String getChatUserId(String from) {
		// Returns the part before the first "@": "abc@host" gives "abc". Without "@", indexOf
		// gives -1, substring throws, and the input is returned unchanged; a null input is
		// returned as null.
		String userId = from;
		try {
			int index = from.indexOf("@");
			userId = from.substring(0, index);
		} catch (Exception e) {
		}
		return userId;
	}

	public static interface OnFaceSelectedListener {
		/**
		 * faceResId receives a code point from getFaceResIdList.
		 */
		void onFaceSelected(int faceResId);
	}
}
