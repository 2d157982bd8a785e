/*
 * Shows PK statistics above two swipeable tabs that each host a PkCenterFragment. LoadPkStatsTask
 * loads the stats and reports back through the TaskProcessListener callbacks, where onSuccess
 * fills six counters. The load runs on create, on each new intent and on every PkUpdateEvent
 * posted to the EventBus. The activity registers with the bus in onCreate and unregisters in
 * onDestroy. The two tabs differ only in the dataType argument, 1 or 2, placed in each fragment's
 * bundle.
 */
package cn.com.tordavia.joyenglish.ui.pk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.pk.task.LoadPkStatsTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.PkStatsEntity;
import cn.com.tordavia.joyenglish.event.PkUpdateEvent;
import cn.com.tordavia.joyenglish.ui.MultiFragsActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.ui.fragment.PkCenterFragment;

import de.greenrobot.event.EventBus;

public class PkCenterActivity extends MultiFragsActivity implements TaskProcessListener {

	private static final int TAB_COUNT = 2;

	private BusinessTask statsTask;
	private int wxId;

	private TextView pkSumText;
	private TextView yingzhanSumText;
	private TextView winAvgText;
	private TextView pkWinText;
	private TextView pkLoseText;
	private TextView pkDrawText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_pk_center);
		EventBus.getDefault().register(this);
		// Sends the launch intent through the same path as later intents, so wxId is read and
		// stats load once at creation.
		onNewIntent(super.getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		wxId = intent.getExtras().getInt("wxId");
		reLoadStats();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.activity_header_back){
			finish();
		}
		else{
			// Any other click comes from a tab label, whose tag holds its index, 0 or 1, as set in
			// createPagerContext.
			switchTab((Integer) v.getTag());
		}
	}
	
	private void reLoadStats(){
		// A new load starts only when none is running, so a burst of update events during a
		// request adds no extra requests.
		if(statsTask == null || !statsTask.isRunning()){
			statsTask = new LoadPkStatsTask(this, this);
			statsTask.execute();
		}
	}
	
	public void onEventMainThread(PkUpdateEvent pkUpdateEvent){
		reLoadStats();
	}

	@Override
	protected void initContentView(View contentView) {
		pkSumText = (TextView) contentView.findViewById(R.id.text_pk_sum);
		yingzhanSumText = (TextView) contentView.findViewById(R.id.text_pk_yingzhan_sum);
		winAvgText = (TextView) contentView.findViewById(R.id.text_pk_winavg);
		pkWinText = (TextView) contentView.findViewById(R.id.text_pk_win);
		pkLoseText = (TextView) contentView.findViewById(R.id.text_pk_lose);
		pkDrawText = (TextView) contentView.findViewById(R.id.text_pk_draw);
		
		init(contentView);
		contentView.findViewById(R.id.activity_header_back).setOnClickListener(this);
	}

	@Override
	public void onComplete(Object... varArgs) throws AppException {

	}

	@Override
	public void onFailed(Object... varArgs) throws AppException {

	}

	@Override
	public void onSuccess(Object... varArgs) throws AppException {
		// Only the first argument is used and is cast to PkStatsEntity; each value is shown as
		// text through string concatenation.
		if (varArgs != null) {
			PkStatsEntity stats = (PkStatsEntity) varArgs[0];
			pkSumText.setText(stats.getChallengeNum() + "");
			yingzhanSumText.setText(stats.getBeChallengedNum() + "");
			winAvgText.setText(stats.getWinRate() + "");
			pkWinText.setText(stats.getWinNum() + "");
			pkLoseText.setText(stats.getFailedNum() + "");
			pkDrawText.setText(stats.getDrawNum() + "");
		}
	}

	/**
	 * Pairs a tab's fragment class with its label view and the dataType value passed to that
	 * fragment.
	 */
	class MyPagerTabContext {
		private final Class mClsFragment;
		private TextView mTabText;
		private final int type;

		public MyPagerTabContext(Class cls, int type) {
			this.mClsFragment = cls;
			this.type = type;
		}
	}

	private MyPagerTabContext[] mTabContexts;

	@Override
	protected void createPagerContext(View contentView) {
		mTabContexts = new MyPagerTabContext[TAB_COUNT];

		mTabContexts[0] = new MyPagerTabContext(PkCenterFragment.class, 1);
		mTabContexts[1] = new MyPagerTabContext(PkCenterFragment.class, 2);
		
		mTabContexts[0].mTabText = (TextView) contentView.findViewById(R.id.text_unfinished_pk);
		mTabContexts[0].mTabText.setTag(0);
		mTabContexts[0].mTabText.setOnClickListener(this);
		
		mTabContexts[1].mTabText = (TextView) contentView.findViewById(R.id.text_finished_pk);
		mTabContexts[1].mTabText.setTag(1);
		mTabContexts[1].mTabText.setOnClickListener(this);
	}

	@Override
	protected BaseFragment createFragmentInstance(int position) throws Exception {
		// Both positions create a fresh PkCenterFragment through reflection; the fragments tell
		// the tabs apart only by their dataType argument.
		return (BaseFragment) mTabContexts[position].mClsFragment.newInstance();
	}

	@Override
	protected int getFragmentCount() {
		return TAB_COUNT;
	}

	@Override
	protected void changeFocus(int position, boolean focus) {
		// The focused tab label turns green, and an unfocused one goes back to the normal text
		// color.
		mTabContexts[position].mTabText.setTextColor(focus?super.getResources().getColor(R.color.green):
			super.getResources().getColor(R.color.text_normal));
	}
	
	@Override
	protected void loadFirstPageData() {
		super.loadFirstPageData();
		// Selects the first tab, labelled by text_unfinished_pk, after the base class has loaded
		// its first page.
		super.switchTab(0);
	}
	
	@Override
	protected void putFragmentArg(int position, Bundle arg){
		super.putFragmentArg(position, arg);
		// Tab 0 passes dataType 1 and tab 1 passes dataType 2.
		arg.putSerializable("dataType", mTabContexts[position].type);
	}

	@Override
	protected boolean needScrollAnimation() {
		return true;
	}

	@Override
	protected boolean needDefaultMenu() {
		return false;
	}

}
