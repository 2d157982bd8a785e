/*
 * Part of the stand-in for the oral evaluation (speech scoring) SDK, which no registry serves: scores
 * a recording against the text that was read. See OralEvalSDKFactory.
 */
package com.unisound.edu.oraleval.sdk.sep15;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Scores from the sound alone. The recording is cut into 20 ms frames; a frame is voiced when its
 * RMS reaches VOICE_RMS. The voiced span (first to last voiced frame) is shared among the words in
 * proportion to their length, and each word's share among its letters. A share scores
 * 10 * (0.55 * voiced fraction + 0.25 * loudness + 0.2 * fit), where loudness maps -50..-10 dBFS of
 * its voiced frames to 0..1 and fit compares the span's length with the time the text needs
 * (0.25 s + 0.07 s a letter per word). The leniency a turns a score s into 10 - (10 - s) / a. The
 * line scores the mean of its words. A recording with no voice scores 0, and its words are then
 * reported as missed (type 1); otherwise each word is read (type 2).
 *
 * Result JSON: {"lines":[{"sample":text,"score":s,"words":[{"text":word,"type":2,"score":s,
 * "subwords":[{"subtext":letter,"score":s},...]},...]}]}, one subword per letter or digit. Words
 * are the text's whitespace tokens without leading and trailing punctuation, in order and case, so
 * each occurs in sample.
 */
class OralEvalScorer {
	/** RMS (of 32768) from which a frame counts as voiced, about -40 dBFS. */
	static final double VOICE_RMS = 330;

	private final int frameSamples;
	private final List<Double> frames = new ArrayList<Double>();
	private double frameSum;
	private int frameCount;

	OralEvalScorer(int sampleRate) {
		this.frameSamples = sampleRate / 50;
	}

	void addSamples(short[] buf, int n) {
		for (int i = 0; i < n; i++) {
			frameSum += (double) buf[i] * buf[i];
			frameCount++;
			if (frameCount == frameSamples) {
				frames.add(Math.sqrt(frameSum / frameCount));
				frameSum = 0;
				frameCount = 0;
			}
		}
	}

	/**
	 * The result JSON for the text read.
	 */
	String score(String text, float adjust) {
		String sample = text == null ? "" : text;
		List<String> words = splitWords(sample);

		int first = -1;
		int last = -1;
		for (int i = 0; i < frames.size(); i++) {
			if (frames.get(i) >= VOICE_RMS) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		boolean voiced = first >= 0;
		int spanLen = voiced ? last - first + 1 : 0;
		double needed = 0;
		for (String w : words) {
			needed += 0.25 + 0.07 * w.length();
		}
		double neededFrames = needed * 50;
		double fit = (!voiced || neededFrames <= 0) ? 0 : Math.min(spanLen, neededFrames) / Math.max(spanLen, neededFrames);

		try {
			JSONArray jWords = new JSONArray();
			double sum = 0;
			int[] wordCuts = cuts(words, first, spanLen, false);
			List<double[]> scores = new ArrayList<double[]>();
			List<List<String>> letterLists = new ArrayList<List<String>>();
			for (int w = 0; w < words.size(); w++) {
				String word = words.get(w);
				double wordScore = voiced ? adjust(shareScore(wordCuts[w], wordCuts[w + 1], fit), adjust) : 0;
				sum += wordScore;
				List<String> letters = letters(word);
				letterLists.add(letters);
				double[] letterScores = new double[letters.size()];
				if (voiced) {
					int[] letterCuts = cuts(letters, wordCuts[w], wordCuts[w + 1] - wordCuts[w], true);
					for (int c = 0; c < letters.size(); c++) {
						letterScores[c] = adjust(shareScore(letterCuts[c], letterCuts[c + 1], fit), adjust);
					}
				}
				scores.add(new double[]{wordScore});
				scores.add(letterScores);
			}
			double lineScore = words.isEmpty() ? 0 : round(sum / words.size());
			int type = lineScore == 0 ? 1 : 2;
			for (int w = 0; w < words.size(); w++) {
				String word = words.get(w);
				double[] letterScores = scores.get(2 * w + 1);
				List<String> letters = letterLists.get(w);
				JSONArray jSub = new JSONArray();
				for (int c = 0; c < letters.size(); c++) {
					JSONObject sub = new JSONObject();
					sub.put("subtext", letters.get(c));
					sub.put("score", letterScores[c]);
					jSub.put(sub);
				}
				JSONObject jWord = new JSONObject();
				jWord.put("text", word);
				jWord.put("type", type);
				jWord.put("score", scores.get(2 * w)[0]);
				jWord.put("subwords", jSub);
				jWords.put(jWord);
			}
			JSONObject line = new JSONObject();
			line.put("sample", sample);
			line.put("score", lineScore);
			line.put("words", jWords);
			JSONObject result = new JSONObject();
			result.put("lines", new JSONArray().put(line));
			return result.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Frame boundaries that share [start, start + len) among the parts by length (plus one each for
	 * words). Each part gets at least one frame while the range has frames.
	 */
	private int[] cuts(List<String> parts, int start, int len, boolean letters) {
		int n = parts.size();
		int[] cuts = new int[n + 1];
		double total = 0;
		for (String p : parts) {
			total += p.length() + (letters ? 0 : 1);
		}
		double acc = 0;
		cuts[0] = start;
		for (int i = 0; i < n; i++) {
			acc += parts.get(i).length() + (letters ? 0 : 1);
			cuts[i + 1] = start + (int) Math.floor(len * acc / total);
		}
		return cuts;
	}

	/**
	 * Raw score of the frames [from, to); an empty share takes the frame at from.
	 */
	private double shareScore(int from, int to, double fit) {
		if (from < 0) {
			return 0;
		}
		if (to <= from) {
			to = Math.min(from + 1, frames.size());
			if (to <= from) {
				return 0;
			}
		}
		int voiced = 0;
		double loud = 0;
		for (int i = from; i < to; i++) {
			double rms = frames.get(i);
			if (rms >= VOICE_RMS) {
				voiced++;
				double db = 20 * Math.log10(rms / 32768.0);
				loud += Math.max(0, Math.min(1, (db + 50) / 40));
			}
		}
		double ratio = (double) voiced / (to - from);
		double loudness = voiced == 0 ? 0 : loud / voiced;
		return 10 * (0.55 * ratio + 0.25 * loudness + 0.2 * fit);
	}

	private static double adjust(double raw, float adjust) {
		double s = adjust > 0 ? 10 - (10 - raw) / adjust : raw;
		return round(Math.max(0, Math.min(10, s)));
	}

	private static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}

	/**
	 * The letters and digits of a word, one string each.
	 */
	private static List<String> letters(String word) {
		List<String> letters = new ArrayList<String>();
		for (int c = 0; c < word.length(); c++) {
			if (Character.isLetterOrDigit(word.charAt(c))) {
				letters.add(word.substring(c, c + 1));
			}
		}
		return letters;
	}

	/**
	 * Whitespace tokens with leading and trailing punctuation removed; empty tokens are dropped.
	 */
	static List<String> splitWords(String text) {
		List<String> words = new ArrayList<String>();
		for (String token : text.trim().split("\\s+")) {
			int b = 0;
			int e = token.length();
			while (b < e && !Character.isLetterOrDigit(token.charAt(b))) {
				b++;
			}
			while (e > b && !Character.isLetterOrDigit(token.charAt(e - 1))) {
				e--;
			}
			if (e > b) {
				words.add(token.substring(b, e));
			}
		}
		return words;
	}
}
