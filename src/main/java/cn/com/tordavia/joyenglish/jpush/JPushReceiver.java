package cn.com.tordavia.joyenglish.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.jpush.android.api.JPushInterface;

/**
 * Receiver of the push service's broadcasts. A custom message carries the app's message JSON in
 * EXTRA_MESSAGE; it goes to MessageHelper, which stores it, posts the update event and raises the
 * notification. A new registration id is only logged: JPushHelper.resumePush sends the id to the
 * server.
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = JPushReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 自定义消息
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			LogUtils.d(TAG, "[JPushReceiver] message: " + message);
			MessageHelper.receiveMessage(message);
		} else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			LogUtils.d(TAG, "[JPushReceiver] registration id: "
					+ bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
		}
	}
}
