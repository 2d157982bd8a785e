/*
 * Startup screen that reorganises downloaded unit folders, loads course cache, server info and
 * city list in the background, and then decides where the user goes next. When server info
 * arrives, onSuccess opens an update dialog for result; a result code of 0 from that dialog, or a
 * failure reported to this listener, starts login on a worker thread. A successful
 * saved-credential login fetches a config whose splash settings drive a timed image sequence
 * ending on the main page. Otherwise the user is sent to the login page, or via LoginGuideEvent to
 * the guide page. Timers feed messages to mHandler so that view changes happen on the main thread,
 * and delayTime sets the length of every step.
 */
package cn.com.tordavia.joyenglish.ui;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.autoupdate.LoadServerInfoTask;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.more.task.LoadCourseCacheTask;
import cn.com.tordavia.joyenglish.core.register.task.LoadCityListAndVertionTask;
import cn.com.tordavia.joyenglish.core.register.task.LoginForThirdPartTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.ServerInfoEntity;
import cn.com.tordavia.joyenglish.event.LoginGuideEvent;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.AutoupdateDialog;
import cn.com.tordavia.joyenglish.ui.vip.GuidActivity;
import cn.com.tordavia.joyenglish.ui.vip.LoadAdvAtivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.ConfigGuidEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.SplashEntity;
import cn.com.tordavia.joyenglish.ui.vip.task.FirstPageHelper;
import cn.com.tordavia.joyenglish.ui.vip.task.GetConfigTask;
import cn.com.tordavia.joyenglish.utils.IoUtils;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SdkUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.StatisUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;
import cn.jpush.android.api.JPushInterface;

import com.daimajia.androidanimations.library.fading_entrances.FadeInAnimator;
import com.nineoldandroids.animation.Animator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载画面界面：请求服务器数据，获取本地数据，完成版本更新与登陆操作后跳转下一个页面
 */

public class LoadingActivity extends BaseActivity implements
		TaskProcessListener, View.OnClickListener {

	/**
	 * Asset manager handed to the credential and third-party login calls in doLogin.
	 */
	private AssetManager manager;

	private ServerInfoEntity serverInfoEntity;

	private View view;
	private View root;
	private ImageView iv_img,iv_img2,iv_img3;
	private TextView tv_skip;
	private Object lock = new Object();
	/**
	 * Shared by the splash paths; splash reuses an existing instance, while start0 and start1
	 * always replace it with a new one.
	 */
	private Timer timer = null;
	private transient boolean timerOverFlag = false;

	/**
	 * Splash images decoded in splash from the URLs of the previously saved splash config, not the
	 * newly received one; null means that image is not shown.
	 */
	private Bitmap bitmap1 = null;
	private Bitmap bitmap2 = null;
	private Bitmap bitmap3 = null;
	/**
	 * Splash config parsed from the "splash" preference before the new config overwrites it;
	 * onClick reads its advert URL.
	 */
	private SplashEntity splashLocal;

	/**
	 * Milliseconds each splash step lasts; calculateTime changes it, and the timers, handler
	 * messages and start1 all read it.
	 */
	private int delayTime = 3000;
	/**
	 * Sets up the views, reorganises unit folders and starts the startup tasks; the server info
	 * task reports back to this activity, which continues in onSuccess or onFailed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_loading);
		// Needed so the LoginGuideEvent posted from the login worker thread reaches
		// onEventMainThread; onDestroy unregisters.
		EventBus.getDefault().register(this);
		
		LogUtils.e("@@@@@@@", SdkUtils.getDpi(this)+" "+SdkUtils.getResolution(this));
		
		// 初始化组件
		root=(View) findViewById(R.id.root);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		iv_img2 = (ImageView) findViewById(R.id.iv_img2);
		iv_img3 = (ImageView) findViewById(R.id.iv_img3);
		iv_img3.setOnClickListener(this);
		tv_skip = (TextView) findViewById(R.id.tv_skip);
		tv_skip.setOnClickListener(this);
		manager = getAssets();

		view = (RelativeLayout) findViewById(R.id.app_start_view);
		// May replace the start view background with a cached image whose file name holds a date
		// range.
		check(view);
		showLoadingAnim();
		
		List<String> units = new ArrayList<String>();
		// Splits unit folders by name: a name without an underscore has its files moved by
		// copyOldDescFiles, and any other name is passed to the course cache task.
		File dir = new File(FileUtils.getUnitDir(LoadingActivity.this));
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			List<File> descDirs = new ArrayList<File>();
			for (File f : files) {
				if (f.isDirectory()) {
					String fileDirName = f.getName();
					// Counts underscore-separated parts, e.g. "abc" gives 1 and is moved, while
					// "abc_2" gives 2 and goes into units.
					int findex = fileDirName.split("[_]").length;

					if (findex == 1) {// 旧的
						copyOldDescFiles(f);
					} else if (findex > 1) {
						units.add(fileDirName);
					}
				}
			}
		}
		// 加载课程数据
		new LoadCourseCacheTask(LoadingActivity.this, units).execute();
		// 加载服务器信息
		new LoadServerInfoTask(LoadingActivity.this, this).execute();
		// 加载城市列表
		String currVertion = SpfUtils.getPreference(this, "cityListVertion").toString();
		// The stored city list version is passed so the task can tell whether the list needs
		// reloading.
		new LoadCityListAndVertionTask(this,super.getDbHelper()).execute(currVertion);
		
		//先试录音计权值
		mApp.testRecordingPower();
	}

	/**
	 * 跳转到主页
	 */
	protected void gotoMainPage() {
		startActivity(MainActivity.class);
	}

	/**
	 * 跳转到引导页面
	 */
	protected void gotoGuidePage() {
		startActivity(GuidActivity.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this); // 极光推送
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);// 极光推送
	}

	/**
	 * For each subdirectory of a flat unit folder, copies every file into the desc directory named
	 * after that subdirectory, then deletes the subdirectory.
	 */
	private void copyOldDescFiles(File f) {
		File[] udirs = f.listFiles();
		for (File dir : udirs) {
			if (!dir.isDirectory()) {
				continue;
			}

			for (File descf : dir.listFiles()) {
				try {
					FileUtils.copyFile2Dir(descf,
							FileUtils.getDescDir(this, dir.getName()));
				} catch (IOException e) {
					LogUtils.e(TAG, e);
					// A copy failure is rethrown unchecked, so it propagates out of onCreate
					// instead of being skipped.
					throw new RuntimeException(e);
				}
			}
			// Deleted only after all its files were copied without error.
			FileUtils.delete(dir);
		}
	}

	/**
	 * Fades the start view from 30% to full opacity over 2000 ms; the listener callbacks do
	 * nothing.
	 */
	private void showLoadingAnim() {
		AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
		anim.setDuration(2000);
		view.startAnimation(anim);

		anim.setAnimationListener(new Animation.AnimationListener() {
			// 当动画开始的时候执行
			public void onAnimationStart(Animation arg0) {

			}

			public void onAnimationEnd(Animation arg0) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

		});
	}

	/**
	 * Only the first file in the cache folder is examined, and the background is set only when
	 * today falls inside the range taken from its name.
	 */
	private void check(View view) {
		String path = IoUtils.getAppCache(this, "loadingImgback");
		List<File> files = IoUtils.listPathFiles(path);// 获取指定路径下面所有文件的路径，以LIST集合形式返回。
		if (!files.isEmpty()) {
			File f = files.get(0);
			long[] time = getTime(f.getName());// 存放文件时间
			long today = StringUtils.getToday();// 存放今天的时间
			// Both ends are inclusive, so a single-value name such as "150.png" matches only when
			// today equals 150.
			if (today >= time[0] && today <= time[1]) {
				view.setBackground(Drawable.createFromPath(f.getAbsolutePath()));
			}
		}
	}

	/**
	 * Reads "start-end.ext" into {start, end}, e.g. "100-200.jpg" gives {100, 200}; with no dash
	 * the one value fills both slots. Any parse error is swallowed and leaves the unset slots at
	 * 0.
	 */
	private long[] getTime(String time) {
		long[] res = new long[2];
		try {
			String[] t = time.substring(0, time.indexOf(".")).split("-");
			res[0] = Long.parseLong(t[0]);
			if (t.length >= 2) {
				res[1] = Long.parseLong(t[1]);
			} else {
				res[1] = Long.parseLong(t[0]);
			}
		} catch (Exception e) {
		}
		return res;
	}

	//异步
	private void doLogin() {
		// The whole login runs off the main thread, which is why the guide page is reached by
		// posting an event rather than by calling start0 directly.
		AppContext.executeThread(new Runnable() {
			@Override
			public void run() {
				EvalHelper.getInstance().init(LoadingActivity.this);
				// Stored login type: "0" means saved account and password, "1", "2" and "100" mean
				// third-party login with a stored code, and anything else has no saved login.
				String loginType = SpfUtils.getPreference(LoadingActivity.this, "type").toString();
				AppContext ac = (AppContext) getApplication();
				if ("0".equals(loginType)) {// 登陆类型
					String loginStr = SpfUtils.getPreference(LoadingActivity.this, "loginCode").toString();
					String pwdStr = SpfUtils.getPreference(LoadingActivity.this, "password").toString();
					try {
						boolean isLogin=false;
						// An empty saved login code skips verification, so isLogin stays false and
						// the user is treated as logged out.
						if (!TextUtils.isEmpty(loginStr)) {
							isLogin=ac.loginVerify(loginStr, pwdStr, manager);
						}
						// 更新该用户为登陆状态
						SpfUtils.updateUserLoginStatu(LoadingActivity.this, isLogin);
						// Only a verified login clears the stored config and courses and fetches a
						// new config; its result comes back to onSuccess with type "1", which
						// starts the splash.
						if (isLogin) {
							UserDbUtils.cleanConfigAndCourse(getDbHelper());
							new GetConfigTask(LoadingActivity.this, LoadingActivity.this).execute();
						} else {
						    // A value of 1 sends the user straight to the login page; any other
						    // value shows the guide path through start0.
						    int isFirstGuide = SpfUtils.getInt(LoadingActivity.this, "isfirstguide");
						    if(isFirstGuide == 1){
                              startActivity(LoginActivity.class);
                              finish();
                            }else{
                              // onEventMainThread delivers this on the main thread, where start0
                              // animates the root view.
                              EventBus.getDefault().post(new LoginGuideEvent());
                            }
						}
					} catch (AppException e) {
					    // A verification error takes the same route as a failed login, and the
					    // activity is finished in either branch.
					    int isFirstGuide = SpfUtils.getInt(LoadingActivity.this, "isfirstguide");
                        if(isFirstGuide == 1){
                          startActivity(LoginActivity.class);
                          finish();
                        }else{
                          EventBus.getDefault().post(new LoginGuideEvent());
                        }
					    finish();
						LogUtils.e(TAG, e);
					}
				} else if ("1".equals(loginType) || "2".equals(loginType) || "100".equals(loginType)) {
					// 第三方登陆：发送信息给后台获取登陆信息
					String code = SpfUtils.getPreference(LoadingActivity.this, "code").toString();
					// The stored code and login type are sent to the server; the asset manager is
					// the execute argument.
					new LoginForThirdPartTask(LoadingActivity.this, code, loginType, null, null).execute(
							manager);
				} else {// 进入登陆引导页面

				          // Without a saved login type, the same first-guide flag picks the login
				          // page or the guide path.
				          int isFirstGuide = SpfUtils.getInt(LoadingActivity.this, "isfirstguide");
                        if(isFirstGuide == 1){
                          startActivity(LoginActivity.class);
                          finish();
                        }else{
                          EventBus.getDefault().post(new LoginGuideEvent());
                        }
                    
				}
			}
		});
	}

	/**
	 * 自动更新对话框返回后继续加载
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login continues only when the update dialog (request 81) returns result code 0; any
		// other result leaves this screen as it is.
		if (resultCode==0&&requestCode==81) {
			finishLoadingPage();
		}
	}

	/**
	 * Starts the asynchronous login, then sets up statistics reporting on the calling thread
	 * without waiting for login to finish.
	 */
	private void finishLoadingPage() {
		doLogin();//异步
	
			StatisUtils.updateOnlineConfig(mContext);
			StatisUtils.setCatchUncaughtExceptions(true);
			StatisUtils.register();
	}

	@Override
	public void onComplete(Object... params) throws AppException {
	
	}

	/**
	 * Clears the saved new-version marker and goes on to login, so a failed server info request
	 * does not block startup.
	 */
	@Override
	public void onFailed(Object... params) throws AppException {
		SpfUtils.saveString(mContext, "has_new_version", null);
		finishLoadingPage();
	}
	
	/**
	 * params[0] holds the entity and params[1] is an Object[] whose first item is a type string:
	 * "1" for the config result, "serverInfo" for the server info result.
	 */
	@Override
	public void onSuccess(Object... params) throws AppException {
		if (null != params) {
			Object[] otherParams = (Object[]) params[1];
			String typeParam = (String) otherParams[0];
			if ("1".equals(typeParam)) {
				ConfigGuidEntity entity = (ConfigGuidEntity) params[0];
				AppContext.getInstance().setVipConfig(entity);
				splash(entity.getSplash());
			} else if ("serverInfo".equals(typeParam)) {

				this.serverInfoEntity = (ServerInfoEntity) params[0];

				 // The reported version is saved as "has_new_version" before the update dialog is
				 // shown; onFailed clears it.
				 Intent intent=new Intent(mContext, AutoupdateDialog.class);
				 SpfUtils.saveString(mContext,"has_new_version",
				 serverInfoEntity.getVersion());
				 intent.putExtra("data", serverInfoEntity);
				 // Request code 81 is matched in onActivityResult, which resumes loading.
				 startActivityForResult(intent,81);
				 
			}
		}
	}
	
	/**
	 * Built on the main thread, so Timer tasks that run on their own threads send messages here to
	 * change views safely. Messages: 1 shows the advert after image one, 2 shows image two, 3
	 * shows the advert, and 100 goes straight on.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			
			
				// Sent after image one when an advert exists; shows the advert with the skip
				// button, then opens the main page after delayTime.
				if(msg.what==1){
					iv_img.setVisibility(View.GONE);
					iv_img2.setVisibility(View.GONE);
					iv_img3.setVisibility(View.GONE);
					
					if(bitmap1!=null){
						iv_img.setVisibility(View.GONE);
						iv_img.setImageBitmap(bitmap1);
						if(bitmap3!=null){//显示广告图
							tv_skip.setVisibility(View.VISIBLE);
							iv_img3.setVisibility(View.VISIBLE);
							iv_img3.setImageBitmap(bitmap3);
						}
						mHandler.postDelayed(mRunnable, delayTime);
					}else{
						mHandler.postDelayed(mRunnable, 0);
					}
					
				}else if(msg.what==2){
					
					//第二种启动动画
					iv_img.setVisibility(View.GONE);
					// Second step of splash type 2: shows image two, then after delayTime posts
					// mRunnable3, which sends message 3.
					iv_img2.setVisibility(View.GONE);
					iv_img3.setVisibility(View.GONE);
					
					if(bitmap2!=null){
						iv_img2.setVisibility(View.VISIBLE);
						iv_img2.setImageBitmap(bitmap2);
						anim = new FadeInAnimator();
						anim.prepare(iv_img);
						anim.setDuration(1500);
						anim.animate();
						mHandler.postDelayed(mRunnable3, delayTime);
					}else{
						mHandler.postDelayed(mRunnable3, 0);
					}
				}else if(msg.what==3){
					//显示广告图
					iv_img.setVisibility(View.GONE);
					// Shows the advert and skip button for delayTime before the main page; without
					// an advert image it continues at once.
					iv_img2.setVisibility(View.GONE);
					iv_img3.setVisibility(View.GONE);
					
					if(bitmap3!=null){
						tv_skip.setVisibility(View.VISIBLE);
						iv_img3.setVisibility(View.VISIBLE);
						iv_img3.setImageBitmap(bitmap3);
						mHandler.postDelayed(mRunnable, delayTime);
					}else{
						mHandler.postDelayed(mRunnable, 0);
					}
				}else if(msg.what==100){
					//不加载任何图,直接进入主页
					iv_img.setVisibility(View.GONE);
					// Splash type 1 with no advert: clears every image and the root background,
					// then opens the main page at once.
					iv_img2.setVisibility(View.GONE);
					tv_skip.setVisibility(View.GONE);
					iv_img3.setVisibility(View.GONE);
					
					root.setBackground(null);
					mHandler.postDelayed(mRunnable, 0);
				}
			
		}
	};
	
	 private FadeInAnimator anim;
	/**
	 * Loads the images of the previously saved splash config, downloads any new or missing images,
	 * saves the new config and starts the sequence chosen by the new type; a null config falls
	 * through to start1 with type 0.
	 */
	private void splash(SplashEntity data) {
		int type=0;
		if(data!=null){
			
			type=data.getType();
			String imgUrl1=null,imgUrl2=null,imgAdverUrl=null;
			try{
				imgUrl1=data.getImgUrl1();
				imgUrl2=data.getImgUrl2();
				imgAdverUrl=data.getAdvertImgUrl();
			}catch(Exception e){
				
			}
			//1.考虑本地获取数据
			try{
				String splashJson=SpfUtils.getString(this, "splash");
				splashLocal=JsonUtils.parseObject(splashJson, SplashEntity.class);
			}catch(Exception e){
				LogUtils.e(TAG, e);
			}
			try {
				//加载本地的bitmap
				 if(splashLocal!=null){
						if (!TextUtils.isEmpty(splashLocal.getImgUrl1())) {
							bitmap1=FirstPageHelper.getImageFromUri(splashLocal.getImgUrl1());
						}
						if (!TextUtils.isEmpty(splashLocal.getImgUrl2())) {
							 bitmap2=FirstPageHelper.getImageFromUri(splashLocal.getImgUrl2());
						}
						if (!TextUtils.isEmpty(splashLocal.getAdvertImgUrl())) {
							 bitmap3=FirstPageHelper.getImageFromUri(splashLocal.getAdvertImgUrl());
						}
				}
			} catch (Exception e1) {
				LogUtils.e(TAG, e1);
			}
			try{
				//2.如果本地数据不一致，更新获取到的网络图片
				if (!TextUtils.isEmpty(imgUrl1)) {
					// An image is downloaded when its URL differs from the saved one, or when the
					// URL is the same but the saved image failed to load.
					if(splashLocal!=null&&imgUrl1.equals(splashLocal.getImgUrl1())){
						if(bitmap1==null){
							FirstPageHelper.download(imgUrl1);
						}
					}else{
						FirstPageHelper.download(imgUrl1);
					}
				}
				if (!TextUtils.isEmpty(imgUrl2)) {
					
					if(splashLocal!=null&&imgUrl2.equals(splashLocal.getImgUrl2())){
						if(bitmap2==null)
							FirstPageHelper.download(imgUrl2);
					}else{
						FirstPageHelper.download(imgUrl2);
					}
				}
				if (!TextUtils.isEmpty(imgAdverUrl)) {
					if(splashLocal!=null&&imgAdverUrl.equals(splashLocal.getAdvertImgUrl())){
						if(bitmap3==null){
							FirstPageHelper.download(imgAdverUrl);
						}
					}else{
						FirstPageHelper.download(imgAdverUrl);
					}
					
				}
			}catch(Exception e1){
				LogUtils.e(TAG, e1);
			}
			//3.存储数据
			try{
				// Saving after the loads means this launch shows the old images, while the new
				// ones are used from the next start.
				String splash=JsonUtils.toJSONString(data);
				SpfUtils.saveString(LoadingActivity.this, "splash", splash);
			}catch(Exception e1){
				LogUtils.e(TAG, e1);
			}
		}
		//4.选择开启启动页
		if(splashLocal!=null){
			// Uses the new type with the saved advert URL, e.g. type 1 with an advert gives 1500
			// ms per step.
			calculateTime(type,splashLocal.getAdvertImgUrl());
		}
		// Type 0, or a type whose images are missing, falls back to start1 with the default
		// background.
		if(type==0){
			start1();
		}else if(type==1){
			if(bitmap1!= null){
				root.setAlpha(1.0f);
				iv_img.setVisibility(View.VISIBLE);
				iv_img.setImageBitmap(bitmap1);
				
				// Without an advert image, message 100 leaves after one step; with one, message 1
				// adds an advert step, e.g. 1500 ms image then 1500 ms advert.
				if(bitmap3==null){
					if(timer==null)
						timer = new Timer();
					TimerTask task = new TimerTask() {
						
						@Override
						public void run() {
							
							  	Message msg=new Message();
								msg.what=100;
								mHandler.sendMessage(msg);
						}
					};
					timer.schedule(task, delayTime);
				}else{
					if(timer==null)
						timer = new Timer();
					TimerTask task = new TimerTask() {
						
						@Override
						public void run() {
							
							  	Message msg=new Message();
								msg.what=1;
								mHandler.sendMessage(msg);
						}
					};
					timer.schedule(task, delayTime);
				}
				
				
			}else{//加载默认的
					start1();
			}
		}else if(type==2){
			// Needs both images: image one fades in, and after delayTime message 2 shows image
			// two; then message 3 shows the advert when one exists, giving three steps of 1000 ms,
			// or two of 2000 ms without an advert.
			if(bitmap1!=null &&bitmap2!=null){
			
				anim = new FadeInAnimator();
				anim.prepare(iv_img);
				anim.setDuration(1500);
				anim.animate();
				root.setAlpha(1.0f);
				iv_img.setVisibility(View.VISIBLE);
				iv_img.setImageBitmap(bitmap1);
				if(timer==null)
					timer = new Timer();
				TimerTask task = new TimerTask() {
					
					@Override
					public void run() {
						
						  	Message msg=new Message();
							msg.what=2;
							mHandler.sendMessage(msg);
					}
				};
				timer.schedule(task, delayTime);
				
			}else{
				start1();
			}
		}
	
		
		
	}
	
	/**
	 * Runs on the main thread when doLogin posts LoginGuideEvent from its worker thread.
	 */
	public void onEventMainThread(LoginGuideEvent event) {
	  start0();
	}
	
	/**
	 * Shows the default loading background with a 200 ms fade, then opens the guide page and
	 * finishes this activity.
	 */
	private void start0(){
        findViewById(R.id.root).setBackground(this.getResources().getDrawable(R.drawable.vip_loading));
        anim = new FadeInAnimator();
        anim.prepare(findViewById(R.id.root));
        anim.setDuration(200);
        anim.animate();
        anim.addAnimatorListener(new Animator.AnimatorListener() {
          
          @Override
          public void onAnimationStart(Animator animation) {
            
          }
          
          @Override
          public void onAnimationEnd(Animator animation) {
           // Scheduled with no delay, so the guide page opens right after the fade ends.
           timer = new Timer();
            TimerTask task = new TimerTask() {
              
              @Override
              public void run() {
                startActivity(GuidActivity.class);
                finish();
              }
            };
            timer.schedule(task, 0);
          }
          
          @Override
          public void onAnimationCancel(Animator animation) {
            
          }
          
          @Override
          public void onAnimationRepeat(Animator animation) {
            
          }
        });
	}
	
	/**
	 * Fades in the default background over delayTime and opens the main page delayTime after the
	 * fade ends, e.g. 3000 + 3000 = 6000 ms for type 0.
	 */
	private void start1(){
		findViewById(R.id.root).setBackground(this.getResources().getDrawable(R.drawable.vip_loading));
		anim = new FadeInAnimator();
		anim.prepare(findViewById(R.id.root));
		anim.setDuration(delayTime);
		anim.animate();
		anim.addAnimatorListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
			 timer = new Timer();
				TimerTask task = new TimerTask() {
					
					@Override
					public void run() {
						gotoMainPage();
					}
				};
				// Unlike start0, this path does not finish the loading activity after opening the
				// main page.
				timer.schedule(task, delayTime);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
		});
	}
	

	/**
	 * Step length per splash type: 0 gives 3000 ms; 1 gives 3000 ms without an advert and 1500 ms
	 * with one; 2 gives 2000 ms without and 1000 ms with; any other type leaves the value
	 * unchanged.
	 */
	private void calculateTime(int type, String advertImgUrl) {
		if(type==0){
			delayTime=3000;
		}else if(type==1){
			if(TextUtils.isEmpty(advertImgUrl)){
				delayTime=3000;
			}else{
				delayTime=1500;
			}
		}else if(type==2){
			if(TextUtils.isEmpty(advertImgUrl))
				delayTime=2000;
			else
				delayTime=1000;
		}
	}
	/**
	 * Final step of every handler path; removing it from mHandler cancels a pending move to the
	 * main page.
	 */
	private Runnable mRunnable=new Runnable() {
		
		@Override
		public void run() {
			gotoMainPage();
		}
	};
	private Runnable mRunnable2=new Runnable() {
		
		@Override
		public void run() {
			Message msg=new Message();
			msg.what=2;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Moves splash type 2 from image two to the advert step through message 3.
	 */
	private Runnable mRunnable3=new Runnable() {
		
		@Override
		public void run() {
			Message msg=new Message();
			msg.what=3;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * The skip button opens the main page at once and cancels the pending delayed one. Tapping the
	 * advert opens its page only when the saved config has an advert URL; without a URL the tap
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if(R.id.tv_skip==id){
			gotoMainPage();
			mHandler.removeCallbacks(mRunnable);
		}else if(R.id.iv_img3==id){
			Intent intent=new Intent(this, LoadAdvAtivity.class);
			if(splashLocal!=null && splashLocal.getAdvertUrl()!=null){
				intent.putExtra("url", splashLocal.getAdvertUrl());
				startActivity(intent);
				if(mHandler!=null){
					// Removing both pending callbacks keeps the main page from opening behind the
					// advert page after this activity finishes.
					mHandler.removeCallbacks(mRunnable);
					mHandler.removeCallbacks(mRunnable3);
				}
				
				finish();
			}
		}
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no LoginGuideEvent reaches this activity
		// after it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	
}
