/*
 * Requests textbook catalogue data: suites, the textbooks in a suite, units, parts and exercises,
 * and extended and recommended courses. Each request method builds a parameter map, logs it under
 * TAG, and hands a relative action path and a target entity class to requestApiList or
 * requestApiData, inherited through CourseApi. Every request except findUnitsByIds adds the login
 * token, read from the AppContext singleton at call time. Many of them also send the wxId the
 * caller supplies, as an int.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.more.CacheUnitEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.CourseExtendEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.ExerciseApiEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.PartApiEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookSuiteEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookUnitEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.util.HashMap;

/**
 * 课本相关的API
 */
public class TextbookApi extends CourseApi {
	
	private static final String TAG = TextbookApi.class.getSimpleName();
	
	/**
	 * 根据课本ID获取课本
	 */
	public ApiListEntity<TextbookUnitEntity> getTextbook(Context context, int wxId, String textbookId) throws AppException {
		String url = "tm/findUnitsByTextbook.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("textbookId", textbookId);
		pars.put("wxId", wxId);
		
		LogUtils.d(TAG, "getTextbook.pars=" + pars);
		return requestApiList(context, url, TextbookUnitEntity.class, pars);
	}
	
	/**
	 * 获取默认的打开的课本
	 */
	public ApiDataEntity<TextbookEntity> getDefaultTextbook(Context context, int wxId) throws AppException {
		String url = "tm/findDefaultTextbook.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		LogUtils.d(TAG, "getDefaultTextbook.pars=" + pars);
		return requestApiData(context, url, TextbookEntity.class, pars);
	}

	
	/**
	 * 课本系列列表
	 */
	public ApiListEntity<TextbookSuiteEntity> getAllSuits(Context context, int wxId) throws AppException {
		String url = "tm/getTMSuits.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		LogUtils.d(TAG, "getAllSuits.pars=" + pars);
		return requestApiList(context, url, TextbookSuiteEntity.class, pars);
	}
	
	//用于意见反馈的课本系列
	public ApiListEntity<TextbookSuiteEntity> getSimpleAssistSuites(Context context) throws AppException {
		String url = "tm/getSimpleAssistSuites.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		LogUtils.d(TAG, "getSimpleAssistSuites.pars=" + pars);
		return requestApiList(context, url, TextbookSuiteEntity.class, pars);
	}
	
//	用于意见反馈的课本系列
	public ApiListEntity<TextbookSuiteEntity> getSimpleSuites(Context context) throws AppException {
		String url = "tm/getSimpleSuites.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		LogUtils.d(TAG, "getSimpleSuites.pars=" + pars);
		return requestApiList(context, url, TextbookSuiteEntity.class, pars);
	}
	
	/**
	 * 课本系列列表高级课本列表
	 */
	public ApiListEntity<TextbookEntity> getAllAdvanced(Context context, String suiteId) {
		// TODO: 高级课本，暂时未实现	
		return null;
	}
	
	/**
	 * 课本系列下面的课本列表列表
	 */
	public ApiListEntity<TextbookEntity> getAllTextbooks(Context context, String suiteId) throws AppException {
		String url = "tm/findTextbooksBySuit.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("suiteId", suiteId);
		pars.put("token", AppContext.getInstance().getLoginToken());
		LogUtils.d(TAG, "getAllTextbooks.pars=" + pars);
		return requestApiList(context, url, TextbookEntity.class, pars);
	}
	
	//用于意见反馈的课本
	public ApiListEntity<TextbookEntity> getSimpleTextbooks(Context context, String suiteId) throws AppException {
		String url = "tm/findBooksBySuite.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("suiteId", suiteId);
		pars.put("token", AppContext.getInstance().getLoginToken());
		LogUtils.d(TAG, "getSimpleTextbooks.pars=" + pars);
		return requestApiList(context, url, TextbookEntity.class, pars);
	}
	
	/**
	 * 根据单元ID获取部分学生的习题（ID，分数，回答，正确答案）
	 */
	public ApiListEntity<ExerciseApiEntity> getExerciseHighScore(Context context, String unitId) throws AppException {
		String url = "student/findUnitExercises.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("id", unitId);
		pars.put("token", AppContext.getInstance().getLoginToken());
		
		LogUtils.d(TAG, "getExerciseHighScore.pars=" + pars);
		return requestApiList(context, url, ExerciseApiEntity.class, pars);
	}
	
	/**
	 * 根据单元查找部分
	 */
	public ApiListEntity<PartApiEntity> getPartsByUnit(Context context, int wxId, String unitId) throws AppException {
		String url = "tm/findPartsByUnit.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("unitId", unitId);
		pars.put("wxId", wxId);
		pars.put("token", AppContext.getInstance().getLoginToken());
		LogUtils.d(TAG, "getPartsByUnit.pars=" + pars);
		return requestApiList(context, url, PartApiEntity.class, pars);
	}
	
	/**
	 * 根据单元Ids获取单元数据， Ids，多个单元Id用，分隔
	 */
	public ApiListEntity<CacheUnitEntity> findUnitsByIds(Context context, String ids) throws AppException {
		String url = "tm/findUnitsById.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("ids", ids);
		LogUtils.d(TAG, "findUnitsByIds.pars=" + pars);
		return requestApiList(context, "post", url, CacheUnitEntity.class, pars, null, false);
	}
	
	/**
	 * 拓展课本列表
	 */
	public ApiListEntity<TextbookSuiteEntity> getAllAdvancedSuits(Context context, int wxId, String suiteId) throws AppException {
		String url = "tm/getAssistSuits.action";// XXX: 这个是获取高级课本系列
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("tmSuitId", suiteId);
		pars.put("wxId", wxId);
		pars.put("token", AppContext.getInstance().getLoginToken());
		LogUtils.d(TAG, "getAllAdvancedSuits.pars=" + pars);
		return requestApiList(context, url, TextbookSuiteEntity.class, pars);
	}
	
	/**
	 * 查找高级课本的默认课本，点击查找某个高级课本系列的第一本课本 
	 */
	public ApiDataEntity<TextbookEntity> getDefaultAdvanced(Context context, int wxId, String textbookId) throws AppException {
		String url = "tm/findMatchAssistTextBook.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("tmTextbookId", textbookId);// 某一本课本的id
		pars.put("wxId", wxId);
		pars.put("token", AppContext.getInstance().getLoginToken());
		LogUtils.d(TAG, "getDefaultAdvanced.pars=" + pars);
		return requestApiData(context, url, TextbookEntity.class, pars);
	}
	
	/**
	 * 查找用户开通的拓展课本
	 */
	public ApiListEntity<CourseExtendEntity> findExtend(Context context, int wxId, int pageStart, int pageSize) throws AppException {
		String url = "tm/findUserExpand.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("from", pageStart);// 分页查询参数
		pars.put("length", pageSize);
		pars.put("wxId", wxId);
		pars.put("token", AppContext.getInstance().getLoginToken());
		LogUtils.d(TAG, "findExtend.pars=" + pars);
		return requestApiList(context, url, CourseExtendEntity.class, pars);
	}
	
	/**
	 * 推荐课本列表
	 */
	public ApiListEntity<CourseExtendEntity> findRecommendCourse(Context context, int wxId, int pageStart, int pageSize) throws AppException {
		String url = "tm/findRecommandedCourse.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("from", pageStart);// 分页查询参数
		pars.put("length", pageSize);
		pars.put("wxId", wxId);
		pars.put("token", AppContext.getInstance().getLoginToken());
		LogUtils.d(TAG, "findRecommendCourse.pars=" + pars);
		return requestApiList(context, url, CourseExtendEntity.class, pars);
	}
}
