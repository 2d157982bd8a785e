/*
 * Fetches data for a parent about a child identified by wxId: paged lists of the child's works and
 * learning reports, one week report ending at a given statDate, and sharing a week report. Each
 * method builds a parameter map holding the current login token plus its own values. It then sends
 * a relative action path to the inherited requestApiList or requestApiData.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.BabyReportEntity;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.ShareEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;

import java.util.HashMap;

/**
 * 家长相关接口方法
 * 
 */
public class ParentsApi extends BaseApi {

	/**
	 * 获取宝宝参与的作品列表。
	 * 
	 * @param wxId
	 *            宝宝的微信ID
	 * @throws AppException
	 */
	public ApiListEntity<PartWorkEntity> findBabyPartworks(Context context,
			int wxId, int from, int length) throws AppException {
		final String url = "works/findWorkByStudent.action";

		final HashMap pars = new HashMap();
		// The token is read from AppContext on every call, so the request uses whichever login is
		// current at that moment.
		pars.put("token", AppContext.getInstance().getLoginToken());
		// from and length are sent exactly as given and not checked here.
		pars.put("from", from);
		pars.put("length", length);
		pars.put("wxId", wxId);

		return requestApiList(context, url, PartWorkEntity.class, pars);
	}

	/**
	 * 获取宝宝周报列表。
	 * 
	 * @param wxId
	 *            宝宝的微信ID
	 * @throws AppException
	 */
	public ApiListEntity<BabyReportEntity> findBabyReports(Context context,
			int wxId, int from, int length) throws AppException {
		final String url = "user/findStudentLearnReport.action";

		final HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("from", from);
		pars.put("length", length);
		pars.put("wxId", wxId);

		return requestApiList(context, url, BabyReportEntity.class, pars);
	}

	/**
	 * 获取宝宝的周报等信息。
	 * 
	 * @param wxId
	 *            微信ID
	 * @param statDate
	 *            学习报告的截止日期。
	 * @throws AppException
	 */
	public ApiDataEntity<BabyReportEntity> findBabyWeekReport(Context context,
			int wxId, String statDate) throws AppException {
		final String url = "user/findStudentWeekReport.action";

		final HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());

		pars.put("wxId", wxId);
		// statDate is forwarded as a string. Its format is whatever the caller supplies.
		pars.put("statDate", statDate);

		return requestApiData(context, url, BabyReportEntity.class, pars);
	}

	/**
	 * 分享周报。
	 * 
	 * @param workId
	 *            周报ID
	 * @param statDate
	 *            周报结束时间
	 * @param sharedWxId
	 *            对应的用户ID
	 * @throws AppException
	 */
	public ApiDataEntity<ShareEntity> shareWeekReport(Context context,
			String workId, String statDate, String sharedWxId)
			throws AppException {
		final String url = "user/shareWeekReport.action";
		final HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// The workId argument is the report id and is sent under the key "reportId".
		pars.put("reportId", workId);
		pars.put("sharedWxId", sharedWxId);

		// The reply is parsed into a ShareEntity and returned in its wrapper.
		return requestApiData(context, url, ShareEntity.class, pars);
	}

}
