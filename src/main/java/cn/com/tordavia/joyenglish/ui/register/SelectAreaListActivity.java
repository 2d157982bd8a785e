/*
 * Lists the counties of a given city and forwards the chosen one to either AddSchoolActivity or
 * SelectSchoolListActivity. getMenuTitleResId reads the extras by calling onNewIntent with the
 * launching intent, then shows the loading dialog and starts SelectCityListTask with the city id.
 * The task tags its result citiesList; onSuccess checks that tag and fills the adapter built in
 * initContentView. A row tap starts the next screen and finishes this one.
 */
package cn.com.tordavia.joyenglish.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.AppManager;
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
 * 选择区域列表页面
 * 
 */
public class SelectAreaListActivity extends ProgressActivity implements
		TaskProcessListener {

	private ListView cityListView;
	private WrapEntityListAdapter cityAdapter = null;
	private List<OrgEntity> citiesList;

	/**
	 * Extras from the launching intent. isAddSchool picks the next screen, idStr is the city id
	 * that gets queried, and cityName is prefixed to the county name for AddSchoolActivity.
	 */
	private boolean isAddSchool = false;
	private String idStr;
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
		// The intent must carry extras, because getExtras is used directly. Missing boolean keys
		// read as false.
		this.isAddSchool = intent.getExtras().getBoolean("isAddSchool");
		this.idStr = intent.getExtras().getString("idStr");
		this.cityName = intent.getExtras().getString("cityName");

		this.directLogin = intent.getExtras().getBoolean("directLogin", false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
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
		if (params != null) {
			// params[1] is expected to be an Object array whose first element is the tag given to
			// SuccessfulTaskResult. Only the citiesList tag is handled, and the list is copied
			// before it goes to the adapter.
			if ("citiesList".equalsIgnoreCase((String) ((Object[]) params[1])[0])) {
				this.citiesList = new ArrayList<OrgEntity>((List<OrgEntity>) params[0]);
				this.cityAdapter.setListData(citiesList);
			}
		}
	}

	@Override
	protected void renderPage() {
	}

	@Override
	protected int getMenuTitleResId() {
		// onSuccess calls setListData on the adapter built in initContentView, so it relies on
		// that view setup having run before the task reports back.
		onNewIntent(getIntent());
		super.showLoadingDialog();
		new SelectCityListTask(this, this).execute(this.idStr);
		return R.string.pageMenu_select_city;
	}

	@Override
	protected void initContentView(View contentView) {

		this.cityListView = (ListView) contentView.findViewById(R.id.teacher_select_class_lv);

		cityAdapter = new WrapEntityListAdapter(mContext,R.layout.item_spinner_org);
		cityAdapter.setViewBinder(new OrgListViewBinder(this));
		cityListView.setAdapter(cityAdapter);

		this.cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Context context = view.getContext();
				// Each row view's tag is expected to hold a WrapDataEntity wrapping the county's
				// OrgEntity.
				WrapDataEntity wrapEntity = (WrapDataEntity) view.getTag();
				OrgEntity orgEntity = (OrgEntity) wrapEntity.getData();

				if (isAddSchool) {
					Intent intent = new Intent(context,AddSchoolActivity.class);
					intent.putExtra("idStr", orgEntity.getId().toString());
					// City and county names are joined with no separator; for example, city A and
					// county B give AB.
					intent.putExtra("selectCityName", (cityName + orgEntity.getName()));
					intent.putExtra("directLogin", directLogin);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,SelectSchoolListActivity.class);
					intent.putExtra("isSchool", true);
					intent.putExtra("latitude", "");
					intent.putExtra("longitude", "");
					intent.putExtra("idStr", orgEntity.getId().toString());// 区域Id
					intent.putExtra("directLogin", directLogin);
					// Closes any SelectSchoolListActivity tracked by AppManager before starting a
					// new one, which gets empty coordinates and the county id.
					AppManager.getAppManager().finishActivity(SelectSchoolListActivity.class);
					context.startActivity(intent);
				}
				// This screen finishes in both branches, so Back skips it.
				finish();
			}
		});

	}

	/**
	 * 按城市查询区县列表的异步任务
	 * 
	 * @see BusinessTask
	 * 
	 */
	class SelectCityListTask extends BusinessTask {

		private OrgApi orgApi = new OrgApi();

		protected SelectCityListTask(BaseActivity context,TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// The city id is the only execute argument. The county list is tagged citiesList,
			// which is the key onSuccess matches.
			String citesIdStr = (String) params[0];
			ArrayList<OrgEntity> citesList = orgApi.findCountyByCity(mContext,citesIdStr);
			SuccessfulTaskResult<ArrayList<OrgEntity>> result = new SuccessfulTaskResult<ArrayList<OrgEntity>>(citesList, "citiesList");
			return result;
		}
	}

}
