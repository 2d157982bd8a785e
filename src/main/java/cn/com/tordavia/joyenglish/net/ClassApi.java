/*
 * Wraps the class-management requests: creating, updating and joining classes, listing classes,
 * students and applications, and handling join requests. Each method puts the login token and its
 * arguments into a map and passes it to a BaseApi helper. List methods unwrap requestApiList into
 * the bare ArrayList, and update-style methods return only the integer result code of a
 * DefaultApiEntity. processApply is the one method that also changes shared state: it copies the
 * returned class's tags onto the logged-in user held by AppContext.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.ApplyEntity;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ClassApi extends BaseApi {

	public ApiDataEntity<ClassEntity> addClass(Context context, Integer gradeId, String name, Integer process) throws AppException {
		String url="class/add.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// subjectId is always sent as the fixed string 1; callers cannot choose it.
		pars.put("subjectId", "1");
		// gradeId and process are converted with toString, so a null Integer throws
		// NullPointerException before any request is made.
		pars.put("gradeId", gradeId.toString());
		try {
			// The name is percent-encoded as UTF-8 before it is stored, and a charset failure is
			// rethrown as an HTTP-type AppException; studentAddClass and findClassByName send
			// className without this step.
			pars.put("name", URLEncoder.encode(name, "utf8"));
		} catch (UnsupportedEncodingException e) {
			throw AppException.http(e);
		}
		pars.put("process", process.toString());
		return requestApiData(context, url, ClassEntity.class, pars);
	}

	public int updateClass(Context context, Integer gradeId, String classId, String name, boolean allowJoin) throws AppException {
		String url="class/update.action";
		// Raw map so allowJoin can be stored as a Boolean beside the String values; BaseApi.get
		// decides how it is written into the request.
		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("gradeId", gradeId.toString());
		pars.put("allowJoin", allowJoin);
		pars.put("classId", classId);
		try {
			pars.put("name", URLEncoder.encode(name, "utf8"));
		} catch (UnsupportedEncodingException e) {
			throw AppException.http(e);
		}
		DefaultApiEntity result = super.get(context, DefaultApiEntity.class, url, pars, null);
		// Only the integer result code is returned; anything else in the response is discarded.
		return result.getResult();
	}

	public ArrayList<ClassEntity> findTeacherAllClass(Context context) throws AppException {
		String url="class/findTeacherClass.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		ApiListEntity<ClassEntity> result = requestApiList(context, url, ClassEntity.class, pars);
		// Returns only the list part, so callers see no result code or other fields of the
		// response.
		return result.getDataList();
	}

	public int applyClass(Context context, String classId) throws AppException {
		String url="class/apply.action";
		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("classId", classId);
		DefaultApiEntity result = super.get(context, DefaultApiEntity.class, url, pars, null);
		return result.getResult();
	}

	public ArrayList<ApplyEntity> findMyClassApply(Context context) throws AppException {
		String url="class/findMyClassApply.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		ApiListEntity<ApplyEntity> result = requestApiList(context, url, ApplyEntity.class, pars);
		return result.getDataList();
	}

	public ArrayList<ApplyEntity> findStudentApply(Context context) throws AppException {
		String url="class/findStudentApply.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		ApiListEntity<ApplyEntity> result = requestApiList(context, url, ApplyEntity.class, pars);
		return result.getDataList();
	}

	public ArrayList<UserEntity> findStudentByClass(Context context, Integer classId) throws AppException {
		String url="class/findStudentByClass.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// classId.toString() throws on a null id before the request is sent.
		pars.put("classId", classId.toString());
		ApiListEntity<UserEntity> result = requestApiList(context, url, UserEntity.class, pars);
		return result.getDataList();
	}

	public int removeStudent(Context context, String studentId) throws AppException {
		String url="class/removeStudent.action";
		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("studentId", studentId);
		DefaultApiEntity result = super.get(context, DefaultApiEntity.class, url, pars, null);
		return result.getResult();
	}

	public int processStudentApply(Context context, String applyId, boolean agree) throws AppException {
		String url="class/processStudentApply.action";
		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("applyId", applyId);
		// agree goes in as a Boolean through the raw map, as allowJoin does in updateClass.
		pars.put("agree", agree);
		DefaultApiEntity result = super.get(context, DefaultApiEntity.class, url, pars, null);
		return result.getResult();
	}

	/**
	 * 处理班请求
	 * @param context
	 * @param applyId
	 * @param agree
	 * @return
	 * @throws AppException
	 */
	public int processApply(Context context, String applyId, boolean agree) throws AppException {
		String url="class/processApply.action";
		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("applyId", applyId);
		pars.put("agree", agree);
		// The response data is parsed as a ClassEntity so that its tags can be read below.
		ApiDataEntity<ClassEntity> result = requestApiData(context, url, ClassEntity.class, pars);

		int resultInt = result.getResult();
		// Zero is the success code tested here; any other code is returned unchanged and the user
		// is left as it was.
		if (resultInt == 0){
			// 成功后用返回班级的标签更新当前登录用户
			UserEntity user = AppContext.getInstance().getLoginUserEntity();
			ClassEntity classEntity = result.getData();
			// Changes the login user object held in AppContext in place, so later readers of
			// getLoginUserEntity see the new tags without another request.
			user.setTags(classEntity.getTags());
		}

		return resultInt;
	}

	public ApiDataEntity<ClassEntity> findClassInfo(Context context, String code) throws AppException {
		String url = "class/findClassByCode.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("code", code);
		return requestApiData(context, url, ClassEntity.class, pars);
	}

	public ApiDataEntity<UserEntity> submitMyClass(Context context, int classId) throws AppException {
		String url = "class/addStudentApply.action";
		HashMap pars = new HashMap();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// classId goes in as an int through the raw map, unlike the String ids used by the other
		// class methods.
		pars.put("classId", classId);
		return requestApiData(context, url, UserEntity.class, pars);
	}

	public ApiDataEntity<ClassEntity> studentAddClass(Context context, String gradeId, String className, String schoolId) throws AppException {
		String url="class/studentCreateClass.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("gradeId", gradeId);
		pars.put("className", className);
		pars.put("schoolId", schoolId);
		return requestApiData(context, url, ClassEntity.class, pars);
	}

	public ApiDataEntity<ClassEntity> findClassByName(Context context, String gradeId, String className, String schoolId) throws AppException {
		String url="class/findClassByName.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("gradeId", gradeId);
		pars.put("className", className);
		pars.put("schoolId", schoolId);
		return requestApiData(context, url, ClassEntity.class, pars);
	}

	/**
	 * 学生加班
	 * @param context
	 * @param classid
	 * @return
     */
	public ApiDataEntity<ClassEntity> studentAddClassByClassId(Context context, String classid) throws AppException {
		// Reuses the studentCreateClass action but sends only classId instead of gradeId,
		// className and schoolId, so the class is named by id rather than described.
		String url="class/studentCreateClass.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("classId", classid);
		return requestApiData(context, url, ClassEntity.class, pars);
	}

	/**
	 * 教师加班
	 * @param context
	 * @param classCode
     * @return
     * @throws AppException
     */
	public ApiDataEntity<ClassEntity> teacherAddClassByClassId(Context context, String classCode,String process) throws AppException{
		String url="class/add.action";
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("classCode", classCode);
		pars.put("process",process);
		// Posts through postApiData to the same add action as addClass, naming the class by its
		// code instead of sending a grade and a name.
		return postApiData(context, url, ClassEntity.class, pars);
	}

}
