/*
 * Wraps three server calls: fetching the server configuration from the getMobileVersion action,
 * downloading an APK file, and listing feedback types. The two query methods build a parameter
 * map, log it, and hand the URL, the entity class and the map to request helpers inherited from
 * BaseApi, which return parsed entities or throw the declared AppException. The download does not
 * use those helpers; it goes straight through HttpHandler and reports to the listener the caller
 * supplies.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.FeedbackTypeEntity;
import cn.com.tordavia.joyenglish.entity.common.ServerInfoEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.core.HttpDownloadListener;
import cn.com.tordavia.joyenglish.net.core.HttpHandler;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * 服务类相关接口
 */
public class ServerApi extends BaseApi {
	
	private static final String TAG = ServerApi.class.getSimpleName();
	
	/**
	 * 获取服务器端的配置信息
	 */
	public ApiDataEntity<ServerInfoEntity> getServerInfo(Context context) throws AppException {
		// The full URL is formed by prepending the inherited urlPrefix to the action path, and
		// type is fixed at 1 on every call.
		String url = urlPrefix + "user/getMobileVersion.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("type", 1);
		
		LogUtils.d(TAG, "getServerInfo.pars=" + pars);
		return requestApiData(context, url, ServerInfoEntity.class, pars);
	}
	
	/**
	 * 下载APP安装包
	 */
	public File downloadApkFile(Context context, String apkUrl, HttpDownloadListener listener) {
		HttpHandler httpHandler = HttpHandler.initialize(context);

		LogUtils.d(TAG, "apkUrl=\n" + apkUrl);
		
		// A random UUID followed by .apk is used as the file name, so each download is written
		// under a name of its own.
		File file = httpHandler.download(apkUrl, UUID.randomUUID().toString() + ".apk", context, listener);
		
		LogUtils.d(TAG, "file=\n" + file);
		
		if(file != null) {
			LogUtils.d(TAG, "file.exists=\n" + file.exists());
			// A result is returned only when it exists and is a regular file. In every other case,
			// including a null from download, the method returns null, so callers must check for
			// null.
			if(file.exists() && file.isFile()) {
				return file;
			}
		}
		
		return null;
	}
	
	/**
	 * 服务器意见反馈类型
	 */
	public ApiListEntity<FeedbackTypeEntity> findFeedbackTypes(Context context) throws AppException {
		String url = urlPrefix + "user/findFeedbackType.action";
		// The map has capacity 0 because this endpoint is called with no parameters at all, not
		// even a token.
		HashMap<String, Object> pars = new HashMap<String, Object>(0);
		
		LogUtils.d(TAG, "findFeedbackTypes.pars=" + pars);
		return requestApiList(context, url, FeedbackTypeEntity.class, pars);
	}
}
