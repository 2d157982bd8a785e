package cn.com.tordavia.joyenglish.service;

import android.app.IntentService;
import android.content.Intent;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.net.EvalApi;
import cn.com.tordavia.joyenglish.utils.LogUtils;

/**
 * 上传练习状态: counts one reading (ACTION_UPLOAD_READ_STATE) or one listening
 * (ACTION_UPLOAD_LISTEN_STATE) of a unit part on the server. The extras are unitId (String),
 * partType (int) and partIndex (int). A failed upload is only logged.
 */
public class UploadEvalStateService extends IntentService {

	public static final String TAG = UploadEvalStateService.class.getSimpleName();

	public static final String ACTION_UPLOAD_READ_STATE = "ACTION_UPLOAD_READ_STATE";
	public static final String ACTION_UPLOAD_LISTEN_STATE = "ACTION_UPLOAD_LISTEN_STATE";

	public UploadEvalStateService() {
		super("UploadEvalStateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		String unitId = intent.getStringExtra("unitId");
		int partType = intent.getIntExtra("partType", 0);
		int partIndex = intent.getIntExtra("partIndex", 0);
		try {
			if (ACTION_UPLOAD_READ_STATE.equals(action)) {
				new EvalApi().uploadReadCound(this, unitId, partType, partIndex);
			} else if (ACTION_UPLOAD_LISTEN_STATE.equals(action)) {
				new EvalApi().uploadListenCound(this, unitId, partType, partIndex);
			}
		} catch (AppException e) {
			LogUtils.e(TAG, e);
		}
	}
}
