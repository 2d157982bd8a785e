/*
 * Lists the areas that findCountyByCity returns for the id in idStr and forwards the user's pick
 * to the next step. Extras are read and SelectCityListTask is started from the title callback,
 * with a loading dialog shown until onComplete closes it. The result reaches onSuccess under the
 * tag "citiesList" and replaces the adapter's rows. A tap reopens StudentAddSchoolActivity with
 * the picked area when isAddSchool is set, and opens the school list otherwise, forwarding
 * directLogin either way.
 */
package cn.com.tordavia.joyenglish.ui.student.createclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.register.viewbinder.OrgListViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.net.OrgEntity;
import cn.com.tordavia.joyenglish.net.OrgApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市列表
 * 
 */
public class StudentSelectAreaListActivity extends ProgressActivity implements
        TaskProcessListener {

	private ListView cityListView;
	private List<OrgEntity> citiesList;
	private WrapEntityListAdapter cityAdapter = null;
	/**
	 * Chooses where a tap leads: true opens StudentAddSchoolActivity, false opens the school list.
	 */
	private boolean isAddSchool = false;
	private String idStr;
	/**
	 * Prefix for the city label shown on the add-school screen.
	 */
	private String cityName;
	private boolean directLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_select_orglist);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getBoolean returns false when the key is missing, which selects the school-list branch.
		isAddSchool = intent.getExtras().getBoolean("isAddSchool");
		idStr = intent.getExtras().getString("idStr");
		cityName = intent.getExtras().getString("cityName");
		directLogin = intent.getExtras().getBoolean("directLogin", false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		super.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null) {
			Object[] otherParams = (Object[]) params[1];
			if ("citiesList".equalsIgnoreCase((String) otherParams[0])) {
				// The returned list is copied into a new ArrayList before it goes to the adapter.
				// cityAdapter is only created in initContentView, so the content view must be
				// initialised before the result arrives.
				citiesList = new ArrayList<OrgEntity>((List<OrgEntity>) params[0]);
				cityAdapter.setListData(citiesList);
			}
		}
	}

	@Override
	protected void renderPage() {

	}

	@Override
	protected int getMenuTitleResId() {
		onNewIntent(getIntent());
		// The dialog stays up until onComplete closes it, and the task receives the idStr read
		// just above.
		super.showLoadingDialog();
		new SelectCityListTask(this, this).execute(idStr);
		return R.string.pageMenu_select_city;
	}

	@Override
	protected void initContentView(View contentView) {
		cityListView = (ListView) contentView.findViewById(R.id.teacher_select_class_lv);
		cityAdapter = new WrapEntityListAdapter(mContext,R.layout.item_spinner_org);
		cityAdapter.setViewBinder(new OrgListViewBinder(this));
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Context context = view.getContext();
				// Each row's tag is expected to be a WrapDataEntity wrapping an OrgEntity. The
				// position argument is not used.
				WrapDataEntity wrapEntity = (WrapDataEntity) view
						.getTag();
				OrgEntity orgEntity = (OrgEntity) wrapEntity.getData();
				if (isAddSchool) {
					Intent intent = new Intent(context,
							StudentAddSchoolActivity.class);
					intent.putExtra("idStr", orgEntity.getId().toString());
					// The label is cityName and the area name joined with no separator: for
					// example, "X" and "Y" give "XY".
					intent.putExtra("selectCityName", cityName
							+ orgEntity.getName());
					intent.putExtra("directLogin", directLogin);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							StudentSelectSchoolListActivity.class);
					intent.putExtra("isSchool", true);
					// The school list receives the area id together with empty latitude and
					// longitude strings.
					intent.putExtra("latitude", "");
					intent.putExtra("longitude", "");
					intent.putExtra("idStr", orgEntity.getId().toString());
					intent.putExtra("directLogin", directLogin);
					context.startActivity(intent);
				}
			}
		});
	}

	class SelectCityListTask extends BusinessTask {
		private OrgApi orgApi = new OrgApi();

		protected SelectCityListTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			String citesIdStr = (String) params[0];
			// The id passed to execute in getMenuTitleResId arrives as params[0], and "citiesList"
			// is the tag onSuccess matches.
			ArrayList<OrgEntity> citesList = orgApi.findCountyByCity(StudentSelectAreaListActivity.this.mContext, citesIdStr);
			return new SuccessfulTaskResult<ArrayList<OrgEntity>>(citesList, "citiesList");
		}
	}
}
