package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.entity.common.FeedbackListEntity;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.common.more.BusinessCardEntity;
import cn.com.tordavia.joyenglish.entity.common.more.MyClassmateEntity;
import cn.com.tordavia.joyenglish.entity.common.more.MyPointRankEntity;
import cn.com.tordavia.joyenglish.entity.common.more.PointRankEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.entity.net.LoginEntity;
import cn.com.tordavia.joyenglish.entity.net.VerificationCodeEntity;
import cn.com.tordavia.joyenglish.utils.AESEncrypt;
import cn.com.tordavia.joyenglish.utils.JsonUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Endpoints for the user, student, teacher and parent features. Every method builds one request
 * and hands it to BaseApi's get/post/requestApiData/requestApiList helpers. Failures reach the
 * caller as AppException. Most calls authenticate by sending the login token from AppContext as
 * the "token" parameter.
 */
public class UserApi extends BaseApi {
	/**
	 * 
	 * 修改用户信息（加密后提交）
	 * */
	public int updateUserInfo(Context context,String name,String sex)throws AppException{
		// The fields are AES-encrypted as one "datas" blob in GBK, so the server must decode them
		// with the same charset.
		String url = "user/updateUserInfo.action";
		Map<String,String> pars = new HashMap<String,String>();
		pars.put("chinaName", name);
		// nickName is always sent empty from here, so this call never carries a nickname value.
		pars.put("nickName", "");
		pars.put("sex", sex);
		// The encryption must run before pars.clear(), because the same map is then reused for the
		// outer request. Clearing first would encrypt an empty map.
		String datas = getAesEncryptParams(pars,"GBK");
		pars.clear();
		// The token travels outside the encrypted blob, alongside "datas".
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("datas", datas);
		DefaultApiEntity result = post(context, DefaultApiEntity.class,url,pars,null);
		return result.getResult();
	}
	
	/**
	 * 用来获得学生  根据班级id 获得 
	 * @param context 上下文
	 * @param classId 班级Id
	 * @return
	 * @throws AppException
	 */
	public ApiListEntity<MyClassmateEntity> findMyStudent(Context context,Integer classId)throws AppException{
		String url = "user/findMyStudent.action";
		Map<String,String> pars = new HashMap<String,String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// classId is unboxed by toString(), so a null classId throws NullPointerException before
		// any request is made.
		pars.put("classId", classId.toString());
		return requestApiList(context, url, MyClassmateEntity.class, pars);
	}
	
	
	/**
	 * 
	 * 获得 七牛 Token
	 * */
	public String getQiniuToken(Context context)throws AppException{
		String url = "user/getQiniuDownToken.action";
		Map<String,String> pars = new HashMap<String,String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// The upload token comes back inside a UserEntity and is read from its contentToken field.
		ApiDataEntity<UserEntity> result = requestApiData(context, url, UserEntity.class, pars);
		return result.getData().getContentToken();
	}
	
	/**
	 * 修改学号
	 * 
	 * @param context
	 * @param code
	 *            学号
	 * @return
	 * @throws AppException
	 */
	public int updateStudentCode(Context context, String code)
			throws AppException {
		String url = "user/updateStudentCode.action";
		Map<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("code", code);
		// Unlike the other update calls, this one goes out as GET with the code as a plain
		// parameter.
		DefaultApiEntity result = get(context, DefaultApiEntity.class, url,
				pars, null);
		return result.getResult();
	}

	/**
	 * 
	 * 同步服务器的用户头像
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            图片名称
	 * @return 服务器返回的结果码
	 * @throws AppException
	 */
	public int updateAvatar(Context context, String fileName)
			throws AppException {
		String url = "user/uploadAvatar.action";

		// The map is typed Object so avatarSource can stay an int. BaseApi is relied on to
		// stringify it.
		Map<String, Object> pars = new HashMap<String, Object>();
		pars.put("avatar", fileName);
		// avatarSource is fixed at 2 for every avatar change made through this method.
		pars.put("avatarSource", 2);
		pars.put("token", AppContext.getInstance().getLoginToken());

		DefaultApiEntity result = post(context, DefaultApiEntity.class, url,
				pars, null);
		return result.getResult();
	}

	/**
	 * 修改密码
	 * 
	 * @param context
	 *            上下文
	 * @param oldPwd
	 *            原密码
	 * @param newPwd
	 *            新密码
	 * @return 服务器返回的结果码
	 * @throws AppException
	 */
	public int updateUserPassword(Context context, String oldPwd, String newPwd)
			throws AppException {
		String url = "user/updateUserPassword.action";
		Map<String, String> pars = new HashMap<String, String>();
		pars.put("oldpwd", oldPwd);
		pars.put("newpwd", newPwd);
		// No charset is passed here, unlike updateUserInfo, which passes "GBK".
		String datas = getAesEncryptParams(pars);
		// Clearing is safe only because the encrypted string was already taken. After this the map
		// holds just token and datas.
		pars.clear();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("datas", datas);

		DefaultApiEntity result = post(context, DefaultApiEntity.class, url,
				pars, null);
		return result.getResult();
	}

	/**
	 * 绑定手机号
	 * 
	 * @param context
	 * @param mobile
	 *            手机号
	 * @param verifyCode
	 *            验证码
	 * @return 服务器返回的结果码
	 */
	public int updateMobile(Context context, String mobile, String verifyCode)
			throws AppException {
		String url = "user/updateMobile.action";
		Map<String, String> pars = new HashMap<String, String>();
		pars.put("mobile", mobile);
		pars.put("verifyCode", verifyCode);
		// mobile and verifyCode are sent only inside the encrypted blob.
		String datas = getAesEncryptParams(pars);
		pars.clear();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("datas", datas);
		DefaultApiEntity result = post(context, DefaultApiEntity.class, url,
				pars, null);
		return result.getResult();
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param context
	 * @param mobile
	 *            手机号（加密后提交）
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<VerificationCodeEntity> getMobileVerificationCode(
			Context context, String mobile) throws AppException {
		String url = "user/getVerificationCode.action";
		Map<String, String> pars = new HashMap<String, String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		try {
			// Only the mobile value is encrypted, with the shared AppContext.aesEncrypt instance.
			// getBytes() uses the platform default charset, and a null mobile throws
			// NullPointerException.
			pars.put("mobile", AppContext.aesEncrypt.encrytorAsString(mobile.getBytes()));
		} catch (InvalidKeyException e) {
			// All three crypto failures are mapped to the same AppException.encrypt so callers
			// handle one error kind.
			throw AppException.encrypt(e);
		} catch (IllegalBlockSizeException e) {
			throw AppException.encrypt(e);
		} catch (BadPaddingException e) {
			throw AppException.encrypt(e);
		}
		return requestApiData(context, url, VerificationCodeEntity.class, pars);
	}

	/**
	 * 获得当前用户信息
	 * 
	 * @param context
	 *            上下文
	 * @return 解密并解析后的用户实体
	 * @throws AppException
	 */
	public UserEntity getCurrentStudentInfo(Context context)
			throws AppException {
		UserEntity loginUser = new UserEntity();
		// The token is appended to the URL itself and the parameter map is null, so nothing else
		// is added to the request.
		String url = "user/getCurrentStudentInfo.action?token="
				+ AppContext.getInstance().getLoginToken();
		try {
			LoginEntity loginResult = get(context, LoginEntity.class, url,
					null, null);
			// A fresh AESEncrypt is built from the context-derived key, rather than reusing
			// AppContext.aesEncrypt.
			AESEncrypt aesEncrypt = new AESEncrypt(AppContext.getAesKey(context));

			// The userinfo field is decrypted as GBK text. A different charset on the server side
			// would garble non-ASCII names.
			String jsonUserInfo = aesEncrypt.decryptorFromString(
					loginResult.getUserinfo(), "GBK");

			JSONTokener jsonParser = new JSONTokener(jsonUserInfo);
			// The decrypted text must be a JSON object, otherwise the cast fails. The object is
			// then re-serialized and parsed into UserEntity by JsonUtils.
			JSONObject jsonResult = (JSONObject) jsonParser.nextValue();
			loginUser = JsonUtils.parseObject(jsonResult.toString(),
					UserEntity.class);
		} catch (InvalidKeyException e) {
			throw AppException.encrypt(e);
		} catch (IllegalBlockSizeException e) {
			throw AppException.encrypt(e);
		} catch (BadPaddingException e) {
			throw AppException.encrypt(e);
		} catch (IOException e) {
			throw AppException.io(e);
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return loginUser;
	}


	/***
	 * 获得 我的同学信息
	 * @param context
	 * @return
	 * @throws AppException
	 */
	public ApiListEntity<MyClassmateEntity> findMyClassmate(Context context)throws AppException{
		String url = "user/findMyClassmate.action";
		Map<String,String> pars = new HashMap<String,String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		return requestApiList(context, url, MyClassmateEntity.class, pars);
	}
	
	/**
	 * 获得 一个人的 名片信息
	 * @param context
	 * @param wxId	被查看人的 用户ID
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<BusinessCardEntity> findBusinessCard(Context context,int wxId)throws AppException{
		String url = "user/findPersonalCard.action";
		// wxId is put as an int, so the map is typed Object.
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		return requestApiData(context, url, BusinessCardEntity.class, pars);
	}
	
	/**
	 * 获得我的家长
	 * @param context
	 * @return
	 * @throws AppException
	 */
	public ApiListEntity<UserEntity> findMyParent(Context context) throws AppException{
		String url = "user/findMyParent.action";
		Map<String,String> pars = new HashMap<String,String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		return requestApiList(context, url, UserEntity.class, pars);
	}
	
	/**
	 * 为个人名片 点赞
	 * @param context
	 * @param wxId 赞赏的人 Id
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<BusinessCardEntity> praisePersonalCard(Context context,int wxId)throws AppException{
		String url = "user/praisePersonalCard.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		return requestApiData(context, url, BusinessCardEntity.class, pars);
	}
	
	/**
	 * 用来  查看 一个人的 分享列表， wxId 则为被查看人的 用户ID
	 * @param context
	 * @return
	 * @throws AppException
	 */
	public ArrayList<PartWorkEntity> findMyShareList(Context context,int wxId,int start, int size)throws AppException{
		String url = "student/findMoreShare.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		pars.put("from", start);
		// The range is sent as from/to, not from/length. For example, start 20 and size 10 send
		// from=20, to=30.
		pars.put("to", start+size);
		ApiListEntity<PartWorkEntity> result = requestApiList(context,url,PartWorkEntity.class,pars);
		return result.getDataList();
	}
	
	/**
	 * 用来  查看 一个人的 作品列表， wxId 则为被查看人的 用户ID
	 * @param context
	 * @return
	 * @throws AppException
	 */
	public ArrayList<PartWorkEntity> findMyWorkList(Context context,int wxId,int start, int size)throws AppException{
		String url = "student/findMyWorks.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		pars.put("from", start);
		// Same from/to range as findMyShareList, so start 0 and size 15 send from=0, to=15.
		pars.put("to", start+size);
		ApiListEntity<PartWorkEntity> result = requestApiList(context,url,PartWorkEntity.class,pars);
		return result.getDataList();
	}
	
	
	/**
	 * 获得排行榜的自己的等级以及 下一等级的值：含积分
	 * @param context
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<MyPointRankEntity> findIntegralRange(Context context,Integer start,Integer pageSize) throws AppException{
		String url = "student/findScoreRank.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("from", start);
		// start and pageSize are Integer and are unboxed here, so either being null throws
		// NullPointerException.
		pars.put("to", start+pageSize);
		return requestApiData(context, url, MyPointRankEntity.class, pars);
	}
	
	
	/**
	 * 获得我的作品列表，可以是， 点过的， 赞过的， 分享过的
	 * @param context 上下文
	 * @param wxId	当前用户ID
	 * @param sortType 分类类型  0为我点过的，1为我赞过的，2为我分享过的
	 * @param start	起始行号
	 * @param size	每页大小
	 * @return
	 * @throws AppException
	 */
	public ArrayList<PartWorkEntity> findMyWorks(Context context, int wxId, int sortType, int start, int size)
			throws AppException {
		String url = "works/findMyWorks.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// This endpoint takes the user id as "id", not "wxId".
		pars.put("id", wxId);
		pars.put("sortType", sortType);
		pars.put("from", start);
		// This endpoint pages by from/length, unlike the student/ endpoints above that take
		// from/to.
		pars.put("length", size);
		ApiListEntity<PartWorkEntity> result = requestApiList(context, url, PartWorkEntity.class, pars);

		return result.getDataList();
	}

	
	/**
	 * 设定作品分享或取消分享
	 * @param context
	 * @param worksId
	 * @param sn 0 表示 设定为分享， 其他值 表示 要取消
	 * @return
	 * @throws AppException
	 */
	public int isShareWork(Context context,Integer worksId,Integer sn)throws AppException{
		String url = "";
		// sn is unboxed for this comparison, so values are compared, not references. A null sn
		// throws NullPointerException. Any non-zero value, including negatives, cancels sharing.
		if(sn==0){
			url = "student/shareWork.action";
		}else {
			url = "student/cancelShareWork.action";
		}
		Map<String,String> pars = new HashMap<String,String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("worksId", worksId.toString());
		// The response is parsed as VerificationCodeEntity only to read its result code.
		VerificationCodeEntity result = get(context, VerificationCodeEntity.class, url, pars, null);
		return result.getResult();
	}
	
	/**
	 * 设定作品分享
	 * @param context
	 * @param worksId
	 * @throws AppException
	 */
	public void shareWork(Context context,Integer worksId)throws AppException{
		String url = "student/shareWork.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("worksId", worksId);
		get(context, DefaultApiEntity.class, url, pars, null);
	}
	
	/**
	 * 设定作品取消分享
	 * @param context
	 * @param worksId
	 * @throws AppException
	 */
	public void cancelShareWork(Context context,Integer worksId)throws AppException{
		String url = "student/cancelShareWork.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("worksId", worksId);
		get(context, DefaultApiEntity.class, url, pars, null);
	}
	
	/**
	 * 添加关注
	 * @param context
	 * @param wxId	被关注的人的ID
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<MyClassmateEntity> addFollow(Context context,int wxId)throws AppException{
		String url = "user/addMyFollow.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		return requestApiData(context, url, MyClassmateEntity.class, pars);
	}
	
	/**
	 * 取消关注
	 * @param context
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<MyClassmateEntity> cancelFollow(Context context,int wxId)throws AppException{
		String url = "user/cancelFollow.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		return requestApiData(context, url, MyClassmateEntity.class, pars);
	}
	
	/**
	 * 推荐作品
	 * @param context
	 * @param worksId
	 * @throws AppException
	 */
	public void recommendedWork(Context context,Integer worksId)throws AppException{
		String url = "works/recommended.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// The work id is sent as "id" for both recommend and cancel.
		pars.put("id", worksId);
		get(context, DefaultApiEntity.class, url, pars, null);
	}
	
	/**
	 * 取消推荐作品
	 * @param context
	 * @param worksId
	 * @throws AppException
	 */
	public void cancelRecommendedWork(Context context,Integer worksId)throws AppException{
		String url = "works/cancelRecommended.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("id", worksId);
		get(context, DefaultApiEntity.class, url, pars, null);
	}
	
	
	/**
	 * 获得 我的 积分
	 * @param context
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<MyPointRankEntity> findMyPoint(Context context) throws AppException{
		String url = "student/findMyPoint.action";
		Map<String,String> pars = new HashMap<String,String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		return requestApiData(context, url, MyPointRankEntity.class, pars);
	}
	
	/**
	 * 获得 班级排行榜
	 * @param context
	 * @param classId
	 * @param start
	 * @param pageSize
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<MyPointRankEntity> findClassPointRank(Context context,int classId,Integer start,Integer pageSize) throws AppException{
		String url = "student/findClassPointRank.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// classId is sent as a String here, while the other rank calls put it as an int.
		pars.put("classId", String.valueOf(classId));
		pars.put("from", start);
		// The range is from/to: start 0 and pageSize 20 send from=0, to=20. A null start or
		// pageSize throws NullPointerException.
		pars.put("to", start+pageSize);
		return requestApiData(context, url, MyPointRankEntity.class, pars);
	}
	
	/**
	 * 获得 当前登录学生 对应的学生的 班级排行榜
	 * @param context
	 * @param wxId
	 * @param timeType
	 * @param start
	 * @param length
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<MyPointRankEntity> findStudentClassRank(Context context,int wxId,int timeType,Integer start,Integer length) throws AppException{
		String url = "user/findClassRankForStudent.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// Despite its name, timeType selects the rank kind listed in the trailing comment.
		pars.put("rankType", timeType);		//0原创榜 1分享榜 2人气榜
		pars.put("wxId",wxId);
		pars.put("from",start);		//排行榜分页起始行
		pars.put("length",length);	//该页分页
		return requestApiData(context, url, MyPointRankEntity.class, pars);
	}
	
	/**
	 * 获得 当前登录学生 对应的学生的  积分排行榜
	 * @param context
	 * @param wxId
	 * @param type
	 * @param start
	 * @param length
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<MyPointRankEntity> findStudentMoneyRank(Context context,int wxId,int type,Integer start,Integer length) throws AppException{
		String url = "user/findMoneyRankForStudent.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// type selects the period of the points board, as listed in the trailing comment.
		pars.put("type", type);				//积分排行榜类型0月榜 1周榜 2总榜
		pars.put("wxId",wxId);
		pars.put("from",start);		//排行榜分页起始行
		pars.put("length",length);	//该页分页
		return requestApiData(context, url, MyPointRankEntity.class, pars);
	}
	
	
	/**
	 * 学生用户注册
	 * @param context	上下文
	 * @param mobile	电话号码
	 * @param sex		性别
	 * @param name		姓名
	 * @param password	密码
	 * @param verifyyCode	验证码
	 * @param gradeId		年级 Id
	 * @param avatar	头像路径
	 * @param avatarSource		头像来源
	 * @return
	 * @throws AppException
	 */
	public DefaultApiEntity registerStudent(Context context,String  mobile,String sex,
			String name,String password,String verifyyCode,String gradeId,String avatar,String avatarSource)throws AppException{
		// Registration prefixes the path with urlPrefix, unlike the token-based calls in this
		// class.
		String url = urlPrefix+"user/registerStudent.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("mobile", mobile);
		pars.put("verifyCode", verifyyCode);
		pars.put("sex", sex);
		// The name parameter is sent under "nickName".
		pars.put("nickName", name);
		pars.put("password", password);
		pars.put("gradeId",gradeId);
		pars.put("avatar", avatar);
		pars.put("avatarSource", avatarSource);
		return post(context,DefaultApiEntity.class,url,pars,null);
	}
	
	/**
	 * 老师用户注册，该接口直接与服务器直连
	 * @param context
	 * @param mobile		那个电话号码
	 * @param verifycode	验证码
	 * @param schoolId	学校Id
	 * @param nickName	老师名字
	 * @param password	密码
	 * @param avatar	默认头像
	 * @param avatarSource	默认头像来源
	 * @return
	 * @throws AppException
	 */
	public DefaultApiEntity registerTeacher(Context context,String mobile,String verifycode,String schoolId,String nickName,String password,
			String avatar,String avatarSource)throws AppException{
		// Same urlPrefix-built URL as registerStudent.
		String url = urlPrefix+"user/registerTeacher.action";
		Map<String,Object>pars = new HashMap<String,Object>();
		pars.put("mobile", mobile);
		pars.put("verifyCode", verifycode);
		pars.put("schoolId", schoolId);
		pars.put("nickName", nickName);
		pars.put("password", password);
		pars.put("avatar", avatar);
		pars.put("avatarSource", avatarSource);
		return post(context, DefaultApiEntity.class, url, pars, null);
	}
	
	/**
	 * 提交问题反馈 接口
	 * @param context
	 * @param selectType	反馈类型
	 * @param content	反馈的内容
	 * @param contact	联系方式
	 * @return
	 * @throws AppException
	 */
	public DefaultApiEntity submitUserFeedback(Context context,int selectType,String content,String contact)throws AppException{
		String url = "user/submitUserFeedback.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("typeId", selectType);
		pars.put("content", content);
		pars.put("contact",contact);
		// systemType is fixed at 1 for every feedback sent from this client.
		pars.put("systemType",1);
		pars.put("systemVersion", android.os.Build.VERSION.SDK_INT);
		// The client type is the device manufacturer and model joined by one space.
		pars.put("clientType", android.os.Build.MANUFACTURER+" "+android.os.Build.MODEL);
		return post(context, DefaultApiEntity.class, url, pars, null);
	}
	
	/**
	 * 教师端获取本班的 积分排行榜； 如果 classId ==0 则表示 获得全校的积分排行榜
	 * @param context
	 * @param classId
	 * @param timeType
	 * @param start
	 * @param length
	 * @return
	 * @throws AppException
	 */
	public ApiListEntity<PointRankEntity> findTeacherClassRank(Context context,int classId,int timeType,Integer start,Integer length) throws AppException{
		String url = "user/findClassRankForTeacher.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("rankType", timeType);		//0原创榜 1分享榜 2人气榜
		pars.put("from",start);		//排行榜分页起始行
		// Only a positive classId is sent. 0 or a negative value omits the key, which per the doc
		// comment asks for the whole school.
		if(classId>0)			//classId
			pars.put("classId",classId);
		pars.put("length",length);	//该页分页
		return requestApiList(context, url, PointRankEntity.class, pars);
	}
	
	/**
	 * 教师端获取 积分排行榜； classId 大于 0 时只取该班级
	 * @param context
	 * @param classId
	 * @param type
	 * @param start
	 * @param length
	 * @return
	 * @throws AppException
	 */
	public ApiListEntity<PointRankEntity> findTeacherMoneyRank(Context context,int classId,int type,Integer start,Integer length) throws AppException{
		String url = "user/findMoneyRankForTeacher.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// As in findTeacherClassRank, a classId of 0 or less leaves the filter out entirely.
		if(classId>0)			//classId
			pars.put("classId",classId);
		pars.put("type", type);				//积分排行榜类型0月榜 1周榜 2总榜
		pars.put("from",start);		//排行榜分页起始行
		pars.put("length",length);	//该页分页
		return requestApiList(context, url, PointRankEntity.class, pars);
	}
	
	/**
	 * 获得 一个老师名片的详细信息
	 * @param context
	 * @param wxId	老师ID
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<BusinessCardEntity> findTeacherBusinessCard(Context context,int wxId)throws AppException{
		String url = "user/findTeacherPersonalCard.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		return requestApiData(context, url, BusinessCardEntity.class, pars);
	}
	
	/**
	 * 获得 当前用户的  余额
	 * @param context
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<UserEntity> findUserMoney(Context context)throws AppException{
		String url = "user/findUserMoney.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		return requestApiData(context, url, UserEntity.class, pars);
	}
	
	/**
	 * 第三方登录后  首次 创建学生
	 * @param context
	 * @param code	第三方数据
	 * @param sex	性别
	 * @param gradeId	年级ID
	 * @param avatar	头像
	 * @param avatarSource	头像来源
	 * @param name	姓名
	 * @param type	级联账号类型
	 * @return
	 * @throws AppException
	 */
	public DefaultApiEntity registerStudentForThirdPart(Context context,String code, String sex,String gradeId, String avatar,
			String avatarSource, String name,String type) throws AppException{
		// Built with urlPrefix like the other student and teacher registrations. The name is sent
		// as "nickName" and type names the linked account kind.
		String url = urlPrefix+"user/registerStudentForThirdPart.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("code", code);
		pars.put("sex", sex);
		pars.put("gradeId", gradeId);
		pars.put("avatar", avatar);
		pars.put("avatarSource", avatarSource);
		pars.put("nickName", name);
		pars.put("type", type);
		return post(context, DefaultApiEntity.class, url, pars, null);
	}
	
	/**
	 * 第三方登录后第一次 注册老师
	 * @param context
	 * @param code		第三方数据
	 * @param schoolId	学校ID
	 * @param avatar	头像路径
	 * @param avatarSource	头像来源
	 * @param name	老师名字
	 * @param type	级联账号类型
	 * @return
	 * @throws AppException
	 */
	public DefaultApiEntity registerTeacherForThirdPart(Context context,String code,String schoolId, String avatar,
			String avatarSource, String name,String type) throws AppException{
		// The third-party code and type identify the external account being linked to the new
		// teacher.
		String url = urlPrefix+"user/registerTeacherForThirdPart.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("code", code);
		pars.put("schoolId", schoolId);
		pars.put("avatar", avatar);
		pars.put("avatarSource", avatarSource);
		pars.put("nickName", name);
		pars.put("type", type);
		return post(context, DefaultApiEntity.class, url, pars, null);
	}
	
	
	/**
	 * 注册家长
	 * @param context
	 * @param mobile
	 * @param sex
	 * @param name
	 * @param password
	 * @param code	验证码
	 * @param avatar
	 * @param avatarSource
	 * @return
	 * @throws AppException
	 */
	public DefaultApiEntity registerParent(Context context,String mobile, String sex,String name, String password,
			String code, String avatar, String avatarSource) throws AppException{
		// Unlike the student and teacher registrations, this path has no urlPrefix and the request
		// also carries the login token.
		String url = "user/registerParent.action";
		Map<String,Object> pars =new HashMap<String,Object>();
		pars.put("mobile", mobile);
		pars.put("sex", sex);
		pars.put("password", password);
		pars.put("verifyCode", code);
		pars.put("avatar", avatar);
		pars.put("avatarSource", avatarSource);
		pars.put("nickName", name);
		pars.put("token", AppContext.getInstance().getLoginToken());
		return post(context, DefaultApiEntity.class, url,pars,null);
	}
	
	/**
	 * 第三方登录后第一次 注册家长
	 * @param context
	 * @param code		第三方登录数据
	 * @param sex	性别
	 * @param avatar	头像
	 * @param avatarSource	头像来源
	 * @param name	姓名
	 * @param type	级联账号类型
	 * @return
	 * @throws AppException
	 */
	public DefaultApiEntity registerParentForThirdPart(Context context,String code,String sex,String avatar,String avatarSource,String name,
			String type) throws AppException{
		// No urlPrefix here either, and the token is sent as in registerParent.
		String url = "user/registerParentForThirdPart.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("code", code);
		pars.put("sex", sex);
		pars.put("avatar", avatar);
		pars.put("avatarSource", avatarSource);
		pars.put("nickName", name);
		pars.put("type", type);
		pars.put("token", AppContext.getInstance().getLoginToken());
		return post(context, DefaultApiEntity.class, url, pars,null);
	}
	
	
	
	
	/**
	 * 获得当前家长的孩子信息
	 * @param context	上下文
	 * @param mobile	登录账号
	 * @param password	密码
	 * @param stype		类型
	 * @param code	第三方登录数据
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<UserEntity> findChild(Context context,
			String mobile, String password,String stype,String code) throws AppException{
		String url = "user/findChild.action";
		Map<String,String> pars = new HashMap<String,String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		// The mobile argument is sent under "loginCode".
		pars.put("loginCode", mobile);
		pars.put("password", password);
		pars.put("type",stype);
		pars.put("code", code);
		return requestApiData(context, url, UserEntity.class,pars);
	}
	
	/**
	 * 家长绑定自己的孩子
	 * @param context	上下文
	 * @param wxId	孩子的 wxId
	 * @return
	 * @throws AppException
	 */
	public DefaultApiEntity bindChild(Context context,Integer wxId) throws AppException{
		String url = "user/bindChild.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("wxId", wxId);
		// bindChild uses GET, and wxId is sent as the boxed Integer it was given.
		return get(context, DefaultApiEntity.class,url,pars,null);
	}

	
	
	/**
	 * 该方法是 判断 第三方账号  是否已经与 软件 用户绑定
	 * @param context
	 * @param code	第三方登录数据
	 * @param stype
	 * @return
	 * @throws AppException
	 */
	public DefaultApiEntity isThirdpartExist(Context context,String code,String stype) throws AppException{
		String url = "user/isThirdpartExist.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("type", stype);
		pars.put("code", code);
		// stype is sent as "type", matching the key used by the third-party registrations.
		return get(context, DefaultApiEntity.class, url,pars,null);
	}
	
	/**
	 * 学生退班级  student quit class
	 * @param context
	 * @param classId
	 * @return
	 * @throws AppException
	 */
	public ApiDataEntity<ClassEntity> quitClass(Context context,String classId) throws AppException{
		String url = "class/studentQuitClass.action";
		Map<String,String> pars = new HashMap<String,String>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("classId", classId);
		return requestApiData(context, url, ClassEntity.class, pars);
	}
	
	/**
	 * get feedback api
	 * @param context
	 * @param from
	 * @param length
	 * @return
	 */
	public ApiListEntity<FeedbackListEntity> feedbackList(Context context,int from,int length) throws AppException{
		String url = "user/getMyFeedback.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("from",from);
		// Paged by from/length. For example, from 0 and length 10 asks for the first ten entries.
		pars.put("length", length);
		return requestApiList(context, url, FeedbackListEntity.class, pars);
	}
	
	/**
	 * 分享成功回调
	 * @param context
	 * @param shareId
	 * @param shareType
	 * @param beSharedUserId
	 * @param isSelf
	 * @return
	 * @throws AppException
	 */
	public DefaultApiEntity shareSuccess(Context context,int shareId,int shareType,int beSharedUserId,boolean isSelf) throws AppException{
		String url = "user/shareSuccess.action";
		Map<String,Object> pars = new HashMap<String,Object>();
		pars.put("token", AppContext.getInstance().getLoginToken());
		pars.put("shareId", shareId);
		pars.put("shareType", shareType);
		// When sharing one's own item, beSharedUser is left out completely rather than sent as a
		// self id.
		if(!isSelf){
			pars.put("beSharedUser",beSharedUserId);
		}
		return post(context, DefaultApiEntity.class, url, pars, null);
	}
	
	
	
	
}
