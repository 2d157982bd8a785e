/*
 * Issues the teacher account's server calls: joining a school, class and homework statistics,
 * class notices, quitting a class, looking up and sharing works, and the delivery address. Each
 * method puts the login token from the AppContext singleton into a fresh map, adds its own fields,
 * and passes a relative action path and an entity class to an inherited helper. Most queries use
 * requestApiData or requestApiList, while the work and address calls use postApiData. The two
 * daily-list methods unwrap the list before returning; the others return the wrapper entity
 * itself.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.entity.common.JoinSchoolEntity;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.ReceiptAddressEntity;
import cn.com.tordavia.joyenglish.entity.common.ShareEntity;
import cn.com.tordavia.joyenglish.entity.common.TeacherNoticeEntity;
import cn.com.tordavia.joyenglish.entity.common.TeacherTotalStatsEntity;
import cn.com.tordavia.joyenglish.entity.common.more.MyClassCountEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 教师注册用户相关的API
 *
 */
public class TeacherApi extends BaseApi {
	
	@SuppressWarnings("unused")
	private final String TAG = TeacherApi.class.getSimpleName();
	
	
	/**
	 * 教师端加入学校
	 */
	public ApiDataEntity<JoinSchoolEntity> joinSchool(Context context, int schoolId) throws AppException{
		String url = "user/joinSchool.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("schoolId", schoolId);
		
		return requestApiData(context, url, JoinSchoolEntity.class, pars);
	}
	
	/**
	 * 查找某个班某天的学生统计
	 */
	public ArrayList<MyClassCountEntity> findStDailyStatistics(Context context,Integer classId, int fromInt, int length, int selectDay) throws AppException {
		String url = "user/findStDailyStatistics.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("classId", classId);
		pars.put("day", selectDay);
		pars.put("from", fromInt);
		pars.put("length", length);
		ApiListEntity<MyClassCountEntity> result =   requestApiList(context, url, MyClassCountEntity.class, pars);
		return result.getDataList();
		
	}
	
	/**
	 * 查找某个班某天的作业
	 */
	public ArrayList<PartWorkEntity> findClassWorkToTeacher(Context context,Integer classId, int fromInt, int length, int selectDay) throws AppException {
		String url = "user/findClassWork.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("classId", classId);
		pars.put("day", selectDay);
		pars.put("from", fromInt);
		pars.put("length", length);
		ApiListEntity<PartWorkEntity> result =   requestApiList(context, url, PartWorkEntity.class, pars);
		
		return result.getDataList();
		
	}
	
	/**
	 * 老师发送通知
	 */
	public ApiDataEntity<TeacherNoticeEntity> sendNotice(Context context, int classId, String content,String image,String sound,Integer length) throws AppException {
		String url = "user/publishAnnouncement.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("classId", classId);
		// Each text field is URL-encoded as UTF-8 before it enters the map; for example, content
		// "hi there" is sent as "hi+there". Fields that fail StringUtils.isNotEmpty are left out
		// of the map entirely instead of being sent blank.
		try {
			if(StringUtils.isNotEmpty(content))
				pars.put("content", URLEncoder.encode(content,"utf8"));
			if(StringUtils.isNotEmpty(image))
				pars.put("image", URLEncoder.encode(image,"utf8"));
			
			// length is added only together with sound, so a length passed without a sound is
			// never sent.
			if(StringUtils.isNotEmpty(sound)){
				pars.put("sound", URLEncoder.encode(sound,"utf8"));
				pars.put("length", length);
			}
		} catch (UnsupportedEncodingException e) {
			// The checked encoding exception is rethrown through AppException.http, so callers
			// handle only the one declared exception type.
			throw AppException.http(e);
		}
		
		return requestApiData(context, url, TeacherNoticeEntity.class, pars);
	}
	
	/**
	 * 班级的全体统计信息
	 */
	public ApiDataEntity<TeacherTotalStatsEntity> findClassStatistics(Context context,int classId,int selectDay) throws AppException{
		String url = "user/findClassStatistics.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("classId", classId);
		pars.put("day", selectDay);
		return requestApiData(context, url, TeacherTotalStatsEntity.class, pars);
	}
	
	/**
	 * 班级的作业统计信息
	 */
	public ApiListEntity<PartWorkEntity> findPartDailyStatistics(Context context,int classId,Integer pageStart,Integer length,int selectDay,String unitId,int partIndex,int partType) throws AppException{
		String url = "user/findPartWorkForTeacher.action";
		HashMap<String, Object> pars = new HashMap<String, Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("classId", classId);
		pars.put("unitId", unitId);
		pars.put("seq", partIndex);
		pars.put("typeId", partType);
		pars.put("day", selectDay);
		pars.put("from", pageStart);
		pars.put("length", length);
		
		return requestApiList(context, url, PartWorkEntity.class, pars);
	}
	
	/**
	 * 老师退出班级
	 */
	public ApiDataEntity<ClassEntity> quitClass(Context context,String classId) throws AppException{
		// Takes classId as a String and uses a String-valued map, unlike the int classId of the
		// statistics calls above.
		String url = "class/teacherQuitClass.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("classId", classId);
		return requestApiData(context, url, ClassEntity.class, pars);
	}
	
	/**
	 * 根据作品ID查找作品
	 */
	public ApiDataEntity<ShareEntity> findBookByWorkId(Context context,String id) throws AppException{
		String url = "works/findWorkById.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("id", id);
		// Goes through postApiData rather than requestApiData, as do the remaining methods in this
		// class.
		return postApiData(context, url, ShareEntity.class, pars);
	}
	
	/**
	 * 分享自己的作品
	 */
	public ApiDataEntity<ShareEntity> shareWork(Context context,String id,String image,String avsource,String wxId) throws AppException{
		String url = "works/shareWork.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// The caller's id, avsource and wxId are renamed on the wire to workId, avatarSource and
		// sharedWxId.
		pars.put("workId", id);
		pars.put("image", image);
		pars.put("avatarSource", avsource);
		pars.put("sharedWxId", wxId);
		return postApiData(context, url, ShareEntity.class, pars);
	}
	
	/**
	 * 获取当前收货人信息
	 */
	public ApiDataEntity<ReceiptAddressEntity> findRecevierInfo(Context context) throws AppException{
		String url = "user/findRecevierInfo.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		return postApiData(context, url, ReceiptAddressEntity.class, pars);
	}
	
	/**
	 * 更新收货人信息
	 */
	public ApiDataEntity<ReceiptAddressEntity> updateRecevierInfo(Context context,String address,String name,String mobile) throws AppException{
		// All three fields are sent as given, with no URL encoding or emptiness check, unlike the
		// text fields of sendNotice.
		String url = "user/updateRecevierInfo.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("address", address);
		pars.put("name", name);
		pars.put("mobile", mobile);
		return postApiData(context, url, ReceiptAddressEntity.class, pars);
	}
}
