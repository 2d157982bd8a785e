package cn.com.tordavia.joyenglish;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import cn.com.tordavia.joyenglish.core.TestRecordingListener;
import cn.com.tordavia.joyenglish.core.TestRecordingThread;
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.UrlEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.jpush.JPushHelper;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.ui.vip.entity.ConfigGuidEntity;
import cn.com.tordavia.joyenglish.utils.AESEncrypt;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 * <p>
 * It holds the login state (the LoginContext: user, token, session cipher, interface addresses),
 * the child a parent is acting for, the VIP config, the push registration id and the background
 * thread pool.
 * </p>
 */
public class AppContext extends Application {

	private static final String TAG = AppContext.class.getSimpleName();

	/**
	 * 登录前使用的密钥（与服务器约定）; the login replaces it with the session key.
	 */
	private static final String DEFAULT_AES_KEY = "0f1e2d3c4b5a6978";

	/**
	 * 会话加密器: the login's session cipher, before login the agreed default one.
	 */
	public static AESEncrypt aesEncrypt = new AESEncrypt(DEFAULT_AES_KEY);

	private static AppContext instance;

	/** 后台线程池 */
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();

	/** 家长当前选择的孩子 */
	private static BabyEntity currentBaby;

	private LoginApi loginApi;
	private LoginApi.LoginContext loginContext;
	private ConfigGuidEntity vipConfig;
	private String jpushRegId;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// a new application starts logged out: no session cipher or child of an earlier one
		aesEncrypt = new AESEncrypt(DEFAULT_AES_KEY);
		currentBaby = null;
		// 初始化应用配置（缓存路径等）
		AppConfig.getAppConfig(this);
		// 初始化图片加载
		ImageLoaderHelper.initialize(this);
		// 初始化推送
		JPushHelper.init();
	}

	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * 在后台线程池中执行
	 */
	public static void executeThread(Runnable runnable) {
		threadPool.execute(runnable);
	}

	// ---------------------------------------------------------------- login

	public LoginApi getLoginApi() {
		if (loginApi == null) {
			loginApi = new LoginApi();
		}
		return loginApi;
	}

	/**
	 * 账号密码登录：握手、登录并保存登录上下文
	 * 
	 * @return 是否登录成功
	 */
	public boolean loginVerify(String loginCode, String pwd, AssetManager manager) throws AppException {
		LoginApi.LoginContext context = getLoginApi().doLogin(this, loginCode, pwd, manager);
		setLoginContext(context);
		return context.getIsSuccess();
	}

	/**
	 * 第三方登录：握手、登录并保存登录上下文. False means the account is not bound yet (third-party
	 * registration follows).
	 */
	public boolean loginForThirdPartVerify(String code, String type, AssetManager manager) throws AppException {
		LoginApi.LoginContext context = getLoginApi().loginForThirdPart(this, code, type, manager);
		setLoginContext(context);
		return context.getIsSuccess();
	}

	public LoginApi.LoginContext getLoginContext() {
		return loginContext;
	}

	/**
	 * 保存登录上下文; its cipher (when it has one) becomes the session cipher, and the child
	 * selection is dropped when another user logs in.
	 */
	public void setLoginContext(LoginApi.LoginContext loginContext) {
		int oldWxId = getLoginWxId();
		this.loginContext = loginContext;
		if (loginContext != null && loginContext.getAesEncrypt() != null) {
			aesEncrypt = loginContext.getAesEncrypt();
		}
		if (oldWxId != getLoginWxId()) {
			currentBaby = null;
		}
	}

	public boolean isLogin() {
		return loginContext != null && loginContext.getIsSuccess();
	}

	public String getLoginToken() {
		return loginContext != null ? loginContext.getToken() : null;
	}

	public UserEntity getLoginUserEntity() {
		return loginContext != null ? loginContext.getUserEntity() : null;
	}

	/**
	 * 登录用户的登录名; null when nobody is logged in.
	 */
	public String getLoginCode() {
		UserEntity user = getLoginUserEntity();
		return user != null ? user.getLoginCode() : null;
	}

	/**
	 * 登录用户的wxId; 0 when nobody is logged in.
	 */
	public static int getLoginWxId() {
		UserEntity user = instance != null ? instance.getLoginUserEntity() : null;
		return user != null && user.getWxId() != null ? user.getWxId() : 0;
	}

	/**
	 * 接口及网页地址; null before login.
	 */
	public static UrlEntity getUrlEntity() {
		return instance != null && instance.loginContext != null ? instance.loginContext.getUrlEntity() : null;
	}

	/**
	 * 本机的密钥串（16位），由应用的唯一id得出
	 */
	public static String getAesKey(Context context) {
		String appId = AppConfig.getAppConfig(context).getAppId();
		return appId.replaceAll("-", "").substring(0, 16);
	}

	// ---------------------------------------------------------------- roles

	/**
	 * 是否家长; null when nobody is logged in.
	 */
	public Boolean isParent() {
		UserEntity user = getLoginUserEntity();
		return user != null ? Boolean.valueOf(user.isParents()) : null;
	}

	public boolean isTeacher() {
		UserEntity user = getLoginUserEntity();
		return user != null && user.isTeacher();
	}

	public boolean isStudent() {
		UserEntity user = getLoginUserEntity();
		return user != null && user.isStudent();
	}

	/**
	 * 学校是否有校园币: the login user's school names one, or, for a parent, the current child's.
	 */
	public boolean hasSchoolMoney() {
		UserEntity user = getLoginUserEntity();
		if (user == null) {
			return false;
		}
		if (!TextUtils.isEmpty(user.getSchoolMoneyName())) {
			return true;
		}
		BabyEntity baby = user.isParents() ? getCurrentBaby() : null;
		return baby != null && !TextUtils.isEmpty(baby.getSchoolMoneyName());
	}

	// ---------------------------------------------------------------- current child

	/**
	 * 当前孩子: for a parent the selected child (the first one until another is selected), null
	 * when the parent has no child; for any other user the login user himself.
	 */
	public static BabyEntity getCurrentBaby() {
		UserEntity user = instance != null ? instance.getLoginUserEntity() : null;
		if (user == null) {
			return null;
		}
		if (!user.isParents()) {
			return toBaby(user);
		}
		List<BabyEntity> children = user.getChildren();
		if (children == null || children.isEmpty()) {
			return null;
		}
		if (currentBaby != null) {
			for (BabyEntity child : children) {
				if (child.getWxId() != null && child.getWxId().equals(currentBaby.getWxId())) {
					return child;
				}
			}
		}
		return children.get(0);
	}

	/**
	 * 选择当前孩子（家长）
	 */
	public static void setCurrentBaby(BabyEntity baby) {
		currentBaby = baby;
	}

	/**
	 * 当前操作对象的wxId: the current child's for a parent, else the login user's.
	 */
	public static int getCurrentWxId() {
		BabyEntity baby = getCurrentBaby();
		if (baby != null && baby.getWxId() != null) {
			return baby.getWxId();
		}
		return getLoginWxId();
	}

	private static BabyEntity toBaby(UserEntity user) {
		String name = !TextUtils.isEmpty(user.getChinaName()) ? user.getChinaName() : user.getName();
		String avatar = !TextUtils.isEmpty(user.getCurAvatar()) ? user.getCurAvatar() : user.getAvatar();
		BabyEntity baby = new BabyEntity(name, user.getWxId(), user.getClassName(), user.getSchoolName(),
				user.getCode(), avatar, user.getSchoolMoneyName(), user.getTags());
		baby.setSex(user.getSex());
		baby.setGradeName(user.getGradeName());
		return baby;
	}

	// ---------------------------------------------------------------- VIP, push

	public ConfigGuidEntity getVipConfig() {
		return vipConfig;
	}

	public void setVipConfig(ConfigGuidEntity vipConfig) {
		this.vipConfig = vipConfig;
	}

	public String getJPushRegId() {
		return jpushRegId;
	}

	public void setJPushRegId(String jpushRegId) {
		this.jpushRegId = jpushRegId;
	}

	public void clearJPushRegId() {
		this.jpushRegId = null;
	}

	// ---------------------------------------------------------------- recording

	/**
	 * 试录音：打开麦克风录一小段，检查录音设备是否可用（结果写入日志）
	 */
	public void testRecordingPower() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// built here so that the audio priority it sets applies to this thread
				new TestRecordingThread(new TestRecordingListener() {
					@Override
					public void onTestSuccess() {
						LogUtils.i(TAG, "recording test passed");
					}

					@Override
					public void onTestError(String msg) {
						LogUtils.e(TAG, "recording test failed: " + msg);
					}
				}).run();
			}
		}, "TestRecording").start();
	}
}
