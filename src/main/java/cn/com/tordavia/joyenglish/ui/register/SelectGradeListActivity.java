/*
 * Shows grades in two lists so the user can pick one, and reports the choice to other screens.
 * getMenuTitleResId starts loading by showing a dialog and running LoadGradeListTask with this
 * activity as listener. onSuccess then splits the grades between the plain ListView and the
 * pull-to-refresh list, and onComplete closes the progress. initContentView creates both adapters,
 * so it must run before the task reports success. A tap on either list posts the grade on the
 * default EventBus and closes the activity.
 */
package cn.com.tordavia.joyenglish.ui.register;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.register.viewbinder.GradeListViewBinder;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.user.task.LoadGradeListTask;
import cn.com.tordavia.joyenglish.entity.common.GradeEntity;
import cn.com.tordavia.joyenglish.entity.common.SchoolEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.event.SelectSchoolEvent;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.utils.UiUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Description 已废弃
 */
@Deprecated
public class SelectGradeListActivity extends ProgressActivity implements TaskProcessListener{
	private ListView mFgradeListView;
	private PullToRefreshListView mMgradeListView;
	private List<GradeEntity> gradeList;
	/**
	 * Grades with progress 1 collect here for mFgradeListView; every other grade goes to
	 * mMgradeList for the pull-to-refresh list.
	 */
	private List<GradeEntity> mFgradeList = new ArrayList<GradeEntity>();
	private List<GradeEntity> mMgradeList = new ArrayList<GradeEntity>();
	private List<GradeEntity> mHgradeList = new ArrayList<GradeEntity>();

	private WrapEntityListAdapter mFgradeAdapter = null;
	private WrapEntityListAdapter mMgradeAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_select_gradelist);
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		super.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] is the grade list. The first element of the Object[] in params[1] is a String
		// tag, and only "gradeList" (any case) is handled.
		if (params != null && "gradeList".equalsIgnoreCase((String)((Object[])params[1])[0])) {
			gradeList = new ArrayList<GradeEntity>((List<GradeEntity>)params[0]) ;
			for(GradeEntity e:gradeList){
				// Example: progress values 1, 1, 2 put two grades in the first list and one in the
				// second.
				if(e.getProgress().intValue()==1){
					mFgradeList.add(e);
				}else{
					mMgradeList.add(e);
				}
			}
			mFgradeAdapter.setListData(mFgradeList);
			// Only the plain ListView is resized to fit its rows after its data changes.
			UiUtils.setListViewHeightBasedOnChildren(mFgradeListView);
			mMgradeAdapter.setListData(mMgradeList);

		}
	}


	@Override
	protected void renderPage() {
	}

	@Override
	protected int getMenuTitleResId() {
		// Loading starts as a side effect of supplying the title, and the task reports back
		// through this activity's onSuccess and onComplete.
		super.showLoadingDialog();
		new LoadGradeListTask(this, this).execute(0);
		
		return R.string.pageMenu_select_grade;
	}

	@Override
	protected void initContentView(View contentView) {
		
		mFgradeListView=(ListView)contentView.findViewById(R.id.teacher_select_grade_f_lv);
		mFgradeAdapter=new WrapEntityListAdapter(mContext, R.layout.item_spinner_grade);
		mFgradeAdapter.setViewBinder(new GradeListViewBinder(this));
		mFgradeListView.setAdapter(mFgradeAdapter);
		mFgradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				view.getContext();
				// The row's tag is read as a WrapDataEntity wrapping the tapped GradeEntity. Its
				// id and name are copied into a SchoolEntity typed "grade", so SelectSchoolEvent
				// subscribers receive it like a school choice.
				WrapDataEntity wrapEntity = (WrapDataEntity) view.getTag();
				GradeEntity orgEntity = (GradeEntity) wrapEntity.getData();
				SchoolEntity s=new SchoolEntity();
				s.setId(orgEntity.getId());	
				s.setName(orgEntity.getName());	
				s.setTypeId("grade");
				EventBus.getDefault().post(new SelectSchoolEvent(s,false));
				finish();
			}
		});
		
		mMgradeListView=(PullToRefreshListView)contentView.findViewById(R.id.teacher_select_grade_m_lv);
		mMgradeAdapter=new WrapEntityListAdapter(mContext, R.layout.item_spinner_grade);
		mMgradeAdapter.setViewBinder(new GradeListViewBinder(this));
		mMgradeListView.setAdapter(mMgradeAdapter);
		// Pulling is turned off, so this list behaves as a plain list with the same binder and row
		// layout as the first.
		mMgradeListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mMgradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				view.getContext();
				// Same handling as the first list: the tapped grade is posted as a SchoolEntity
				// and the activity finishes.
				WrapDataEntity wrapEntity = (WrapDataEntity) view.getTag();
				GradeEntity orgEntity = (GradeEntity) wrapEntity.getData();
				SchoolEntity s=new SchoolEntity();
				s.setId(orgEntity.getId());	
				s.setName(orgEntity.getName());	
				s.setTypeId("grade");
				EventBus.getDefault().post(new SelectSchoolEvent(s,false));
				finish();
			}
		});
		
	}

}
