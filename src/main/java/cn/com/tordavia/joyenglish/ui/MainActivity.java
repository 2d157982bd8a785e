/*
 * Runs the app's main screen: three bottom tabs whose fragment classes and selected icons depend
 * on the logged-in user's role and sex, plus one-time guide overlays, badge dots and a VIP welcome
 * banner. The guides, badges and banner all read per-user preference flags. onCreate stops at a
 * blocking exit dialog if the evaluation engine failed to start. Otherwise it builds all of this,
 * may start a parent lookup or a config fetch in the background, and registers on EventBus. The
 * onEventMainThread handlers then re-read the same flags to refresh badges and tab icons. Tab
 * clicks and the first page load go through switchTab, while changeFocus records which tab icon
 * was last painted so ChangeSexEvent can repaint it. Task results come back through the
 * TaskProcessListener callbacks, where a config result decides the banner.
 */
package cn.com.tordavia.joyenglish.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.AppManager;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ParentEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.event.BindParentEvent;
import cn.com.tordavia.joyenglish.event.ChangeSexEvent;
import cn.com.tordavia.joyenglish.event.MessageTeacherAccountUpdateNewButtonEvent;
import cn.com.tordavia.joyenglish.event.MessageUpdateNewButtonEvent;
import cn.com.tordavia.joyenglish.event.MoreButtonRedEvent;
import cn.com.tordavia.joyenglish.jpush.JPushHelper;
import cn.com.tordavia.joyenglish.net.LoginApi;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.ui.dialog.NoMobileDialog;
import cn.com.tordavia.joyenglish.ui.fragment.main.MainHomepageFragment;
import cn.com.tordavia.joyenglish.ui.fragment.main.MainMoreFragment;
import cn.com.tordavia.joyenglish.ui.fragment.main.MainParentsFragment;
import cn.com.tordavia.joyenglish.ui.fragment.main.MainStudyFragment;
import cn.com.tordavia.joyenglish.ui.vip.UpGradeToVIPActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.ConfigGuidEntity;
import cn.com.tordavia.joyenglish.ui.vip.task.GetConfigTask;
import cn.com.tordavia.joyenglish.utils.DoubleClickExitHelper;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 */
public class MainActivity extends MultiFragsActivity implements TaskProcessListener
{


	/**
	 * One context per bottom tab: index 0 is the home or parents page, 1 is study, 2 is more. The
	 * index is also the tag set on each tab view, which onClick reads back as the position.
	 */
	private MainPagerTabContext[] mTabContexts;
	private View mContentView;
	/**
	 * Position of the last tab chosen by a click; it is written only in onClick.
	 */
	private int mTabpostion;

	/**
	 * Badge dot driven by the per-user "classs_new" flag and the user's class ids.
	 */
	private ImageView iv_more_red;
	/**
	 * Badge dot driven by the stored new-version value, refreshed by checkNewVersion.
	 */
	private ImageView iv_more_red_update;
	/**
	 * Badge dot driven by the "parent_is_bind" flag and the login user's parent list.
	 */
	private ImageView iv_more_red_bindparent;
	/** 学生首页引导*/
	private View iv_guide;
	/** 课本引导*/
	private View iv_guide1;
	/** 教师首页引导*/
	private View iv_teacher_guide;
	
	/**
	 * Created lazily on the first key press in onKeyDown.
	 */
	private DoubleClickExitHelper mExitHelper;
	
	/**
	 * True only when the parent lookup found no parents and either unreadMore is empty or the
	 * stored wxId differs from the current user. Clicking tab 2 while it is true stores the
	 * current wxId and unreadMore "1". On a later launch those values match, so the flag stays
	 * false.
	 */
	private  boolean isFrist = false;

	/**
	 * Preference snapshots read in onCreate before the parent task starts, so taskSuccess compares
	 * against the values present at launch.
	 */
	private String wxId;
	private String unreadMore;
	/**
	 * Set in taskSuccess to the current user's wxId as text, and stored by onClick when tab 2 is
	 * chosen.
	 */
	private String currWxId;
	
	private View rl_vip_welcome;
	/**
	 * Written only in onSuccess; the banner check in onCreate uses a local variable of the same
	 * name instead.
	 */
	private boolean isWelcome;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registration pairs with the unregister in onDestroy. The handlers touch views that are
		// looked up further down in onCreate.
		EventBus.getDefault().register(this);
		// If the evaluation engine did not start, exit is the only choice offered and none of the
		// setup below runs.
		if (!EvalHelper.getInstance().isInitSuccess()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("初始化失败")
                    .setMessage("评测启动失败，按退出后系统会自动关闭，请重新打开!")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout failures are swallowed so that AppExit is still reached when
                            // the button is pressed.
                            try {
                                new LoginApi().logout(MainActivity.this);
                            } catch (Exception e) {
                                // ignore
                            }
                            AppManager.getAppManager().AppExit(MainActivity.this);
                        }
                    });
            alert.create().show();
        } else {
            //创建用户配置表
            createUserConfig();

            // JPush is resumed only on the successful-start path.
            JPushHelper.resumePush();

            //启动后判断是否绑定手机
            if (mApp.getLoginUserEntity().getAccountType() == 1) {
                // Only accounts of type 1 are checked, after a 100 ms delay on the Timer's own
                // thread. Storing "notremind" as "1" suppresses the check for good.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        String isRemind = SpfUtils.getString(mContext, "notremind");
                        if (!"1".equals(isRemind)) {
                            //检查手机
                            checkMobile();
                        }
                    }
                }, 100);
            }
            wxId = SpfUtils.getPreference(this, "wxId");
            unreadMore = SpfUtils.getPreference(this, "unreadMore");
            if (mApp.getLoginUserEntity().isStudent()) {
                // Only students look up their parents; teachers and parents never set isFrist.
                new IsBingParentsTask(this).execute();
            }

            iv_more_red = (ImageView) findViewById(R.id.iv_more_red);
            // The flag is scoped per user by the wxId argument. The badge is hidden when the flag
            // is "1"; otherwise it shows only for a non-empty class id array. For example, with
            // the flag unset, a class id array of length 2 gives VISIBLE, while null or length 0
            // gives GONE.
            String class_new = SpfUtils.getString(mContext, "classs_new", mApp.getLoginUserEntity().getWxId() + "");
            if ("1".equals(class_new)) {
                iv_more_red.setVisibility(View.GONE);
            } else {
                if (mApp.getLoginUserEntity().getClassId() == null) {
                    iv_more_red.setVisibility(View.GONE);
                } else if (mApp.getLoginUserEntity().getClassId().length > 0) {
                    iv_more_red.setVisibility(View.VISIBLE);
                } else {
                    iv_more_red.setVisibility(View.GONE);
                }
            }

            iv_more_red_bindparent = (ImageView) findViewById(R.id.iv_more_red_bindparent);
            // Declared outside the try so the parent-list check below can reuse it. If the read
            // throws first, isBind stays null and is treated as not bound.
            String isBind = null;
            try {
                if (mApp.getLoginUserEntity().isStudent()) {
                    isBind = SpfUtils.getString(this, "parent_is_bind", AppContext.getLoginWxId() + "");
                    if (!"1".equals(isBind)) {
                        iv_more_red_bindparent.setVisibility(View.VISIBLE);
                    } else {
                        iv_more_red_bindparent.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {

            }
            if (mApp.getLoginUserEntity().isStudent()) {
                try {
                    // The login user's parent list overrides the preference: any parent hides the
                    // badge even when the flag is not "1". The badge falls back to the flag only
                    // when the list is null or empty.
                    List<ParentEntity> list = mApp.getLoginUserEntity().getParent();
                    if (list != null && list.size() > 0) {
                        iv_more_red_bindparent.setVisibility(View.GONE);
                    } else {
                        if (!"1".equals(isBind)) {
                            iv_more_red_bindparent.setVisibility(View.VISIBLE);
                        } else {
                            iv_more_red_bindparent.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {

                }
            }

            iv_guide = findViewById(R.id.iv_guide);
            iv_guide1 = findViewById(R.id.iv_guide1);
            iv_teacher_guide = findViewById(R.id.iv_teacher_guide);
            if (mApp.getLoginUserEntity().isStudent()) {
                // Student guide shown once per user: while "guide_main_0" is not "1", the overlay
                // stays up. A tap stores "1", drops the listener and hides it.
                String guide_main_0 = SpfUtils.getString(this, "guide_main_0", mApp.getLoginUserEntity().getWxId() + "");
                if ("1".equals(guide_main_0)) {
                    iv_guide.setVisibility(View.GONE);
                    iv_guide.setOnClickListener(null);
                } else {
                    // The background depends on class membership. A student with at least one
                    // class id sees the study guide image; one with no class ids sees the
                    // main-page guide image.
                    if (mApp.getLoginUserEntity().getClassId() != null && mApp.getLoginUserEntity().getClassId().length > 0) {
                        iv_guide.setBackground(getResources().getDrawable(R.drawable.vip_guide_study));
                        iv_guide.setVisibility(View.VISIBLE);
                        iv_guide.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SpfUtils.saveString(MainActivity.this, "guide_main_0", "1", mApp.getLoginUserEntity().getWxId() + "");
                                iv_guide.setOnClickListener(null);
                                iv_guide.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        iv_guide.setVisibility(View.VISIBLE);
                        iv_guide.setBackground(getResources().getDrawable(R.drawable.vip_guide_student_main));
                        iv_guide.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SpfUtils.saveString(MainActivity.this, "guide_main_0", "1", mApp.getLoginUserEntity().getWxId() + "");
                                iv_guide.setOnClickListener(null);
                                iv_guide.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            } else if (mApp.getLoginUserEntity().isTeacher()) {
                // Teachers use their own key, so a teacher's guide state is tracked separately
                // from the student keys for the same wxId.
                String guide_main_0 = SpfUtils.getString(this, "guide_main_teacher_0", mApp.getLoginUserEntity().getWxId() + "");
                if ("1".equals(guide_main_0)) {
                    iv_teacher_guide.setVisibility(View.GONE);
                    iv_teacher_guide.setOnClickListener(null);
                } else {
                    iv_teacher_guide.setVisibility(View.VISIBLE);
                    iv_teacher_guide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SpfUtils.saveString(MainActivity.this, "guide_main_teacher_0", "1", mApp.getLoginUserEntity().getWxId() + "");
                            iv_teacher_guide.setOnClickListener(null);
                            iv_teacher_guide.setVisibility(View.GONE);
                        }
                    });
                }
            }

            String guide_main_1 = SpfUtils.getString(this, "guide_main_1", mApp.getLoginUserEntity().getWxId() + "");
            if (!"1".equals(guide_main_1)) {
                // The book guide only gets its dismiss listener here; it is made visible from
                // onClick when the study tab is picked while "guide_main_1" is still unset.
                iv_guide1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpfUtils.saveString(MainActivity.this, "guide_main_1", "1", mApp.getLoginUserEntity().getWxId() + "");
                        iv_guide1.setVisibility(View.GONE);
                    }
                });
            }


            iv_more_red_update = (ImageView) findViewById(R.id.iv_more_red_update);
            // iv_more_red_update must be looked up first, because checkNewVersion sets its
            // visibility.
            checkNewVersion();

            rl_vip_welcome = findViewById(R.id.rl_vip_welcome);
            TextView tv_vip_welcome = (TextView)findViewById(R.id.tv_vip_welcome);
            ImageView iv_exit = (ImageView)findViewById(R.id.iv_exit);
            iv_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal stores "10" using the user's wxId as key and "vip_welcome" as
                    // scope. The read below uses the same argument order, so it finds the value.
                    SpfUtils.saveString(MainActivity.this, AppContext.getLoginWxId() + "", "10", "vip_welcome");
                    rl_vip_welcome.setVisibility(View.GONE);
                }
            });
            tv_vip_welcome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Following the banner opens the upgrade screen and also records the banner as
                    // dismissed.
                    startActivity(new Intent(MainActivity.this,UpGradeToVIPActivity.class));
                    rl_vip_welcome.setVisibility(View.GONE);
                    SpfUtils.saveString(MainActivity.this, AppContext.getLoginWxId() + "", "10", "vip_welcome");
                }
            });

            // Students only. "10" means already dismissed. Otherwise the cached VIP config
            // decides: vip flag 1 shows the banner only if its welcome flag is set, flag 2 hides
            // it, and any other value leaves the layout's default. With no cached config,
            // GetConfigTask is started and the decision moves to onSuccess.
            if (mApp.isStudent()) {
                String vip_welcome = SpfUtils.getString(this, AppContext.getLoginWxId() + "", "vip_welcome");
                if ("10".equals(vip_welcome)) {
                    rl_vip_welcome.setVisibility(View.GONE);
                } else if (AppContext.getInstance().getVipConfig() != null) {
                    boolean isWelcome = AppContext.getInstance().getVipConfig().isVipWelcomeFlag();
                    if (ConfigHelper.getVipFlag() == 1) {
                        if (isWelcome) {
                            rl_vip_welcome.setVisibility(View.VISIBLE);
                            // An empty click listener makes the banner clickable, so taps on it
                            // are consumed instead of reaching the views underneath.
                            rl_vip_welcome.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        } else {
                            rl_vip_welcome.setVisibility(View.GONE);
                        }
                    } else if (ConfigHelper.getVipFlag() == 2) {
                        rl_vip_welcome.setVisibility(View.GONE);
                    }
                }else {
                    new GetConfigTask(this, this).execute();
                }
            } else {
                rl_vip_welcome.setVisibility(View.GONE);
            }
        }
	
	}
	
	
	@Override
    protected boolean needDefaultMenu() {
        return false;
    }

    private void checkMobile() {
    	// TextUtils.isEmpty also treats null as empty, so a user with no mobile at all is sent to
    	// NoMobileDialog.
    	if(TextUtils.isEmpty(mApp.getLoginUserEntity().getMobile()))
    	{
    		Intent intent = new Intent(mContext, NoMobileDialog.class);
    		mContext.startActivity(intent);
    	}
    }

    private void createUserConfig(){
        // Only creates a config row when none exists; an existing row is kept as is, and a new one
        // carries only the login code.
        UserConfigBean uconfig = UserDbUtils.getUserConfig(super.getDbHelper().getUserConfigDao());
        if (uconfig == null) {
            uconfig = new UserConfigBean();
            uconfig.setLoginCode(mApp.getLoginCode());
            //创建用户配置记录
            UserDbUtils.createUserConfig(super.getDbHelper(), uconfig);
        }
    }

	@Override
	public void onClick(View v)
	{
		// The tag is the Integer index set in createPagerContext, so only the tab views registered
		// there may route clicks here.
		int positong = (Integer) v.getTag();
		// Tab 2 is the more tab. While isFrist is set, opening it records that this user has seen
		// it, which keeps isFrist false on the next launch.
		if(positong==2){		//更多
			if(isFrist){
				SpfUtils.keepPreference(mContext, "wxId", currWxId);
				SpfUtils.saveString(mContext, "unreadMore", "1");
			}
		}else if(positong==1){//练习
			if(mApp.getLoginUserEntity().isStudent()){
				String guide_main_1 = SpfUtils.getString(this, "guide_main_1", mApp.getLoginUserEntity().getWxId()+"");
				if("1".equals(guide_main_1)){
					
				}else {
					iv_guide.setVisibility(View.GONE);
					if (mApp.getLoginUserEntity().isStudent()) {
						iv_guide1.setVisibility(View.VISIBLE);
						iv_guide1.setBackground(getResources().getDrawable(R.drawable.ic_guide_books_student));
					} else if (mApp.getLoginUserEntity().isTeacher()) {
						iv_guide1.setVisibility(View.VISIBLE);
						iv_guide1.setBackground(getResources().getDrawable(R.drawable.ic_guide_books));
					}
				}
			}else if(mApp.getLoginUserEntity().isTeacher()){
				String guide_main_1 = SpfUtils.getString(this, "guide_main_1", mApp.getLoginUserEntity().getWxId()+"");
				if("1".equals(guide_main_1)){
					
				}else {
					// For teachers, the teacher home guide is the one hidden before the book guide
					// appears.
					iv_teacher_guide.setVisibility(View.GONE);
					if (mApp.getLoginUserEntity().isStudent()) {
						iv_guide1.setVisibility(View.VISIBLE);
						iv_guide1.setBackgroundResource(R.drawable.ic_guide_books_student);
					} else if (mApp.getLoginUserEntity().isTeacher()) {
						iv_guide1.setVisibility(View.VISIBLE);
						iv_guide1.setBackgroundResource(R.drawable.ic_guide_books);
					}
				}
				
			}
		}
		// The position is stored before switching so mTabpostion already holds the new tab while
		// switchTab runs.
		mTabpostion = positong;
		switchTab(positong);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (mExitHelper == null)
		{
			mExitHelper = new DoubleClickExitHelper(this);
		}

		// Returns true when the helper consumed the key; otherwise default key handling applies.
		return mExitHelper.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void createPagerContext(View view)
	{
		mContentView = view;
		// Exactly three contexts, matching getFragmentCount and the three tab ids bound below.
		mTabContexts = new MainPagerTabContext[3];

		//判断是用户身份
		if (mApp.getLoginUserEntity().isParents())
		{
            // Parents get the parents fragment, and its selected icon follows the current baby's
            // sex. Every other role gets the homepage fragment with icons by its own sex. Sex 2
            // picks the girl icon set.
            if(AppContext.getCurrentBaby().getSex() == 2){
                mTabContexts[0] = new MainPagerTabContext(MainParentsFragment.class, R.id.main_tab_lebar, R.string.message,
                        R.drawable.main_bottom_girl_1_p, R.drawable.main_bottom_1);
            }else{
                mTabContexts[0] = new MainPagerTabContext(MainParentsFragment.class, R.id.main_tab_lebar, R.string.message,
                        R.drawable.main_bottom_1_p, R.drawable.main_bottom_1);
            }
		}
		else
		{
            if(mApp.getLoginUserEntity().getSex() == 2){
                mTabContexts[0] = new MainPagerTabContext(MainHomepageFragment.class, R.id.main_tab_lebar, R.string.message,
                        R.drawable.main_bottom_girl_1_p, R.drawable.main_bottom_1);
            }else{
                mTabContexts[0] = new MainPagerTabContext(MainHomepageFragment.class, R.id.main_tab_lebar, R.string.message,
                        R.drawable.main_bottom_1_p, R.drawable.main_bottom_1);
            }
		}

		//练习
        if(mApp.getLoginUserEntity().getSex() == 2){
            mTabContexts[1] = new MainPagerTabContext(MainStudyFragment.class, R.id.main_tab_study, R.string.study,
                    R.drawable.main_bottom_girl_2_p, R.drawable.main_bottom_2);
        }else{
            mTabContexts[1] = new MainPagerTabContext(MainStudyFragment.class, R.id.main_tab_study, R.string.study, R.drawable.main_bottom_2_p,
                    R.drawable.main_bottom_2);
        }

		//更多
        if(mApp.getLoginUserEntity().getSex() == 2){
            mTabContexts[2] = new MainPagerTabContext(MainMoreFragment.class, R.id.main_tab_more, R.string.more,
                    R.drawable.main_bottom_girl_3_p, R.drawable.main_bottom_3);
        }else{
            mTabContexts[2] = new MainPagerTabContext(MainMoreFragment.class, R.id.main_tab_more, R.string.more, R.drawable.main_bottom_3_p,
                    R.drawable.main_bottom_3);
        }

		// Each tab's tag is its index, which ties click positions to array slots. Each tab layout
		// must contain item_main_tab_img for changeFocus to work.
		for (int i = 0; i < mTabContexts.length; i++)
		{
			MainPagerTabContext tabContext = mTabContexts[i];
			tabContext.mTab = (LinearLayout) view.findViewById(tabContext.mResTabId);
			tabContext.mTab.setTag(i);
			tabContext.mTab.setOnClickListener(this);
			tabContext.mTabImg = (ImageView) tabContext.mTab.findViewById(R.id.item_main_tab_img);
		}
	}

	@Override
	protected BaseFragment createFragmentInstance(int position) throws Exception
	{
		// Builds the fragment by reflection, so each fragment class needs an accessible
		// no-argument constructor. Failures propagate as the declared Exception.
		return (BaseFragment) mTabContexts[position].mClsFragment.newInstance();
	}

	@Override
	protected int getFragmentCount()
	{
		// Kept equal to the length of mTabContexts; a larger value would index past the array in
		// createFragmentInstance.
		return 3;
	}

	/**
	 * Defaults point at tab 2 unfocused until changeFocus first runs; the ChangeSexEvent handler
	 * repaints this tab.
	 */
	private int mIndex = 2;
	private boolean mIsFocus = false;

	@Override
	protected void changeFocus(int index, boolean isFocus)
	{
		// Stored so the ChangeSexEvent handler can repaint the same tab with its new icon set.
		mIndex = index;
		mIsFocus = isFocus;
		mTabContexts[index].mTabImg.setImageResource(isFocus ? mTabContexts[index].mResTabImageOver : mTabContexts[index].mResTabImageNor);
	}

	@Override
	protected void initContentView(View contentView)
	{
		init(contentView);
	}

	@Override
	protected void loadFirstPageData()
	{
		// After the base class loads, the first tab (index 0) is selected by default.
		super.loadFirstPageData();
		// 默认进入首页
		switchTab(0);
	}

	/**
	 * 主界面底部tab信息
	 */
	class MainPagerTabContext
	{

		/**
		 * Fragment class created by reflection in createFragmentInstance.
		 */
		private final Class mClsFragment;
		private final int mResTabName;
		private final int mResTabId;
		/**
		 * 选中状态tab图标
		 */
		private int mResTabImageOver;

        /**
		 * 常规状态tab图标
		 */
		private final int mResTabImageNor;

		/**
		 * Filled in createPagerContext, not by the constructor, so they are null until that runs.
		 */
		private LinearLayout mTab;
		private ImageView mTabImg;

		public MainPagerTabContext(Class clsFragment, int resId, int resTabName, int resTabImageOver, int resTabImageNor)
		{
			mClsFragment = clsFragment;
			mResTabId = resId;
			mResTabName = resTabName;
			mResTabImageOver = resTabImageOver;
			mResTabImageNor = resTabImageNor;
		}
	}

	/**
	 * Unless the per-user "classs_new" flag is "1", this handler makes the badge visible whether
	 * the class id array is null, empty or filled.
	 */
	public void onEventMainThread(MessageUpdateNewButtonEvent event) {
		String class_new = SpfUtils.getString(mContext, "classs_new", mApp.getLoginUserEntity().getWxId() + "");
		if ("1".equals(class_new)) {
			iv_more_red.setVisibility(View.GONE);
		} else {
			if (mApp.getLoginUserEntity().getClassId() == null) {
				iv_more_red.setVisibility(View.VISIBLE);
			} else if (mApp.getLoginUserEntity().getClassId() != null && mApp.getLoginUserEntity().getClassId().length >= 0) {
				iv_more_red.setVisibility(View.VISIBLE);
			} else {
				iv_more_red.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Same badge rule as the handler above, applied for the teacher account event.
	 */
	public void onEventMainThread(MessageTeacherAccountUpdateNewButtonEvent event) {
		String class_new = SpfUtils.getString(mContext, "classs_new", mApp.getLoginUserEntity().getWxId() + "");
		if ("1".equals(class_new)) {
			iv_more_red.setVisibility(View.GONE);
		} else {
			if (mApp.getLoginUserEntity().getClassId() == null) {
				iv_more_red.setVisibility(View.VISIBLE);
			} else if (mApp.getLoginUserEntity().getClassId() != null && mApp.getLoginUserEntity().getClassId().length >= 0) {
				iv_more_red.setVisibility(View.VISIBLE);
			} else {
				iv_more_red.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Reads only the "parent_is_bind" preference; the login user's parent list is not consulted
	 * here.
	 */
	public void onEventMainThread(BindParentEvent event) {
		String isBind = null;
		try {
			isBind = SpfUtils.getString(this, "parent_is_bind", AppContext.getLoginWxId() + "");
			if (!"1".equals(isBind)) {
				iv_more_red_bindparent.setVisibility(View.VISIBLE);
			} else {
				iv_more_red_bindparent.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

	}	
	
	
	private void checkNewVersion()
	{
		// Nothing changes when no new version is stored, so the badge keeps its current
		// visibility.
		String newVersion =  SpfUtils.getString(mContext,"has_new_version");
		if(!TextUtils.isEmpty(newVersion))
		{
			// Dismissal is scoped per version and per user. For version "2.1" and wxId 15 the
			// scope is "2.1_15", so a newer version brings the badge back.
			String isUpdate = SpfUtils.getString(mContext,
					"mainactivity_more_red_button", newVersion+"_"+AppContext.getLoginWxId());
			if("1".equals(isUpdate))
			{
				iv_more_red_update.setVisibility(View.GONE);
			}
			else
			{
				iv_more_red_update.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onEventMainThread(MoreButtonRedEvent event) {
		// Re-runs the version check so the badge follows the latest stored dismissal.
		checkNewVersion();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops event handlers from touching this activity's views after
        // destruction.
        EventBus.getDefault().unregister(this);
    }

	/**
	 * Fetches the student's parents from the server on a background task, then decides isFrist and
	 * copies it onto the login user entity.
	 */
	class IsBingParentsTask extends BusinessTask {
		protected IsBingParentsTask(cn.com.tordavia.joyenglish.ui.base.BaseActivity context) {
			super(context);
		}
		private UserApi userApi = new UserApi();
		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			ApiListEntity<UserEntity> parents = userApi.findMyParent(mContext);
			return new SuccessfulTaskResult<ArrayList<UserEntity>>(parents.getDataList());
		}

		@Override
		protected void taskSuccess(TaskResult result) throws AppException
		{
			super.taskSuccess(result);
			// For example, no parents and empty unreadMore gives true. No parents, unreadMore "1"
			// and stored wxId "15" equal to currWxId "15" gives false.
			ArrayList<UserEntity> parents = (ArrayList<UserEntity>) (result.getResult());
				if (parents.size() > 0 ) {
					isFrist = false;
				} else {
					currWxId = String.valueOf(mApp.getLoginUserEntity().getWxId());
					if (StringUtils.isEmpty(unreadMore) || !currWxId.equals(wxId)) {
						isFrist = true;
					} else {
						isFrist = false;
					}
				}
			// Copied onto the login user so other screens can read the same first-visit flag.
			mApp.getLoginUserEntity().setFristFlag(isFrist);
		}

		@Override
		protected void taskFailed(TaskResult result) throws AppException {
			// On failure isFrist keeps its previous value, false unless a prior success set it.
			super.taskFailed(result);
		}
	}

	public void onEventMainThread(ChangeSexEvent event){
        // Only the selected icons depend on sex; the normal icons are shared, so they are left
        // alone.
        for(int i = 0; i<mTabContexts.length; i++){
            switch (i){
                case 0:
                    if(mApp.getLoginUserEntity().getSex() == 2){
                        mTabContexts[0].mResTabImageOver = R.drawable.main_bottom_girl_1_p;
                    }else{
                        mTabContexts[0].mResTabImageOver = R.drawable.main_bottom_1_p;
                    }
                    break;
                case 1:
                    if(mApp.getLoginUserEntity().getSex() == 2){
                        mTabContexts[1].mResTabImageOver = R.drawable.main_bottom_girl_2_p;
                    }else{
                        mTabContexts[1].mResTabImageOver = R.drawable.main_bottom_2_p;
                    }
                    break;
                case 2:
                    if(mApp.getLoginUserEntity().getSex() == 2){
                        mTabContexts[2].mResTabImageOver = R.drawable.main_bottom_girl_3_p;
                    }else{
                        mTabContexts[2].mResTabImageOver = R.drawable.main_bottom_3_p;
                    }
                    break;

            }
        }

        // Only the tab last passed to changeFocus is redrawn. The other tabs show their new icon
        // the next time they gain focus.
        mTabContexts[mIndex].mTabImg.setImageResource(
                mIsFocus ? mTabContexts[mIndex].mResTabImageOver : mTabContexts[mIndex].mResTabImageNor
        );
    }


	/**
	 * Runs the login API's background check on the task's worker and reports through the given
	 * listener with a null result.
	 */
	class MainTask extends BusinessTask {
		protected MainTask(BaseActivity context, TaskProcessListener processListener) {
			super(context, processListener);
		}

		private LoginApi loginApi = new LoginApi();
		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			loginApi.checkBackGround(MainActivity.this);
			return new SuccessfulTaskResult<Object>(null);
		}
	}


	@Override
	public void onComplete(Object... params) throws AppException {
		super.showContent();
		closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		super.showContent();
		closeLoadingProgress();
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		super.showContent();
		closeLoadingProgress();

		// Expects params[0] to hold the result entity and params[1] to be an Object[] whose first
		// element is a type string. Type "1" is handled as the VIP guide config.
		if (params != null) {
			Object[] otherParams = (Object[]) params[1];
			String typeParam = (String) otherParams[0];
			if ("1".equals(typeParam)) {
				ConfigGuidEntity entity = (ConfigGuidEntity) params[0];
				// The fetched config is cached app-wide, so later launches skip GetConfigTask and
				// decide in onCreate.
				AppContext.getInstance().setVipConfig(entity);

				if (AppContext.getInstance().getVipConfig() != null) {
					// Same vip flag rule as onCreate: flag 1 shows the banner only with the
					// welcome flag, flag 2 hides it, and other values leave it as is.
					isWelcome = AppContext.getInstance().getVipConfig().isVipWelcomeFlag();
					if (ConfigHelper.getVipFlag() == 1) {
						if (isWelcome) {
							rl_vip_welcome.setVisibility(View.VISIBLE);
							rl_vip_welcome.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							});
						} else {
							rl_vip_welcome.setVisibility(View.GONE);
						}
					} else if (ConfigHelper.getVipFlag() == 2) {
						rl_vip_welcome.setVisibility(View.GONE);
					}
				} else {
					// If the config is still null after being stored, the welcome banner stays
					// hidden.
					rl_vip_welcome.setVisibility(View.GONE);
				}
			}
		}
	}
}
