package cn.com.tordavia.joyenglish.entity.net;

/**
 * Verification code reply. It is both the data of ApiDataEntity and a reply of its own, so it carries
 * the status fields too.
 */
public class VerificationCodeEntity extends BaseApiEntity {

	private String verifyCode; // 验证码

	public VerificationCodeEntity() {
		super();
	}

	public VerificationCodeEntity(Integer result, String msg) {
		super(result, msg);
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

}
