/*
 * Sends teacher-side statistics queries and textbook-structure lookups to the server. Every method
 * builds a fresh parameter map whose first entry is the login token, read from the AppContext
 * singleton at call time. It then logs the map and passes a relative action path and a target
 * entity class to an inherited helper: requestApiList, requestApiData or post. The methods share
 * no state besides TAG, so they can be called in any order, and a token that changes after login
 * is picked up on the next call.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.SimpleExtendbookEntity;
import cn.com.tordavia.joyenglish.entity.common.StatisticInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.UnitPartSimpleEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.util.HashMap;

public class StatisticApi extends BaseApi{
	private static final String TAG = StatisticApi.class.getSimpleName();

	/**
	 * Nothing is returned to the caller, because the response of post is parsed as
	 * DefaultApiEntity and then discarded. The only signal back is the declared AppException.
	 * wxIds is sent as one unsplit string.
	 */
	public void sendNotice2UnreadStudent(Context context, String sectionId,int type, String wxIds) throws AppException {
		String url = "class/sendNoticeToUnreadStudent.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxIds", wxIds);
		pars.put("sectionId", sectionId);
		pars.put("type", type);

		LogUtils.d(TAG, "sendNotice2UnreadStudent" + pars);
		post(context, DefaultApiEntity.class, url, pars, null);
	}

	public ApiListEntity<SimpleExtendbookEntity> findExtendbook(Context context) throws AppException {
		String url = "tm/getSimpleExpandBook.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());

		LogUtils.d(TAG, "findExtendbook" + pars);
		return requestApiList(context, url, SimpleExtendbookEntity.class, pars);
	}

	/**
	 * All seven inputs are forwarded unchanged, with no range checks on from or length. readFlag
	 * travels as a boolean. The reply is a single StudyReportEntity rather than a list.
	 */
	public ApiDataEntity<StudyReportEntity> findClassHomewoekSt(Context context,int classId, String sectionId, int type, int from, int length, boolean readFlag) throws AppException {
		String url = "report/findClassHomewoekSt.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("classId", classId);
		pars.put("sectionId", sectionId);
		pars.put("type", type);
		pars.put("from", from);
		pars.put("length", length);
		pars.put("readFlag", readFlag);

		LogUtils.d(TAG, "findClassHomewoekSt" + pars);
		return requestApiData(context, url, StudyReportEntity.class, pars);
	}

	/**
	 * The parent id is sent under the generic key id, unlike findUnitsByBook, which uses bookId.
	 */
	public ApiListEntity<UnitPartSimpleEntity> findUnitsByExpandbook(Context context,String parentId) throws AppException {
		String url = "tm/findSimpleExpandContent.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("id", parentId);

		LogUtils.d(TAG, "findUnitsByExpandbook" + pars);
		return requestApiList(context, url, UnitPartSimpleEntity.class, pars);
	}

	public ApiListEntity<UnitPartSimpleEntity> findUnitsByBook(Context context,String bookId) throws AppException {
		String url = "tm/findUnitsByBook.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("bookId", bookId);

		LogUtils.d(TAG, "findUnitsByBook" + pars);
		return requestApiList(context, url, UnitPartSimpleEntity.class, pars);
	}

	/**
	 * Returns the same UnitPartSimpleEntity type as the two unit lookups above, so units and
	 * sections arrive in one shape.
	 */
	public ApiListEntity<UnitPartSimpleEntity> findSectionsByUnit(Context context,String unitId) throws AppException {
		String url = "tm/findSectionsByUnit.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("unitId", unitId);

		LogUtils.d(TAG, "findSectionsByUnit" + pars);
		return requestApiList(context, url, UnitPartSimpleEntity.class, pars);
	}

	/**
	 * The day argument is sent under the key type as an unchanged string.
	 */
	public ApiListEntity<StatisticInfoEntity> statistic(Context context, String day) throws AppException {
		String url = "report/findClassSummaryStat.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("type", day);

		LogUtils.d(TAG, "班级综合统计="+pars);

		return requestApiList(context, url, StatisticInfoEntity.class, pars);
	}

	/**
	 * The paging values arrive and are sent as strings, unlike the int from and length of
	 * findClassHomewoekSt, so the caller formats them, for example "0" and "20". As in statistic,
	 * day goes out under the key type.
	 */
	public ApiListEntity<StatisticInfoEntity> statisticClassDetail(Context context, String day,String start,String count,String classId) throws AppException {
		String url = "report/findClassDetailSt.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("type", day);
		pars.put("from", start);
		pars.put("length", count);
		pars.put("classId", classId);

		LogUtils.d(TAG, "班级详细统计="+pars);

		return requestApiList(context, url, StatisticInfoEntity.class, pars);
	}

}
