package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * Answer of the third-party sign-in service: code "200" means success, and result then names the
 * account (loginname) and the user (username). On failure msg says why.
 */
public class YiXiaoTongEntity extends JoyEnglishEntity {

	private String code; // 返回码，"200" 为成功
	private String msg; // 错误信息
	private ResultEntity result; // 帐号信息

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public ResultEntity getResult() {
		return result;
	}

	public void setResult(ResultEntity result) {
		this.result = result;
	}

	/**
	 * The signed-in account of the third-party service.
	 */
	public static class ResultEntity {
		private String loginname; // 登录名
		private String username; // 用户姓名

		public String getLoginname() {
			return loginname;
		}

		public void setLoginname(String loginname) {
			this.loginname = loginname;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}
	}

}
