/*
 * Wraps the PK endpoints: starting, accepting, giving up and quitting a PK, sharing it, reading
 * its info, detail and statistics, and listing unfinished and finished PKs and possible opponents.
 * Every call puts the current login token from AppContext into a parameter map along with its own
 * ids and paging values. Each call passes a relative action path without urlPrefix. Several calls
 * log the map through withoutToken, so the token never reaches the log while the map that is sent
 * keeps it. Data and list calls go through requestApiData and requestApiList. sharePk, giveUp and
 * quitePk call get for a DefaultApiEntity and run checkServerResult themselves.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.PkOppEntity;
import cn.com.tordavia.joyenglish.entity.common.PkStatsEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.util.HashMap;

public class PKApi extends BaseApi {
	/**
	 * Log tag used by every LogUtils call in this class.
	 */
	private static final String TAG = PKApi.class.getSimpleName();

	// 日志中不输出登录令牌
	private static HashMap withoutToken(HashMap pars) {
		// Works on a copy, so the map still to be sent keeps its token entry and only the logged
		// copy loses it.
		HashMap copy = new HashMap(pars);
		copy.remove("token");
		return copy;
	}

	/**
	 * This call sends the PK id as "pkId". getPkDetail sends the same value as "id" to a different
	 * action.
	 */
	@Deprecated
	public ApiDataEntity<PkInfoEntity> getPkInfo(Context context, int wxId,
			int pkId) throws AppException {
		String url = "exercise/findPkInfo.action";

		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// This is a raw HashMap, so ids go in as boxed Integers rather than strings.
		pars.put("wxId", wxId);
		pars.put("pkId", pkId);
		return requestApiData(context, url, PkInfoEntity.class, pars);
	}

	public ApiDataEntity<PkInfoEntity> getPkDetail(Context context, int wxId,
			int pkId) throws AppException {
		String url = "exercise/findPkDetail.action";
		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		// The PK id is keyed "id" here, not "pkId".
		pars.put("id", pkId);
		return requestApiData(context, url, PkInfoEntity.class, pars);
	}

	public DefaultApiEntity sharePk(Context context, int wxId, int pkId)
			throws AppException {
		String url = "exercise/sharePk.action";
		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("id", pkId);
		pars.put("wxId", wxId);
		// get returns the parsed DefaultApiEntity as it is. Unlike the requestApiData paths in
		// this class, the response is passed through checkServerResult here before it is returned.
		DefaultApiEntity apiResult = get(context, DefaultApiEntity.class, url,
				pars, null);
		apiResult.checkServerResult();

		return apiResult;
	}

	/**
	 * 创建PK
	 * 
	 * @param acceptorId
	 *            被邀请人的微信Id。
	 * @throws AppException
	 */
	public ApiDataEntity<PkInfoEntity> startPk(Context context,
			int sectionType, int sectionSeq, int acceptorId, String courseId)
			throws AppException {
		String url = "exercise/startPk.action";
		// A typed String map is used, so each int is converted first. For example, sectionType 2
		// and sectionSeq 5 go out as "2" and "5".
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("type", Integer.toString(sectionType));
		pars.put("seq", Integer.toString(sectionSeq));
		pars.put("acceptorId", Integer.toString(acceptorId));
		// courseId is forwarded as given.
		pars.put("courseId", courseId);
		return requestApiData(context, url, PkInfoEntity.class, pars);
	}

	public ApiDataEntity<PkStatsEntity> pkStats(Context context, int wxId)
			throws AppException {
		String url = "exercise/findPkStatistic.action";
		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		return requestApiData(context, url, PkStatsEntity.class, pars);
	}

	public ApiListEntity<PkOppEntity> findOpponents(Context context, String uid,
			int type, int seq, int start, int length) throws AppException {
		String url = "user/findPkUser.action";

		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("uid", uid);
		pars.put("type", type);
		pars.put("seq", seq);
		// The paging start is sent as "from" next to "length". For example, start 20 and length 10
		// ask for the window beginning at 20 with 10 items.
		pars.put("from", start);
		pars.put("length", length);
		LogUtils.d(TAG, "findPkOpps.pars=" + withoutToken(pars));

		return requestApiList(context, url, PkOppEntity.class, pars);
	}

	/**
	 * PK结束前放弃
	 * 
	 * @throws AppException
	 */
	public DefaultApiEntity giveUp(Context context, int pkId)
			throws AppException {
		String url = "exercise/giveUpPk.action";

		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// Only the PK id under "id" and the token are sent, and no wxId.
		pars.put("id", pkId);
		LogUtils.d(TAG, "giveUp.pars=" + withoutToken(pars));
		DefaultApiEntity apiResult = get(context, DefaultApiEntity.class, url,
				pars, null);
		apiResult.checkServerResult();

		return apiResult;
	}

	public ApiListEntity<PkInfoEntity> findMyUnfinishedPkList(Context context,
			int wxId, Integer pageStart, Integer length) throws AppException {
		String url = "exercise/findMyUncompletePk.action";

		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		// pageStart and length are Integer objects and are put into the map as they are.
		pars.put("from", pageStart);
		pars.put("length", length);
		LogUtils.d(TAG, "findMyUnfinishedPkList.pars=" + withoutToken(pars));
		return requestApiList(context, url, PkInfoEntity.class, pars);
	}

	public ApiListEntity<PkInfoEntity> findMyFinishedPkList(Context context,
			int wxId, Integer pageStart, Integer length) throws AppException {
		// The parameters are the same as in findMyUnfinishedPkList, and only the action path
		// differs.
		String url = "exercise/findPkHistory.action";

		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());

		pars.put("from", pageStart);

		pars.put("wxId", wxId);
		pars.put("length", length);
		LogUtils.d(TAG, "findMyFinishedPkList.pars=" + withoutToken(pars));

		return requestApiList(context, url, PkInfoEntity.class, pars);
	}

	/**
	 * 接受Pk
	 * 
	 * @throws AppException
	 */
	public ApiDataEntity<PkInfoEntity> acceptPk(Context context, int pkId)
			throws AppException {
		String url = "exercise/acceptPk.action";

		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// The id is keyed "pkId", as in getPkInfo, while giveUp and quitePk use "id".
		pars.put("pkId", pkId);
		LogUtils.d(TAG, "acceptPk.pars=" + withoutToken(pars));

		return requestApiData(context, url, PkInfoEntity.class, pars);
	}

	/**
	 * 放弃PK
	 * 
	 * @throws AppException
	 */
	public DefaultApiEntity quitePk(Context context, int pkId)
			throws AppException {
		// The parameters, the get call and the checkServerResult step match giveUp exactly, and
		// only the action path differs.
		String url = "exercise/quitePk.action";

		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("id", pkId);
		LogUtils.d(TAG, "quitePk.pars=" + withoutToken(pars));
		DefaultApiEntity apiResult = get(context, DefaultApiEntity.class, url,
				pars, null);
		apiResult.checkServerResult();

		return apiResult;
	}
}
