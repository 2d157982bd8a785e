/*
 * Checks how LoginApi turns server replies into results. Login error codes come back as thrown
 * AppExceptions with a description, codes 12 and 14 of the verification-code calls come back
 * inside the result entity, and an unreachable server gives code -1.
 */
package cn.com.tordavia.joyenglish.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.VerificationCodeEntity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** How the app's Api classes turn the server's replies into results and exceptions. */
public class ServerReplyTest extends JobTest {

	private final AppContext app = AppContext.getInstance();

	/**
	 * Returns the exception a login throws; fail throws an AssertionError, so the closing return
	 * null only satisfies the compiler.
	 */
	private AppException loginFailure(LoginApi api, String account, String password) {
		try {
			api.doLogin(app, account, password, app.getAssets());
		} catch (AppException e) {
			return e;
		}
		fail("login of " + account + " succeeded");
		return null;
	}

	@Test
	public void errorCodeOfTheServerBecomesAnAppException() throws Exception {
		AppException wrongPassword = loginFailure(new LoginApi(), STUDENT, "654321");
		assertEquals(2, wrongPassword.getCode());
		assertEquals("用户密码错误", wrongPassword.getDescp(app));
		// An account the server does not know gives code 1, against code 2 for a known account
		// with a wrong password.
		assertEquals(1, loginFailure(new LoginApi(), "13899999999", PASSWORD).getCode());
	}

	@Test
	public void codes12And14ReachTheCaller() throws Exception {
		// a mobile that is taken (register) and one that is not bound (reset password)
		ApiDataEntity<VerificationCodeEntity> taken = new LoginApi().getVerificationCode(app, STUDENT);
		// These codes are not thrown; the caller reads them from the result entity.
		assertEquals(12, taken.getResult());
		ApiDataEntity<VerificationCodeEntity> unbound = new LoginApi().getVerifyCode(app, "13899999999");
		assertEquals(14, unbound.getResult());
	}

	@Test
	public void networkFailureGivesCodeMinusOne() throws Exception {
		LoginApi api = new LoginApi();
		// a server address where nothing listens
		ReflectionHelpers.setField(api, "urlPrefix", "http://127.0.0.1:1/");
		AppException e = loginFailure(api, STUDENT, PASSWORD);
		assertEquals(-1, e.getCode());
		assertEquals("网络连接失败，请检查网络设置", e.getDescp(app));
	}
}
