/*
 * Hosts a two-page pager built on the multi-fragment base activity: a certificate page at position
 * 0 and a card page at position 1, each created reflectively and given a "dataType" of 1 or 2. The
 * top-right text button toggles edit mode for the current page. It posts ManageEvent for page 0 or
 * Manage2Event for page 1, with 1 to enter edit mode and 2 to leave it, swaps its own label and
 * icon, and locks paging while editing. The activity is registered with EventBus between onCreate
 * and onDestroy, and it handles back and count events on the main thread to update the button and
 * the mode flags. An intent extra "cd" equal to 2 makes the second page open first.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.event.Manage2Event;
import cn.com.tordavia.joyenglish.event.ManageBack2Event;
import cn.com.tordavia.joyenglish.event.ManageBackEvent;
import cn.com.tordavia.joyenglish.event.ManageEvent;
import cn.com.tordavia.joyenglish.event.MyCDManageNumEvent;
import cn.com.tordavia.joyenglish.event.MyCertificateManageNumEvent;
import cn.com.tordavia.joyenglish.ui.MultiFrags2Activity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;

import de.greenrobot.event.EventBus;

/***
 * 我的成长路径Activity
 * 
 */
public class MyGrowthPathActivity  extends MultiFrags2Activity implements TaskProcessListener{

	/**
	 * Number of pages; createPagerContext fills exactly this many entries in mTabContexts, and
	 * getFragmentCount reports it to the base class.
	 */
	private static final int TAB_COUNT = 2;
	private TextView tvRightTitle;
	private View llBottom;
	private TextView tvAll,tvDelete;
	private MyPagerTabContext[] mTabContexts;
	/**
	 * True while page 0 is in normal mode and the button offers to manage it; false while that
	 * page is editing.
	 */
	private boolean isManage1 = true;
	/**
	 * Same meaning as isManage1, but for page 1.
	 */
	private boolean isManage2 = true;
	/**
	 * Index of the visible page, set in onPageSelected; 0 picks the ManageEvent family, 1 the
	 * Manage2Event family.
	 */
	private int mPostion = 0;
	/**
	 * While true, onPageSelected keeps paging locked and skips switchTab.
	 */
	private boolean isEdit = false;
	/**
	 * Icon drawn left of the manage label; it is removed on entering edit mode and restored on
	 * leaving it.
	 */
	private Drawable drawable = null;
	
	private static final String NODATA = "你还没有证书，快去个人名片生成证书吧~";
	private static final String NOTVIP1 = "你还不是VIP，无法拥有证书哦";
	private static final String NOTVIP2 = "你还不是VIP，没有留声卡哦";
	private TextView tv_nodata;
	/**
	 * Holds the "cd" extra; only the value 2 selects the second page at start.
	 */
	private int secondPage = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_growth_path);
		// Registration comes before any event can be posted to this activity, and it is undone in
		// onDestroy.
		EventBus.getDefault().register(this);
		onNewIntent(super.getIntent());
		// Must be loaded before initRightMenu, which sets its bounds and attaches it to the
		// button.
		drawable = getResources().getDrawable(R.drawable.vip_manage_icon);
		initRightMenu();
		initView();
	}
	
	private void initView(){
		llBottom = findViewById(R.id.ll_bottom);
		llBottom.setOnClickListener(this);
		tvAll = (TextView) findViewById(R.id.tv_all);
		tvAll.setOnClickListener(this);
		tvDelete = (TextView) findViewById(R.id.tv_delete);
		tvDelete.setOnClickListener(this);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
	}
	
	/**
	 * 初始化右上角菜单
	 */
	private void initRightMenu() {
		tvRightTitle = (TextView) findViewById(R.id.useful_text);
		// 设置名称
		tvRightTitle.setText(getResources().getString(R.string.vip_my_growth_path_manage));
		tvRightTitle.setBackground(getResources().getDrawable(R.drawable.shape_vip_user_certificate_button));
		tvRightTitle.setTextColor(getResources().getColor(R.color.white));
		tvRightTitle.setPadding((int) getResources().getDimension(R.dimen.interval_tiny), (int) getResources().getDimension(R.dimen.interval_mini),
				(int) getResources().getDimension(R.dimen.interval_tiny), (int) getResources().getDimension(R.dimen.interval_mini)
				);
		tvRightTitle.setVisibility(View.VISIBLE);
		tvRightTitle.setOnClickListener(this);
		// setCompoundDrawables draws nothing without bounds, so the icon's minimum size is used as
		// its bounds.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvRightTitle.setCompoundDrawables(drawable, null, null, null);
		tvRightTitle.setCompoundDrawablePadding(10);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override  
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销订阅者
		EventBus.getDefault().unregister(this);
	}

	/***
	 * 功能：当点击发生后触发。
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch(id){
			case R.id.activity_header_back:
				finish();
				break;
			case R.id.useful_text:
				// Manage mode is handled only when the configured VIP flag is 1; each tap flips
				// the current page's flag. For example, on page 0 with isManage1 true, a tap shows
				// "取消", posts ManageEvent(1), sets isEdit and locks scrolling, and a second tap
				// reverses each step and posts ManageEvent(2).
				if(ConfigHelper.getVipFlag() == 1){
					// The user's Boolean VIP flag is null-checked before it is unboxed.
					if(AppContext.getInstance().getLoginUserEntity().getVipFlag()!=null && AppContext.getInstance().getLoginUserEntity().getVipFlag()){
						if (mPostion == 0) {
							if (isManage1) {
								tvRightTitle.setText("取消");
								tvRightTitle.setCompoundDrawables(null, null, null, null);
								isManage1 = false;
								EventBus.getDefault().post(new ManageEvent(1));
								isEdit = true;
								mMainContainer.setNoScroll(true);
							} else {
								tvRightTitle.setText("管理");
								tvRightTitle.setCompoundDrawables(drawable, null, null, null);
								isManage1 = true;
								EventBus.getDefault().post(new ManageEvent(2));
								isEdit = false;
								mMainContainer.setNoScroll(false);
							}
						} else if (mPostion == 1) {
							if (isManage2) {
								tvRightTitle.setText("取消");
								tvRightTitle.setCompoundDrawables(null, null, null, null);
								isManage2 = false;
								EventBus.getDefault().post(new Manage2Event(1));
								isEdit = true;
								mMainContainer.setNoScroll(true);
							} else {
								tvRightTitle.setText("管理");
								tvRightTitle.setCompoundDrawables(drawable, null, null, null);
								isManage2 = true;
								EventBus.getDefault().post(new Manage2Event(2));
								isEdit = false;
								mMainContainer.setNoScroll(false);
							}
						}
					}else{
						if (mPostion == 0) {
							if (isManage1) {
								tvRightTitle.setText("取消");
								tvRightTitle.setCompoundDrawables(null, null, null, null);
								isManage1 = false;
								EventBus.getDefault().post(new ManageEvent(1));
								isEdit = true;
								mMainContainer.setNoScroll(true);
							} else {
								tvRightTitle.setText("管理");
								tvRightTitle.setCompoundDrawables(drawable, null, null, null);
								isManage1 = true;
								EventBus.getDefault().post(new ManageEvent(2));
								isEdit = false;
								mMainContainer.setNoScroll(false);
							}
						} else if (mPostion == 1) {
							if (isManage2) {
								tvRightTitle.setText("取消");
								tvRightTitle.setCompoundDrawables(null, null, null, null);
								isManage2 = false;
								EventBus.getDefault().post(new Manage2Event(1));
								isEdit = true;
								mMainContainer.setNoScroll(true);
							} else {
								tvRightTitle.setText("管理");
								tvRightTitle.setCompoundDrawables(drawable, null, null, null);
								isManage2 = true;
								EventBus.getDefault().post(new Manage2Event(2));
								isEdit = false;
								mMainContainer.setNoScroll(false);
							}
						}
					}
				}else{
					ConfigHelper.getVipFlag().intValue();
				}
				break;
			case R.id.tv_all:
				
				break;
			case R.id.tv_delete:
				
				break;
			// Tab labels carry their page index as a tag, set in createPagerContext. Clicking one
			// resets both manage flags and isEdit before switching, so the new page starts in
			// normal mode.
			default:
				isManage1 = true;
				isManage2 = true;
				isEdit = false;
				//点击切换当前页面到相应的tab
				switchTab((Integer)v.getTag());
		}
	}
	
	
	@Override
	public void onPageSelected(int position) {
		try{
			// The newly selected page is forced back to normal mode by posting its leave-edit
			// event (2). The page is then synced with switchTab only if no edit is active;
			// otherwise paging stays locked.
			mPostion = position;
			if(mPostion == 0){
				tvRightTitle.setText("管理");
				tvRightTitle.setCompoundDrawables(drawable, null, null, null);
				isManage1 = true;
				EventBus.getDefault().post(new ManageEvent(2));
			}else{
				tvRightTitle.setText("管理");
				tvRightTitle.setCompoundDrawables(drawable, null, null, null);
				isManage2 = true;
				EventBus.getDefault().post(new Manage2Event(2));
			}
			if(!isEdit){
				mMainContainer.setNoScroll(false);
				switchTab(position);
			}else if(isEdit){
				mMainContainer.setNoScroll(true);
			}
		}catch(Exception e){}
	}
	
	@Override
	public void onComplete(Object... params) throws AppException {
		
	}
	
	@Override
	public void onFailed(Object... params) throws AppException {

	}
	@Override
	public void onSuccess(Object... params) throws AppException {
	}

	@Override
	protected void createPagerContext(View view) {
		// The type values 1 and 2 are handed to the fragments as "dataType" in putFragmentArg.
		mTabContexts = new MyPagerTabContext[TAB_COUNT];
		mTabContexts[0] = new MyPagerTabContext(MyCertificateFragment.class, 1);
		mTabContexts[1] = new MyPagerTabContext(MyCardFragment.class, 2);
		// 点击切换viewpager
        mTabContexts[0].mTabText = (TextView) view.findViewById(R.id.text_unfinished_pk);
        // The tag is the page index that onClick's default branch casts back to Integer.
        mTabContexts[0].mTabText.setTag(0);
        mTabContexts[0].mTabText.setOnClickListener(this);
        // 点击切换viewpager
        mTabContexts[1].mTabText = (TextView) view.findViewById(R.id.text_finished_pk);
        mTabContexts[1].mTabText.setTag(1);
        mTabContexts[1].mTabText.setOnClickListener(this);
	}
	
	@Override
	protected BaseFragment createFragmentInstance(int position)
			throws Exception {
		// newInstance needs a public no-argument constructor in each fragment class.
		return (BaseFragment) mTabContexts[position].mClsFragment.newInstance();
	}
	
	@Override
	protected int getFragmentCount() {
		return TAB_COUNT;
	}

	@Override
	protected void changeFocus(int index, boolean isFocus) {
		// The focused tab's label turns green and the other tab uses the normal text colour.
		mTabContexts[index].mTabText
				.setTextColor(isFocus ? super.getResources().getColor(R.color.green)
						: super.getResources().getColor(R.color.text_normal));
	}
	
	@Override
	protected void loadFirstPageData() {
		super.loadFirstPageData();
		try{
			// With no extras, getExtras() returns null and the call throws, so the catch falls
			// back to page 0.
			secondPage = super.getIntent().getExtras().getInt("cd");
		}catch(Exception e){
			secondPage = 0;
		}
		// For example, NotVIPDialog type 8 starts this activity with cd=2, so page 1 is shown.
		if(secondPage == 2){
			super.switchTab(1);
		}else{
			super.switchTab(0);
		}
	}
	
	@Override
	protected void putFragmentArg(int position, Bundle b) {
		super.putFragmentArg(position, b);
		// The int type is boxed when it is stored as a Serializable.
		b.putSerializable("dataType", mTabContexts[position].type);
	}

	@Override
	protected boolean needScrollAnimation() {
		return true;
	}
	

	@Override
	protected boolean needDefaultMenu() {
		return true;
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.vip_my_growth_path;
	}
	
	@Override
	protected void initContentView(View contentView) {
		super.init(contentView);
		// Routes the header back arrow to onClick, which finishes the activity.
		contentView.findViewById(R.id.activity_header_back).setOnClickListener(this);
	}
	
	
	/**
	 * Pairs a fragment class with its tab label and the dataType value passed to that fragment.
	 */
	class MyPagerTabContext {
        private final Class mClsFragment;
        private TextView mTabText;
        private final int type;

        public MyPagerTabContext(Class clsFragment, int type) {
            this.mClsFragment = clsFragment;
            this.type = type;
        }  
    }


	public void onEventMainThread(ManageBackEvent event) {
		// Toggles the current page's manage flag and posts the matching event, as the button does,
		// but leaves isEdit and the paging lock unchanged.
		if(mPostion == 0){
			if (isManage1) {
				tvRightTitle.setText("取消");
				isManage1 = false;
				EventBus.getDefault().post(new ManageEvent(1));
			} else {
				tvRightTitle.setText("管理");
				tvRightTitle.setCompoundDrawables(drawable, null, null, null);
				isManage1 = true;
				EventBus.getDefault().post(new ManageEvent(2));
			}
		}else if(mPostion == 1){
			if (isManage2) {
				tvRightTitle.setText("取消");
				isManage2 = false;
				EventBus.getDefault().post(new Manage2Event(1));
			} else {
				tvRightTitle.setText("管理");
				tvRightTitle.setCompoundDrawables(drawable, null, null, null);
				isManage2 = true;
				EventBus.getDefault().post(new Manage2Event(2));
			}
		}
	}
	
	public void onEventMainThread(MyCertificateManageNumEvent event) {
		// A count of 0 shows "取消"; otherwise, for example, 3 shows "管理 ( 3 )".
		if(event.getNum() == 0){
			tvRightTitle.setText("取消");
		}else{
			tvRightTitle.setText("管理 ( "+event.getNum()+" )");
		}
	}
	
	public void onEventMainThread(MyCDManageNumEvent event){
		if(event.getNum() == 0){
			tvRightTitle.setText("取消");
		}else{
			tvRightTitle.setText("管理 ( "+event.getNum()+" )");
		}
	}

	public void onEventMainThread(ManageBack2Event event) {
		// Resets both pages' flags to normal mode and unlocks paging, but the only event posted is
		// Manage2Event(2).
		tvRightTitle.setText("管理");
		tvRightTitle.setCompoundDrawables(drawable, null, null, null);
		isManage1 = true;
		isManage2 = true;
		EventBus.getDefault().post(new Manage2Event(2));
		mMainContainer.setNoScroll(false);
	}
	
}
