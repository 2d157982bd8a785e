/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the push SDK (not served by any registry).
 * It connects to no push service: it records the push state, alias and tags, answers alias/tag
 * requests with success, and sendMessage hands a message to the app's push receiver as the
 * service's broadcast would.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static entry of the push SDK.
 */
public class JPushInterface {
	/** Broadcast action of a custom (pass-through) message. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** Broadcast action carrying a new registration id. */
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	/** Extra: the message body (the app's message JSON). */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** Extra: the message title. */
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	/** Extra: the message content type. */
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
	/** Extra: additional fields as JSON. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	/** Extra: the message id. */
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	/** Extra: the registration id. */
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

	private static boolean debugMode;
	private static boolean initialized;
	private static boolean stopped;
	private static String registrationId;
	private static String alias;
	private static Set<String> tags = Collections.emptySet();
	private static int tagAliasResult = 0;
	private static final AtomicInteger MSG_ID = new AtomicInteger();

	public static synchronized void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static synchronized void init(Context context) {
		initialized = true;
	}

	/** Usage statistics hook of an activity's onResume; records nothing else. */
	public static void onResume(Context context) {
	}

	/** Usage statistics hook of an activity's onPause. */
	public static void onPause(Context context) {
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
	}

	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	/**
	 * The device's registration id; null until a test sets one (setRegistrationID), as before the
	 * device has registered.
	 */
	public static synchronized String getRegistrationID(Context context) {
		return registrationId;
	}

	/**
	 * Stores the alias and tags; the callback (if any) gets the result code on a background thread.
	 */
	public static void setAliasAndTags(Context context, final String alias, Set<String> tags, final TagAliasCallback callback) {
		final Set<String> copy;
		synchronized (JPushInterface.class) {
			JPushInterface.alias = alias;
			copy = tags == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(new HashSet<String>(tags));
			JPushInterface.tags = copy;
		}
		answer(callback, alias, copy);
	}

	/**
	 * Stores the tags; the callback may be null.
	 */
	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		final Set<String> copy;
		final String a;
		synchronized (JPushInterface.class) {
			copy = tags == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(new HashSet<String>(tags));
			JPushInterface.tags = copy;
			a = alias;
		}
		answer(callback, a, copy);
	}

	private static void answer(final TagAliasCallback callback, final String alias, final Set<String> tags) {
		if (callback == null) {
			return;
		}
		final int code;
		synchronized (JPushInterface.class) {
			code = tagAliasResult;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				callback.gotResult(code, alias, tags);
			}
		}, "JPush-TagAlias").start();
	}

	/**
	 * Hands a custom message to the app's push receiver as the push service does: broadcasts
	 * ACTION_MESSAGE_RECEIVED to the app's own package with EXTRA_MESSAGE (the message JSON),
	 * EXTRA_TITLE, EXTRA_CONTENT_TYPE, EXTRA_EXTRA and EXTRA_MSG_ID. Nothing is delivered while push
	 * is stopped (stopPush); returns whether the broadcast was sent.
	 */
	public static boolean sendMessage(Context context, String message, String title) {
		synchronized (JPushInterface.class) {
			if (stopped) {
				return false;
			}
		}
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_TITLE, title == null ? "" : title);
		intent.putExtra(EXTRA_CONTENT_TYPE, "");
		intent.putExtra(EXTRA_EXTRA, "{}");
		intent.putExtra(EXTRA_MSG_ID, String.valueOf(MSG_ID.incrementAndGet()));
		context.sendBroadcast(intent);
		return true;
	}

	/** Test switch: the registration id getRegistrationID returns (default null). */
	public static synchronized void setRegistrationID(String id) {
		registrationId = id;
	}

	/** Test switch: the code alias/tag callbacks get (default 0, success; e.g. 6002 timeout). */
	public static synchronized void setTagAliasResult(int code) {
		tagAliasResult = code;
	}

	/** For tests: the alias last set. */
	public static synchronized String getAlias() {
		return alias;
	}

	/** For tests: the tags last set. */
	public static synchronized Set<String> getTags() {
		return tags;
	}

	/** For tests: whether init was called. */
	public static synchronized boolean isInitialized() {
		return initialized;
	}
}
