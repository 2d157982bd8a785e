/*
 * Creates a new school under a city area and returns it to the rest of the app. The launch extras
 * give the area id, the city name and directLogin. The user ticks exactly one category checkbox,
 * which sets schoolType, and can replace the area with one found from GPS. AddSchoolTask runs
 * either the location lookup (type 1) or the school creation (type 2) and reports back through
 * onSuccess, onFailed and onComplete, where the tag string "local" or "newSchool" tells the two
 * results apart. A created school is posted as a SelectSchoolEvent on EventBus, and any
 * SelectSchoolEvent received while registered closes this screen.
 */
package cn.com.tordavia.joyenglish.ui.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.SchoolEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.OrgEntity;
import cn.com.tordavia.joyenglish.event.SelectSchoolEvent;
import cn.com.tordavia.joyenglish.net.OrgApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.YesNoDialog;
import cn.com.tordavia.joyenglish.utils.LocationHelper;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

public class AddSchoolActivity extends ProgressActivity implements
		TaskProcessListener, CompoundButton.OnCheckedChangeListener {
	private EditText schoolNameEt;
	private String selectCityName;
	/**
	 * Area id sent with createNewSchool; it starts as the "idStr" extra and is replaced by the org
	 * id after a successful location lookup.
	 */
	private String idStr;
	private CheckBox cb1, cb2, cb3, cb4, cb_12, cb_highschool;
	private TextView currCityTv;
	/**
	 * Zero means no category is ticked, and submit refuses it; each checkbox maps to its own
	 * non-zero code in onCheckedChanged.
	 */
	private Integer schoolType = 0;
	private boolean directLogin = false;// 首页直接添加学校

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_add_school);
		// Registration is paired with the unregister in onDestroy, so events reach
		// onEventMainThread only while the screen exists.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Besides system redelivery, this is also called from getMenuTitleResId with the launch
		// intent, which is how the fields get their first values.
		idStr = intent.getExtras().getString("idStr");
		selectCityName = intent.getExtras().getString("selectCityName");
		directLogin = intent.getExtras().getBoolean("directLogin", false);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void renderPage() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_school_city_ll:
			// 城市切换
			Intent intent = new Intent(this, SelectSchoolListActivity.class);
			intent.putExtra("isSchool", false);
			intent.putExtra("isAddSchool", true);
			intent.putExtra("directLogin", directLogin);
			startActivity(intent);
			finish();
			break;
		case R.id.add_school_curr_my_gps:
			// 加载当前位置
			if (LocationHelper.isOpen(mContext)) {
				// Task type 1 makes doTask look up the organisation for the current position.
				new AddSchoolTask(AddSchoolActivity.this,
						AddSchoolActivity.this).execute(1);
			} else {
				// With location services off, it asks the user to turn them on instead of starting
				// a lookup that could not get a fix.
				showDialog(this);
			}
			break;
		case R.id.add_school_submit_btn:
			// 提交
			String schoolName = schoolNameEt.getText().toString();
			// The category is checked before the name, so with neither set only the category
			// message appears.
			if (schoolType.intValue() == 0) {
				showErr("请选择学校类别");
			} else if (StringUtils.isEmpty(schoolName)) {
				showErr("请输入学校全称");
			} else {
				new AddSchoolTask(AddSchoolActivity.this,
						AddSchoolActivity.this).execute(2, schoolName);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 错误警告提示框
	 * 
	 * @param errMsg
	 */
	public void showErr(String errMsg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(errMsg);
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		super.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// Only AppException codes 190 and 191 in the second position get a dialog and are marked
		// processed; other failures get no dialog here.
		if (params.length > 1 && params[1] instanceof AppException) {
			if (((AppException) params[1]).getCode() == 190) {
				showErr("没有找到对应区域");
				((AppException) params[1]).setProcessed(true);
			} else if (((AppException) params[1]).getCode() == 191) {
				showErr("定位失败");
				((AppException) params[1]).setProcessed(true);
			}
		}
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null) {
			// Expects params[0] to be the result data and params[1] an Object[] whose first item
			// is the tag given to SuccessfulTaskResult in doTask.
			Object[] otherParams = (Object[]) params[1];
			if ("local".equalsIgnoreCase((String) otherParams[0])) {
				OrgEntity orgEntity = (OrgEntity) params[0];
				// For example, an org with id 42 sets idStr to "42", and that value is sent on the
				// next submit.
				idStr = String.valueOf(orgEntity.getId());
				currCityTv.setText(orgEntity.getName());
			}
			if ("newSchool".equalsIgnoreCase((String) otherParams[0])) {
				SchoolEntity schoolEntity = (SchoolEntity) params[0];
				LogUtils
						.i("Add", String.valueOf(directLogin));
				EventBus.getDefault().post(
						new SelectSchoolEvent(schoolEntity, directLogin));
				finish();
			}
		}
	}

	class AddSchoolTask extends BusinessTask {

		private OrgApi orgApi = new OrgApi();

		protected AddSchoolTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// params[0] selects the work: 1 is a location lookup, and 2 creates a school with the
			// name in params[1]; any other value returns null.
			int taskType = (Integer) params[0];
			TaskResult result = null;
			if (taskType == 1) {
				Location location = LocationHelper
						.getCurrentLocationNew(AddSchoolActivity.this.mContext);
				// A latitude or longitude of exactly zero counts as no fix, the same as a null
				// location.
				if (location != null && location.getLatitude() != 0
						&& location.getLongitude() != 0) {
					ApiDataEntity<OrgEntity> resuleEntity = orgApi.getLocation(
							AddSchoolActivity.this.mContext,
							String.valueOf(location.getLatitude()),
							String.valueOf(location.getLongitude()));
					result = new SuccessfulTaskResult<OrgEntity>(
							resuleEntity.getData(), "local");
				} else {
					// Wraps the failure through AppException.run so the listener receives it as a
					// failed result.
					result = new FailedTaskResult<>(AppException
							.run(new Exception("定位失败,请稍后再试.")));
				}
			} else if (taskType == 2) {
				String schoolNameStr = (String) params[1];
				LogUtils.d(TAG, idStr + "1" + schoolNameStr);
				ApiDataEntity<SchoolEntity> resuleEntity = orgApi
						.createNewSchool(AddSchoolActivity.this.mContext, idStr, schoolNameStr,
								schoolType);
				// The server data is completed locally: the id comes from schoolId, the name is
				// the typed text, and typeId is schoolType as text, so a schoolType of 5 becomes
				// "5".
				SchoolEntity schoolEntity = resuleEntity.getData();
				schoolEntity.setId(schoolEntity.getSchoolId());
				schoolEntity.setName(schoolNameStr);
				schoolEntity.setTypeId(schoolType.toString());
				result = new SuccessfulTaskResult<SchoolEntity>(schoolEntity,
						"newSchool");
			}
			return result;
		}
	}

	/**
	 * YesNoDialog is an activity opened for a result, and request code 100 is matched in
	 * onActivityResult.
	 */
	private void showDialog(BaseActivity context) {
		Intent intent = new Intent(context, YesNoDialog.class);
		intent.putExtra("title", R.string.dlg_title_open_gps);
		intent.putExtra("content", context.getResources().getString(R.string.open_my_gps));
		intent.putExtra("type", 700001);
		context.startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed dialog starts the location service; the user must tap the locate
		// control again to run the lookup.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			LocationHelper.startLocationService(mContext);
		}
	}

	@Override
	protected int getMenuTitleResId() {
		// Reads the launch extras here; initContentView shows selectCityName, which is set only
		// through this call.
		onNewIntent(getIntent());
		return R.string.pageMenu_add_school;
	}

	@Override
	protected void initContentView(View contentView) {
		schoolNameEt = (EditText) contentView
				.findViewById(R.id.add_school_school_name);
		cb1 = (CheckBox) contentView.findViewById(R.id.add_school_cb1);
		cb2 = (CheckBox) contentView.findViewById(R.id.add_school_cb2);
		cb3 = (CheckBox) contentView.findViewById(R.id.add_school_cb3);
		cb4 = (CheckBox) contentView.findViewById(R.id.add_school_cb4);
		cb_highschool = (CheckBox) contentView.findViewById(R.id.cb_highschool);
		cb_12 = (CheckBox) contentView.findViewById(R.id.cb_12);
		currCityTv = (TextView) contentView
				.findViewById(R.id.add_school_select_school_location);
		currCityTv.setText(selectCityName);
		contentView.findViewById(R.id.add_school_city_ll).setOnClickListener(
				this);
		contentView.findViewById(R.id.add_school_curr_my_gps)
				.setOnClickListener(this);
		contentView.findViewById(R.id.add_school_submit_btn)
				.setOnClickListener(this);

		// All six boxes share one listener, which keeps them acting like a radio group.
		cb1.setOnCheckedChangeListener(this);
		cb2.setOnCheckedChangeListener(this);
		cb3.setOnCheckedChangeListener(this);
		cb4.setOnCheckedChangeListener(this);
		cb_highschool.setOnCheckedChangeListener(this);
		cb_12.setOnCheckedChangeListener(this);
	}

	/**
	 * Called when the checked state of a compound button has changed.
	 * 
	 * @param buttonView
	 *            The compound button view whose state has changed.
	 * @param isChecked
	 *            The new checked state of buttonView.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ticking a box clears the other five before setting schoolType. Clearing a box that was
		// ticked calls this method again with isChecked false, which resets schoolType to 0.
		// Assigning the new code last keeps it, so after moving from cb2 to cb1 the value ends at
		// 1, not 0. Unticking the current box leaves schoolType at 0, which blocks submit.
		switch (buttonView.getId()) {
		case R.id.add_school_cb1:
			if (isChecked) {
				cb1.setChecked(true);
				cb2.setChecked(false);
				cb3.setChecked(false);
				cb4.setChecked(false);
				cb_highschool.setChecked(false);
				cb_12.setChecked(false);
				schoolType = 1;
			} else {
				cb1.setChecked(false);
				schoolType = 0;
			}
			break;
		case R.id.cb_highschool:
			if (isChecked) {
				cb4.setChecked(false);
				cb2.setChecked(false);
				cb3.setChecked(false);
				cb1.setChecked(false);
				cb_highschool.setChecked(true);
				cb_12.setChecked(false);
				schoolType = 7;
			} else {
				cb_highschool.setChecked(false);
				schoolType = 0;
			}
			break;
		case R.id.cb_12:
			if (isChecked) {
				cb4.setChecked(false);
				cb2.setChecked(false);
				cb3.setChecked(false);
				cb1.setChecked(false);
				cb_highschool.setChecked(false);
				cb_12.setChecked(true);
				schoolType = 8;
			} else {
				cb_12.setChecked(false);
				schoolType = 0;
			}
			break;
		case R.id.add_school_cb3:
			if (isChecked) {
				cb3.setChecked(true);
				cb2.setChecked(false);
				cb1.setChecked(false);
				cb4.setChecked(false);
				cb_highschool.setChecked(false);
				cb_12.setChecked(false);
				schoolType = 2;
			} else {
				cb3.setChecked(false);
				schoolType = 0;
			}
			break;
		case R.id.add_school_cb2:
			if (isChecked) {
				cb2.setChecked(true);
				cb1.setChecked(false);
				cb3.setChecked(false);
				cb4.setChecked(false);
				cb_highschool.setChecked(false);
				cb_12.setChecked(false);
				// cb2 maps to 5 and cb3 maps to 2, so the codes do not follow the field numbering.
				schoolType = 5;
			} else {
				cb2.setChecked(false);
				schoolType = 0;
			}
			break;
		case R.id.add_school_cb4:
			if (isChecked) {
				cb4.setChecked(true);
				cb2.setChecked(false);
				cb3.setChecked(false);
				cb1.setChecked(false);
				cb_highschool.setChecked(false);
				cb_12.setChecked(false);
				schoolType = 6;
			} else {
				cb4.setChecked(false);
				schoolType = 0;
			}
			break;
		}
	}

	/**
	 * Any SelectSchoolEvent closes the screen on the main thread, including the one this screen
	 * posts after creating a school.
	 */
	public void onEventMainThread(SelectSchoolEvent event) {
		finish();
	}
}
