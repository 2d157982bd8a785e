/*
 * Base for server responses. It keeps the server's result code and message and turns a failing
 * code into an AppException. A shared static table maps local and server error codes to
 * user-facing Chinese text. isOk treats only result 0 as success. checkServerResult builds on isOk
 * but lets codes 12 and 14 pass without throwing.
 */
package cn.com.tordavia.joyenglish.entity.net;

import android.util.SparseArray;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

public abstract class BaseApiEntity extends JoyEnglishEntity {

	/**
	 * APP异常
	 */
	public static final int ERROR_CODE_NET = -1; // 网络错误
	public static final int ERROR_CODE_JSON = -1000; // json解析错误
	public static final int ERROR_CODE_UNKOWN = -10086; // 未知错误
	public static final int ERROR_CODE_INTERNAL = 10000; // 内部错误

	/**
	 * 公共错误代码
	 */
	public static final int ERROR_CODE_NO_TOKEN = 1101; // 客户端单一登录
	public static final int ERROR_CODE_SESSTION_TIMOUT = 1001; // 登录时间已过期

	/**
	 * Filled once in the static block when the class loads, and shared by every instance; get on a
	 * code that was never put returns null.
	 */
	public static final SparseArray<String> ERROR_DESCS = new SparseArray<String>();

	static {
		ERROR_DESCS.put(ERROR_CODE_UNKOWN, "未知异常");
		ERROR_DESCS.put(ERROR_CODE_NET, "网络连接失败，请检查网络设置");
		ERROR_DESCS.put(ERROR_CODE_JSON, "JSON解析失败");

		ERROR_DESCS.put(1, "用户没找到");
		ERROR_DESCS.put(2, "用户密码错误");
		ERROR_DESCS.put(3, "用户已过有效期");
		ERROR_DESCS.put(11, "邮件地址重复");
		ERROR_DESCS.put(12, "手机号码重复");
		ERROR_DESCS.put(13, "短信发送失败");
		ERROR_DESCS.put(14, "手机号未绑定");
		ERROR_DESCS.put(15, "第三方帐号已经被绑定");
		ERROR_DESCS.put(104, "登录名重复");
		ERROR_DESCS.put(110, "验证码错误");
		ERROR_DESCS.put(111, "创建学校失败");
		ERROR_DESCS.put(120, "教师没有找到");
		ERROR_DESCS.put(121, "班级编号输入有误");
		ERROR_DESCS.put(122, "年级没有找到");
		ERROR_DESCS.put(123, "申请没有找到 ");
		ERROR_DESCS.put(124, "班级已经存在");
		ERROR_DESCS.put(125, "没有任课权");
		ERROR_DESCS.put(126, "班级不允许加入");
		ERROR_DESCS.put(130, "教材没有找到");
		ERROR_DESCS.put(131, "教辅没有找到");
		ERROR_DESCS.put(132, "栏目没有找到");
		ERROR_DESCS.put(133, "课程没有找到");
		ERROR_DESCS.put(134, "章节没有找到  ");
		ERROR_DESCS.put(140, "作品没有找到");
		ERROR_DESCS.put(142, "作品音频链接不存在");
		ERROR_DESCS.put(150, "已经被关注");
		ERROR_DESCS.put(160, "挑战没有找到");
		ERROR_DESCS.put(161, "已经挑战");
		ERROR_DESCS.put(162, "不是挑战的参与人");
		ERROR_DESCS.put(163, "不能挑战自己");
		ERROR_DESCS.put(164, "已经存在没有结束的挑战");
		ERROR_DESCS.put(171, "奖品剩余数量不足");
		ERROR_DESCS.put(172, "个人可以兑换的数量不足");
		ERROR_DESCS.put(173, "兑换所需的货币不足");
		ERROR_DESCS.put(174, "学豆不足最低申请学豆");
		ERROR_DESCS.put(175, "乐学分不足最低申请乐学分");
		ERROR_DESCS.put(176, "校园币不足最低申请校园币");
		ERROR_DESCS.put(177, "兑换没有开始");
		ERROR_DESCS.put(200, "学校不存在");
		ERROR_DESCS.put(201, "用户身份不匹配");
		ERROR_DESCS.put(202, "已经加入过班级");
		ERROR_DESCS.put(ERROR_CODE_SESSTION_TIMOUT, "您的账号已在其他设备上登录，请确保账号安全");
		ERROR_DESCS.put(ERROR_CODE_NO_TOKEN, "APP已异常终止，请退出后重新进入");
		ERROR_DESCS.put(1102, "参数不足");
		ERROR_DESCS.put(1110, "参数不足");
		ERROR_DESCS.put(1120, "记录已被删除");
		ERROR_DESCS.put(1201, "文件大小超过限制");
		ERROR_DESCS.put(1202, "文件类型不对");

		ERROR_DESCS.put(127, "非本校班级，不能添加");

		ERROR_DESCS.put(901, "支付失败");
		// Uses the same key as ERROR_CODE_INTERNAL, so a lookup of that constant returns this
		// text.
		ERROR_DESCS.put(10000, " 此功能出现异常，我们会尽快处理。");
	}

	protected int result; // 服务器返回的错误码，为0表示成功
	protected String msg; // 服务器返回的错误信息，默认为空字符串

	public BaseApiEntity() {
		result = 0;
		msg = "";
	}

	/**
	 * The Integer is unboxed into the int field, so passing null throws NullPointerException; msg
	 * is stored even when it is null.
	 */
	public BaseApiEntity(Integer result, String msg) {
		this.result = result;
		this.msg = msg;
	}

	/**
	 * 是否成功
	 * 
	 * @return
	 */
	public boolean isOk() {
		return result == 0;
	}

	/**
	 * 服务器返回错误
	 * 
	 * @throws AppException
	 */
	public void checkServerResult() throws AppException {
		// Codes 12 and 14, which the table lists as a duplicate phone number and an unbound phone
		// number, return normally even though isOk is false. For example, result 2 throws, result
		// 12 does not, and result 0 never throws.
		if (!this.isOk() && result != 12 && result != 14) {
			throw AppException.server(result);
		}
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "result : " + result + " , msg : " + msg;
	}
}
