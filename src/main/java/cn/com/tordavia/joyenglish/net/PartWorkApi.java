/*
 * Calls the endpoints for works. downloadAmrFile downloads an AMR recording and copies it into
 * app-private storage under a stable name. The other methods read rank, recommended, new and
 * followed lists, praise and unpraise a work, read audio URLs, detail and comments, post and
 * delete comments, and submit recorded file names. Each network method builds a raw parameter map
 * with the current login token, logs it through withoutToken and calls requestApiList,
 * requestApiData or postApiData. submitRecordFiles uses a longer requestApiData overload with
 * "post" and the application context. downloadAmrFile does not throw. It logs any failure and
 * returns a boolean.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.PartWorkCommentEntity;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.RecordFileEntity;
import cn.com.tordavia.joyenglish.entity.common.pk.PkAudioEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.core.HttpDownloadListener;
import cn.com.tordavia.joyenglish.net.core.HttpHandler;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.UUID;

public class PartWorkApi extends BaseApi {
	/**
	 * Log tag used by every LogUtils call in this class.
	 */
	private static final String TAG = PartWorkApi.class.getSimpleName();

	// 日志中不输出登录令牌
	private static HashMap withoutToken(HashMap pars) {
		// Copies the map, so the request map keeps its token and only the logged copy drops it.
		HashMap copy = new HashMap(pars);
		copy.remove("token");
		return copy;
	}

	/**
	 * 下载amr音频文件。
	 * 
	 * @param amrUrl
	 * @param context
	 */
	public boolean downloadAmrFile(final Context context,
			final String fileId, final String amrUrl,
			final HttpDownloadListener listener) {
		// The result stays false unless the copy into the amrs folder runs to the end.
		boolean result = false;
		final HttpHandler httpHandler = HttpHandler.initialize(context);
		LogUtils.e(TAG, "unitUrl=" + amrUrl);
		// The download lands under a random UUID file name, kept apart from the final fileId-based
		// name.
		final File file = httpHandler.download(amrUrl,
				UUID.randomUUID().toString() + ".amr", context, listener);
		LogUtils.e(TAG, "file=" + file);
		// A null or missing file means the download produced nothing. In that case the method
		// returns false without touching the amrs folder.
		if (file != null && file.exists()) {
			try {
				// The final path is filesDir/amrs/<fileId>.amr. For example, fileId "42" ends up
				// as .../files/amrs/42.amr.
				String amrDir = context.getFilesDir().getPath()
						+ File.separator + "amrs";
				LogUtils.e(TAG, "amrDir=" + amrDir);

				File fileDir = new File(amrDir);
				// mkdirs creates the folder on first use. Its return value is not checked, so a
				// failure only shows up later as an exception when the file is opened.
				fileDir.mkdirs();
				File newFile = new File(amrDir + File.separator + fileId
						+ ".amr");
				LogUtils.e(TAG, "newFile=" + newFile);
				// createNewFile does nothing if the file already exists. FileOutputStream then
				// truncates it, so an earlier copy with the same fileId is replaced.
				newFile.createNewFile();
				FileOutputStream out = new FileOutputStream(newFile);
				FileInputStream in = new FileInputStream(file);
				// The file is copied in 2 KB chunks, with a flush after every write.
				byte[] buffer = new byte[2 * 1024];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
				in.close();
				// Set only after both streams have closed without error.
				result = true;
			} catch (Exception e) {
				LogUtils.e(TAG, e);
			} finally {
				// The temporary UUID-named download is removed whether or not the copy succeeded.
				file.delete();
			}
		}
		return result;
	}

	/**
	 * 根据单元课程ID与作品类型查询作品的排行榜。
	 * 
	 * @param unitId
	 * @param start
	 * @throws AppException
	 */
	public ApiListEntity<PartWorkEntity> getChallengeRankList(Context context,
			int wxId, int classId, String unitId, Integer partIndex,
			Integer partType, Integer start, Integer length)
			throws AppException {
		final String url = "works/findPartRank.action";

		final HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// The unit id is sent as "uid", the part index as "seq" and the part type as "type".
		pars.put("uid", unitId);
		pars.put("seq", partIndex);
		pars.put("wxId", wxId);
		// classId is sent only when it is positive. A value of 0 or below leaves the key out
		// entirely.
		if (classId > 0) {
			pars.put("classId", classId);
		}
		pars.put("type", partType);
		pars.put("from", start);
		pars.put("length", length);
		LogUtils.d(TAG, "getChallengeRankList.pars=" + withoutToken(pars));

		return requestApiList(context, url, PartWorkEntity.class, pars);
	}

	/**
	 * 给作品点赞。
	 * 
	 * @param partWorkId
	 * @throws AppException
	 */
	public ApiDataEntity<PartWorkEntity> praise(Context context, int wxId,
			Integer partWorkId, boolean needUserNames) throws AppException {
		final String url = "works/praiseWork.action";

		final HashMap pars = new HashMap();

		pars.put("token", AppContext.getInstance().getLoginToken());
		// needUserNames is sent as the boxed boolean "praiseUserFlag".
		pars.put("praiseUserFlag", needUserNames);
		pars.put("wxId", wxId);
		pars.put("workId", partWorkId);
		LogUtils.d(TAG, "praise.pars=" + withoutToken(pars));

		return requestApiData(context, url, PartWorkEntity.class, pars);
	}

	/**
	 * 取消点赞
	 * 
	 * @throws AppException
	 */
	public ApiDataEntity<PartWorkEntity> cancelPraise(Context context,
			int wxId, Integer partWorkId, boolean needUserNames)
			throws AppException {
		// The parameters are identical to praise, and only the action path differs.
		final String url = "works/cancelPraise.action";

		final HashMap pars = new HashMap();

		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("praiseUserFlag", needUserNames);
		pars.put("wxId", wxId);
		pars.put("workId", partWorkId);
		LogUtils.d(TAG, "cancelPraise.pars=" + withoutToken(pars));

		return requestApiData(context, url, PartWorkEntity.class, pars);
	}

	public ApiListEntity<RecordFileEntity> getRecordFiles(Context context,
			String partWorkId) throws AppException {
		final String url = "works/findWorkAudioUrls.action";

		final HashMap pars = new HashMap();

		pars.put("token", AppContext.getInstance().getLoginToken());
		// The work id arrives as a String here and is sent as "id".
		pars.put("id", partWorkId);
		LogUtils.d(TAG, "getRecordFiles.pars=" + withoutToken(pars));

		return requestApiList(context, url, RecordFileEntity.class, pars);
	}

	/**
	 * 获取作品的详细信息， 与评论列表
	 * 
	 * @param partWorkId
	 * @param start
	 * @param length
	 * @throws AppException
	 */
	public ApiDataEntity<PartWorkEntity> getDetailAndComments(Context context,
			int wxId, int partWorkId, int start, int length)
			throws AppException {
		final String url = "works/findWorkComment.action";

		final HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("workId", partWorkId);
		pars.put("wxId", wxId);
		// start and length are sent as "from" and "length" next to the work id.
		pars.put("from", start);
		pars.put("length", length);
		LogUtils.d(TAG, "getDetailAndComments.pars=" + withoutToken(pars));

		return requestApiData(context, url, PartWorkEntity.class, pars);
	}

	public ApiDataEntity<PartWorkCommentEntity> saveComment(Context context,
			int wxId, Integer partWorkId, String content, int length, int type)
			throws AppException {
		final String url = "works/commentWork.action";
		final HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("workId", partWorkId);
		pars.put("wxId", wxId);
		// length and type are sent as plain ints alongside the comment text.
		pars.put("length", length);
		pars.put("type", type);

		pars.put("content", content);
		LogUtils.d(TAG, "saveComment.pars=" + withoutToken(pars));

		// This goes through postApiData, unlike the requestApiData calls used for reads in this
		// class.
		return postApiData(context, url, PartWorkCommentEntity.class, pars);
	}

	/**
	 * 获取推荐作品列表。
	 * 
	 * @param start
	 * @param length
	 * @throws AppException
	 */
	public ApiListEntity<PartWorkEntity> findRecommendeds(Context context,
			Integer start, Integer length) throws AppException {
		final String url = "works/findRecommend.action";

		final HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("from", start);
		pars.put("length", length);
		LogUtils.d(TAG, "findRecommendeds.pars=" + withoutToken(pars));
		return requestApiList(context, url, PartWorkEntity.class, pars);
	}

	/**
	 * 获取今日上传的所有新作品列表
	 * 
	 * @param start
	 * @param length
	 * @throws AppException
	 */
	public ApiListEntity<PartWorkEntity> findNew(Context context, Integer start,
			Integer length) throws AppException {
		final String url = "works/findTodayWork.action";

		final HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("from", start);
		pars.put("length", length);
		LogUtils.d(TAG, "findNew.pars=" +withoutToken(pars));

		ApiListEntity<PartWorkEntity> apiResult = requestApiList(context, url,
				PartWorkEntity.class, pars);
		return apiResult;
	}

	/**
	 * 获取我关注的作品列表
	 * 
	 * @param context
	 * @param pageStart
	 * @param pageSize
	 * @throws AppException
	 */
	public ApiListEntity<PartWorkEntity> findMyLikeList(Context context,
			Integer pageStart, Integer pageSize) throws AppException {
		final String url = "student/findMyFollowWork.action";

		final HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("from", pageStart);
		// The server expects an end index, so "to" is computed as pageStart + pageSize. For
		// example, pageStart 20 and pageSize 10 send from 20 and to 30. Both Integers are unboxed
		// here and must be non-null.
		pars.put("to", pageStart + pageSize);
		LogUtils.d(TAG, "findMyLikeList.pars=" + withoutToken(pars));

		return requestApiList(context, url, PartWorkEntity.class, pars);
	}

	/**
	 * 提交录音文件列表
	 * 
	 * @throws AppException
	 */
	public ApiDataEntity submitRecordFiles(String workId, String pkId,
			String fileNames) throws AppException {
		String url = "exercise/submitChallengeRecordFiles.action";

		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("workId", workId);
		pars.put("pkId", pkId);
		pars.put("fileNames", fileNames);
		LogUtils.d(TAG, "submitRecordFiles.pars=" + withoutToken(pars));
		// There is no Context parameter, so the application context from AppContext is used. The
		// request uses the "post" method, and the reply is parsed as a PkAudioEntity.
		return requestApiData(AppContext.getInstance().getApplicationContext(),
				"post", url, PkAudioEntity.class, pars, null,
				false);
	}

	public ApiDataEntity<PartWorkEntity> deleteComment(Context context,
			int partWorkId, int commentId) throws AppException {
		final String url = "works/deleteComment.action";
		final HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("workId", partWorkId);
		// The comment is identified by its own id together with its work's id. The reply is parsed
		// as a PartWorkEntity.
		pars.put("commentId", commentId);
		LogUtils.d(TAG, "deleteComment.pars=" + withoutToken(pars));

		return requestApiData(context, url, PartWorkEntity.class, pars);
	}
}
