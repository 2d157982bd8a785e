/*
 * Uploads local files with the Qiniu storage SDK to the host named in the app's server_url string.
 * A single static UploadManager built from a fixed Configuration serves both overloads, and the
 * short overload takes its token from the logged-in user. Progress is only logged, and the outcome
 * reaches the caller's UpCompletionHandler.
 */
package cn.com.tordavia.joyenglish.core;

import android.net.Uri;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.Zone;

import java.io.File;
import java.util.Map;

public abstract class QiniuHelper {
	private static final String TAG = QiniuHelper.class.getSimpleName();

	// upload chunk size = 256k
	// put threshold = 512k
	// upload host = the server of the app's setting R.string.server_url
	private static final Uri upUri = Uri.parse(AppContext.getInstance().getString(R.string.server_url));
	/**
	 * Built once when the class loads, so AppContext.getInstance() must be ready by then. The same
	 * host fills all four zone entries, and a URI without a port falls back to 80.
	 */
	private static final Configuration config = new Configuration.Builder()
			.zone(new Zone(upUri.getHost(), upUri.getHost(), upUri.getHost(), upUri.getHost()))
			.upPort(upUri.getPort() > 0 ? upUri.getPort() : 80)
			.chunkSize(256 * 1024).putThreshhold(512 * 1024).connectTimeout(10)
			.responseTimeout(60).retryMax(5).build();

	private static final UploadManager uploadManager = new UploadManager(
			config);

	/**
	 * Does nothing, and never calls completionHandler, when the file is null, missing or not a
	 * regular file, or when params is null. The key is passed as null, and params go into the
	 * upload options.
	 */
	public static final void upload(String token, File file,
	                                UpCompletionHandler completionHandler, Map params) {
		if (null != file && file.exists() && file.isFile() && null != params) {
			uploadManager.put(file, null, token, completionHandler,
					new UploadOptions(params, null, false,
							new UpProgressHandler() {
								@Override
								public void progress(String key, double percent) {
								LogUtils.d(TAG, "qiniu upload progress " + key + ";  percent=" + percent);
								}
							}, null));
		}
	}

	/**
	 * Takes the token from the logged-in user's entity, which must be non-null.
	 */
	public static final void upload(
			File file, UpCompletionHandler completionHandler, Map params) {
		upload(AppContext.getInstance().getLoginUserEntity()
				.getContentToken(), file, completionHandler, params);
	}
}
