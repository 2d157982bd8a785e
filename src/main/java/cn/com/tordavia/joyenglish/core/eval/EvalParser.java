/*
 * Reads a unit XML stream with Android's pull parser into a UnitEntity, and turns challenge and
 * record results into hand-built JSON strings. While parsing, local cursors hold the latest part,
 * record, exercise and question, so each nested element attaches to the parent opened most
 * recently. The words, sentences, texts and dialogs containers choose which unit list new parts go
 * into and which type number they get. For JSON, challengeResult2Json calls exercise2Json for each
 * exercise, which calls resultResult2Json for each item result.
 */
package cn.com.tordavia.joyenglish.core.eval;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.challenge.ChallengeResult;
import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseResult;
import cn.com.tordavia.joyenglish.entity.common.eval.ChoiceEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.QuestionEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.UnitEntity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class EvalParser {
	public static UnitEntity parseUnitFromXml(Context context, InputStream is)
			throws XmlPullParserException, IOException {

		// Created on START_DOCUMENT; unit-level tags then fill it in.
		UnitEntity course = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		xmlParser.setInput(is, "UTF-8");

		int evtType = xmlParser.getEventType();
		List<PartyEntity> currentParties = null;
		// Stays -1 until a container tag is seen; after that it is 1 for words, 2 sentences, 3
		// texts and 4 dialogs, and each part copies it.
		int currentPartyType = -1;
		PartyEntity currentParty = null;
		RecordEntity currentRecord = null;
		ExerciseEntity currentExercise = null;
		QuestionEntity currentQuestion = null;
		// Chooses which attribute set a record reads; it is set when texts opens and cleared when
		// texts closes.
		boolean isInTexts = false;
		while (evtType != XmlPullParser.END_DOCUMENT) {
			String tag = xmlParser.getName();
			switch (evtType) {
			case XmlPullParser.START_DOCUMENT:
				course = new UnitEntity();
				break;
			case XmlPullParser.START_TAG:
				if (tag.equals("result")) {
					// nextText moves the parser onto the END_TAG, so these tags never reach the
					// END_TAG case. Non-numeric text throws NumberFormatException out of this
					// method.
					course.setResult(Integer.parseInt(xmlParser.nextText()));
				} else if (tag.equals("msg")) {
					course.setMsg(xmlParser.nextText());
				} else if (tag.equals("book_id")) {
					course.setBookId(xmlParser.nextText());
				} else if (tag.equals("unit_id")) {
					course.setUnitId(xmlParser.nextText());
				} else if (tag.equals("version")) {
					course.setVersion(Integer.parseInt(xmlParser.nextText()));
				} else if (tag.equals("unit")) {
					course.setUnit(xmlParser.nextText());
				} else if (tag.equals("title")) {
					course.setTitle(xmlParser.nextText());
				} else if (tag.equals("words")) {
					currentParties = course.getWords();
					currentPartyType = 1;
				} else if (tag.equals("sentences")) {
					currentParties = course.getSentences();
					currentPartyType = 2;
				} else if (tag.equals("texts")) {
					currentParties = course.getTexts();
					isInTexts = true;
					currentPartyType = 3;
				} else if (tag.equals("dialogs")) {
					currentParties = course.getDialogs();
					currentPartyType = 4;
				} else if (tag.equals("part")) {
					currentParty = new PartyEntity();
					// part_index is required: if it is missing or not a number, an
					// XmlPullParserException is thrown.
					currentParty.setIndex(getAttributeValueInt(xmlParser, "part_index"));
					currentParty.setPage(xmlParser.getAttributeValue("", "page"));
					currentParty.setName(xmlParser.getAttributeValue("", "name"));
					currentParty.setType(currentPartyType);
					currentParty.setImageName(xmlParser.getAttributeValue("", "img"));
					// 给part设置unit_id
					currentParty.setUnitId(course.getUnitId());

					currentParties.add(currentParty);
				} else if (tag.equals("record")) {
					currentRecord = new RecordEntity();
					if (isInTexts) {
						// <record rec_id="1" sound="record/rec0001.opp" />
						currentRecord.setRecId(getAttributeValueInt(xmlParser, "rec_id"));
						// Inside texts, rec_time is optional and defaults to 0; elsewhere it is
						// required.
						currentRecord.setRecTime(getAttributeValueInt(xmlParser, "rec_time", 0));
						currentRecord.setSound(getAttributeValue(xmlParser, "sound"));
					} else {
						currentRecord.setRecId(getAttributeValueInt(xmlParser, "rec_id"));
						currentRecord.setRecTime(getAttributeValueInt(xmlParser, "rec_time"));
						currentRecord.setName(getAttributeValue(xmlParser, "name"));
						currentRecord.setSymbol(getAttributeValue(xmlParser, "symbol"));
						currentRecord.setExplain(getAttributeValue(xmlParser, "explain"));
						currentRecord.setSound(getAttributeValue(xmlParser, "sound"));
						currentRecord.setFrom(getAttributeValue(xmlParser, "from"));
						currentRecord.setTo(getAttributeValue(xmlParser, "to"));
						currentRecord.setRole(getAttributeValue(xmlParser, "role"));
						currentRecord.setImageName(getAttributeValue(xmlParser, "img"));
						currentRecord.setAllWordsNum(getAttributeValueInt(xmlParser, "allWordsNum"));
					}

					if (currentParty.isDialog()) {
						if (StringUtils.isEmpty(currentRecord.getRole())) {
							// 没有role的对话按A、B交替分配角色
							// 已有记录数为偶数时角色就是A
							if (currentParty.getRecords().size() % 2 == 0) {
								currentRecord.setRole("A");
							} else {
								currentRecord.setRole("B");
							}
						}

						// 设置role索引
						int index = currentParty.addRole(currentRecord.getRole());
						currentRecord.setRoleIndex(index);
					}

					// The record is appended only after its role is set, so the size check above
					// counted only earlier records.
					currentParty.getRecords().add(currentRecord);
				} else if (tag.equals("subrecord")) {
					// <subrecord rec_id="1" sound="record/rec0006.opp"
					// from="是这样的" />
					RecordEntity subrecord = new RecordEntity();
					subrecord.setRecId(getAttributeValueInt(xmlParser, "rec_id"));
					subrecord.setName(getAttributeValue(xmlParser, "name"));
					subrecord.setSound(getAttributeValue(xmlParser, "sound"));
					subrecord.setFrom(getAttributeValue(xmlParser, "from"));
					subrecord.setTo(getAttributeValue(xmlParser, "to"));
					subrecord.setAllWordsNum(getAttributeValueInt(xmlParser, "allWordsNum"));
					currentRecord.getSubRecords().add(subrecord);
				} else if (tag.equals("exercise")) {
					ExerciseEntity ee = new ExerciseEntity();
					// The exercise keeps a back-reference to the part that contains it.
					ee.setPartyEntity(currentParty);
					ee.setType(getAttributeValueInt(xmlParser, "type"));
					ee.setIndex(getAttributeValueInt(xmlParser, "index"));
					currentParty.getExercises().add(ee);
					currentExercise = ee;
				} else if (tag.equals("question")) {
					QuestionEntity qe = new QuestionEntity();
					qe.setRecId(getAttributeValueInt(xmlParser, "rec_id"));
					qe.setType(getAttributeValueInt(xmlParser, "type"));
					qe.setAnswer(getAttributeValue(xmlParser, "answer"));
					// Questions attach to the exercise opened most recently.
					currentExercise.getQuestions().add(qe);
					currentQuestion = qe;
				} else if (tag.equals("choice")) {
					ChoiceEntity ce = new ChoiceEntity();
					ce.setItem(getAttributeValue(xmlParser, "item"));
					ce.setImg(getAttributeValue(xmlParser, "img"));
					ce.setName(getAttributeValue(xmlParser, "name"));
					// img_align falls back to 1 when it is missing or not a number.
					ce.setImgAlign(getAttributeValueInt(xmlParser, "img_align", 1));
					currentQuestion.getChoices().add(ce);
				}
				break;
			case XmlPullParser.END_TAG:
				if (tag.equals("texts")) {
					isInTexts = false;
				}
				if (tag.equals("record")) {
					// The pull parser also reports END_TAG for self-closing elements, so endRecord
					// runs once for each record.
					currentRecord.endRecord();
				} else if (tag.equals("question")) {
					// Clearing the cursor keeps text after the question closes from overwriting
					// it.
					currentQuestion = null;
				}
				break;
			case XmlPullParser.TEXT:
				// Each qualifying TEXT event inside a question replaces the question text with its
				// cleaned form.
				String text = xmlParser.getText();
				// 只在question标签内的文本设置为题目
				if (currentQuestion != null && StringUtils.isNotEmpty(text)) {
					// 这里去掉中间的\r\n编码符
					currentQuestion.setQuestion(clearSpecialChar(text));
				}
				break;
			}
			evtType = xmlParser.next();
		}
		return course;
	}

	/**
	 * Any failure, whether the file open, a parse error or a bad number, is wrapped by
	 * AppException.xml.
	 */
	public static UnitEntity parseUnitFromXml(Context context, String xmlPath)
			throws AppException {
		try {
			InputStream is = new FileInputStream(xmlPath);
			return parseUnitFromXml(context, is);
		} catch (Exception e) {
			throw AppException.xml(e);
		}
	}

	/**
	 * Booleans and numbers are written unquoted, while partIndex and courseId are quoted. Each
	 * call makes its own SimpleDateFormat, using the default time zone, so no formatter is shared.
	 */
	public static String challengeResult2Json(ChallengeResult cr) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"isCompleted\":").append(cr.isCompleted()).append("");
		sb.append(", \"isSuccess\":").append(cr.isSuccessful()).append("");
		sb.append(", \"beginTime\": \"").append(df.format(cr.getBeginTime()))
				.append("\"");
		sb.append(", \"endTime\": \"").append(df.format(cr.getEndTime()))
				.append("\"");
		sb.append(", \"partIndex\": \"").append(cr.getPartIndex()).append("\"");
		sb.append(", \"partType\": ").append(cr.getPartType()).append("");
		sb.append(", \"fileCount\": ").append(cr.getUploadCount()).append(
				"");
		sb.append(", \"courseId\": \"").append(cr.getUnitId()).append("\"");
		sb.append(", \"exercises\": [");
		for (ExerciseResult er : cr.getExerciseResults()) {
			sb.append(exercise2Json(cr, er));
			sb.append(",");
		}
		// 去掉末尾多余的逗号
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		sb.append("}");

		return sb.toString();
	}

	public static String exercise2Json(ChallengeResult cr, ExerciseResult er) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		StringBuilder sb = new StringBuilder();

		// subExerciseType is always the string "0".
		sb.append("{\"subExerciseType\":\"0\"");
		sb.append(", \"exerciseIndex\": \"").append(er.getIndex()).append("\"");
		sb.append(", \"isSuccess\": ").append(er.isSuccess()).append("");
		sb.append(", \"beginTime\": \"").append(df.format(er.getBeginTime()))
				.append("\"");
		sb.append(", \"endTime\": \"").append(df.format(er.getEndTime()))
				.append("\"");
		sb.append(", \"records\": {");

		for (BaseItemResult result : er.getResults()) {
			// Keys are the results' indexes as strings, for example "3": {...}.
			sb.append("\"").append(result.getIndex()).append("\": ");
			sb.append(resultResult2Json(cr, result));
			sb.append(",");
		}
		// 去掉末尾多余的逗号
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("}");
		sb.append("}");

		return sb.toString();
	}

	public static String resultResult2Json(ChallengeResult cr, BaseItemResult result) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// The result's index is used as a position in the challenge's record list, so it must be
		// inside that list.
		sb.append("\"allWordsNum\": ").append(cr.getRecords().get(result.getIndex()).getAllWordsNum()).append("");
		// 原文为空时不输出title
		if (!TextUtils.isEmpty(result.getOriginText())) {
			// Double quotes are removed, not escaped: He said "hi" becomes He said hi.
			sb.append(", \"title\": \"").append(result.getOriginText().replaceAll("\"", "")).append("\"");
		}
		sb.append(", \"duration\": ").append(result.getDuration());
		sb.append(", \"info\": \"").append(getVilidText(result)).append("\"");
		sb.append(", \"score\": ").append(result.getScore());
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Builds the same shape as resultResult2Json, but from an EvalRecordContext. The title is
	 * escaped, quotes in info become apostrophes, and duration is at least 1000.
	 */
	public static String recordContext2Json(EvalRecordContext record) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"allWordsNum\": ").append(record.getRecord().getAllWordsNum()).append("")
		.append(", \"title\": \"").append(escapeJsonText(record.getRecord().getName())).append("\"")
		.append(", \"duration\": ").append(record.getEvalDuration())
		.append(", \"info\": \"").append(record.getEvalText().replaceAll("\"", "'")).append("\"")
		.append(", \"score\": ").append(record.getEvalScore());
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 有的时候录音为空， 如果不加判断， 会造成NullPointerException
	 */
	private static String getVilidText(BaseItemResult result) {
		// A null or empty text gives "", and any other text has its double quotes swapped for
		// apostrophes.
		return StringUtils.isEmpty(result.getText()) ? "" : result.getText().replaceAll("\"", "'");
	}

	/**
	 * Escapes backslashes and double quotes for use inside a JSON string. Null stays null.
	 */
	private static String escapeJsonText(String s) {
		// StringBuilder appends a null as "null", so recordContext2Json would write "title":
		// "null".
		if (s == null) {
			return null;
		}
		// Backslashes are escaped first so that the ones added for quotes are not doubled: a"b\
		// becomes a\"b\\.
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * This is the lenient form: a missing or non-numeric attribute gives defVal.
	 */
	private static int getAttributeValueInt(XmlPullParser xmlParser, String name, int defVal)
			throws XmlPullParserException {
		String val = xmlParser.getAttributeValue("", name);
		if (!StringUtils.isEmpty(val)) {
			try {
				int rtn = Integer.parseInt(val);
				return rtn;
			} catch (NumberFormatException e) {
				return defVal;
			}
		}
		return defVal;
	}

	/**
	 * This is the strict form: a missing or non-numeric attribute throws XmlPullParserException.
	 */
	private static int getAttributeValueInt(XmlPullParser xmlParser, String name)
			throws XmlPullParserException {
		String val = xmlParser.getAttributeValue("", name);
		if (StringUtils.isEmpty(val)) {
			throw new XmlPullParserException("need attribute " + name);
		}
		try {
			int rtn = Integer.parseInt(val);
			return rtn;
		} catch (NumberFormatException e) {
			throw new XmlPullParserException("attribute " + name
					+ " is not number");
		}
	}

	private static String getAttributeValue(XmlPullParser xmlParser, String name) {
		// The empty namespace matches attributes without a prefix; a missing attribute returns
		// null.
		return xmlParser.getAttributeValue("", name);
	}

	/**
	 * 使用正则表达式将字符串中的回车换行制表符去掉，
	 */
	private static String clearSpecialChar(String s) {
		// CR, LF and tab are removed with no space put in their place, then the ends are trimmed:
		// "Hello\n\tworld " becomes "Helloworld".
		Pattern p = Pattern.compile("\\r|\\n|\\t");
		Matcher m = p.matcher(s);
		return m.replaceAll("").trim();
	}
}
