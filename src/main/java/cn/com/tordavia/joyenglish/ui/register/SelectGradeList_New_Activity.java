/*
 * Shows every grade in one list, with three header rows inserted, and reports the tapped grade to
 * other screens. getMenuTitleResId shows a loading dialog and runs LoadGradeListTask with this
 * activity as listener. onSuccess copies the grades, adds the headers and hands the list to the
 * adapter, and onComplete closes the progress. initContentView builds that adapter and must run
 * before the task succeeds. Tapping a real grade posts a SchoolEntity through EventBus and
 * finishes; tapping a header only prints.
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Description 年级列表
 */

public class SelectGradeList_New_Activity extends ProgressActivity implements TaskProcessListener{
	private ListView mFgradeListView;
	private List<GradeEntity> gradeList;
	private List<GradeEntity> mFgradeList = new ArrayList<GradeEntity>();

	private WrapEntityListAdapter mFgradeAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_select_gradelist_new);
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
		// params[0] is the grade list. The first element of the Object[] in params[1] is a tag
		// that must equal "gradeList", ignoring case.
		if (params != null && "gradeList".equalsIgnoreCase((String)((Object[])params[1])[0])) {
			gradeList = new ArrayList<GradeEntity>((List<GradeEntity>)params[0]) ;
			// Header rows get ids -1, -2 and -3, which the click handler checks to tell them apart
			// from real grades.
			GradeEntity primary=new GradeEntity();
			primary.setName("小学");
			primary.setId(-1);
			
			GradeEntity junior=new GradeEntity();
			junior.setName("初中");
			junior.setId(-2);
			
			GradeEntity high=new GradeEntity();
			high.setName("高中");
			high.setId(-3);
			
			// m counts grades with progress 1 and decides where the second header is inserted.
			int m=0;
			for(int i=0;i<gradeList.size();i++){
				mFgradeList.add(gradeList.get(i));
				if(gradeList.get(i).getProgress()==1){
					m++;
				}
			}
			// Inserts run from the highest index down, so each index still points into the plain
			// grade list, and add(9, …) needs at least nine grades. Example with g0–g11 and m==6:
			// the third header goes before g9, the second before g6 and the first at the top,
			// giving six, three and three grades under them. With any other m the second header
			// goes before g5, giving five and four.
			mFgradeList.add(9,high);
			if(m==6){
				mFgradeList.add(6,junior);
			}else{
				mFgradeList.add(5,junior);
			}
			
			mFgradeList.add(0,primary);
			mFgradeAdapter.setListData(mFgradeList);
		}
	}


	@Override
	protected void renderPage() {
	}

	@Override
	protected int getMenuTitleResId() {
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
				WrapDataEntity wrapEntity = (WrapDataEntity) view.getTag();
				GradeEntity orgEntity = (GradeEntity) wrapEntity.getData();				
				// negative ids mark the stage headers, which are not selectable
				if(orgEntity.getId().intValue()!=-1&&orgEntity.getId().intValue()!=-2&&orgEntity.getId().intValue()!=-3){
					System.out.println("年级=="+orgEntity.getName());	
				SchoolEntity s=new SchoolEntity();
				s.setId(orgEntity.getId());	
				s.setName(orgEntity.getName());	
				s.setTypeId("grade");
				EventBus.getDefault().post(new SelectSchoolEvent(s,false));
				finish();
				}else{
					System.out.println("年级=="+orgEntity.getName());	
				}
			}
		});
	}

}
