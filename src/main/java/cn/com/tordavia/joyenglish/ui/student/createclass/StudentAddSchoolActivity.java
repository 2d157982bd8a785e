/*
 * Lets a student register a new school by ticking exactly one of six school-type checkboxes,
 * entering a full name and submitting. The school is created under an area id that comes from the
 * launching intent or from a GPS lookup. Both network calls go through the inner AddSchoolTask,
 * whose results return to onSuccess and onFailed and are told apart by a string tag. Area id, city
 * label and directLogin are read from intent extras. The city row hands off to a selection list
 * and closes this screen, and any SelectSchoolEvent posted on the EventBus also closes it.
 */
package cn.com.tordavia.joyenglish.ui.student.createclass;

import android.app.Activity;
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

/**
 * Acts as its own click, checkbox and task listener, so every view callback and task result is
 * routed through the switch statements and callbacks below.
 */
public class StudentAddSchoolActivity extends ProgressActivity implements
        TaskProcessListener, CompoundButton.OnCheckedChangeListener {
    private CheckBox cb1;
    private CheckBox cb2;
    private CheckBox cb3;
    private CheckBox cb4;

    private CheckBox cb_highschool;
    private CheckBox cb_12;
	/**
	 * School type sent to the server. 0 means none is chosen, and onCheckedChanged sets 1, 2, 5,
	 * 6, 7 or 8 depending on which box is ticked. Submit is refused while it is 0.
	 */
	private Integer schoolType = 0;
	private EditText schoolNameEt;
	/**
	 * Id of the area the new school is created under. It starts as the intent extra and is
	 * replaced by the org id returned from a GPS lookup.
	 */
	private String idStr;

	private String selectCityName;
	
	private TextView currCityTv ;
	/**
	 * Read from the intent and passed on when the city row opens the selection list.
	 */
	private boolean directLogin = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_add_school);
		// Registration lets onEventMainThread receive SelectSchoolEvent. onDestroy unregisters it,
		// so the bus does not keep delivering to a destroyed activity.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Expects the intent to carry extras, because getExtras() returns null when there are
		// none.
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
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.add_school_city_ll:
			// Opens the list in add-school mode and finishes. When isAddSchool is set,
			// StudentSelectAreaListActivity starts a new instance of this screen with the picked
			// area rather than returning a result here.
			Intent intent = new Intent(this,StudentSelectSchoolListActivity.class);
			intent.putExtra("isSchool", false);
			intent.putExtra("isAddSchool", true);
			intent.putExtra("directLogin", directLogin);
			startActivity(intent);
			finish();
			break;
		case R.id.add_school_curr_my_gps:
				// With location enabled, task type 1 resolves the area for the current position.
				// Otherwise the user is asked to enable location, and must tap again after
				// onActivityResult starts the location service.
				if(LocationHelper.isOpen(mContext)){
					new AddSchoolTask(this, this).execute(1);
				}else{
					showDialog(this);
				}
			break;
		case R.id.add_school_submit_btn:
			String schoolName = schoolNameEt.getText().toString();
			// Type is checked before name, so when both are missing only the type prompt appears.
			if(schoolType == 0){
				showErr("请选择学校类别");
			}else if (StringUtils.isEmpty(schoolName)) {
				showErr("请输入学校全称");
			} else {
					// Task type 2 creates the school under the current idStr with the name exactly
					// as typed.
					new AddSchoolTask(this, this).execute(2,schoolName);
			}

			break;
		default:
			break;
		}
	}
	

	/**
	 * Shows a modal alert with the given message. The OK listener is empty, so tapping it only
	 * dismisses the dialog.
	 */
	public void showErr(String errMsg){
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
		// Only an AppException in the second slot with code 190 or 191 gets its own message and is
		// marked processed. Any other failure is left unmarked.
		if (params.length > 1 && (params[1] instanceof AppException)) {
			if (((AppException) params[1]).getCode() == 190) {
				showErr("没有找到对应区域");
				((AppException) params[1]).setProcessed(true);
			}else if (((AppException) params[1]).getCode() == 191) {
				showErr("定位失败");
				((AppException) params[1]).setProcessed(true);
			}
		}
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null) {
			// The second element holds the extra arguments given to SuccessfulTaskResult. Its
			// first entry is the tag set in doTask: "local" for the GPS lookup, "newSchool" for
			// creation.
			Object[] otherParams = (Object[]) params[1];
			if ("local".equalsIgnoreCase((String) otherParams[0])) {
				OrgEntity orgEntity = (OrgEntity) params[0];
				// Replacing idStr means a later submit creates the school under the located area
				// instead of the one from the intent.
				idStr = String.valueOf(orgEntity.getId());
				currCityTv.setText(orgEntity.getName());
			}
			
			if ("newSchool".equalsIgnoreCase((String) otherParams[0])) {
				//创建学校成功
				SchoolEntity schoolEntity = (SchoolEntity) params[0];
				LogUtils.i("Add", String.valueOf(directLogin));
				// The class creation screen receives isAdd and the new school's id, type,
				// preMiddleFlag and name. This activity stays open until a SelectSchoolEvent
				// closes it.
				Intent intent = new Intent(this, StudentAddClassActivity.class);
				intent.putExtra("isAdd", true);
				String     schoolid	  = ""+schoolEntity.getId();
				String     schooltype = schoolEntity.getTypeId();
				intent.putExtra("schoolid", schoolid);
				intent.putExtra("schooltype", schooltype);
				// Any exception from isPreMiddleFlag is swallowed, so the preMiddleFlag extra is
				// simply left out and navigation still happens.
				try {
					boolean    preMiddleFlag = schoolEntity.isPreMiddleFlag();
					intent.putExtra("preMiddleFlag", preMiddleFlag);
				} catch (Exception e) {
				}
				
				intent.putExtra("schoolname", schoolEntity.getName());
				startActivity(intent);
			}
		}
		
	}

	/**
	 * Starts YesNoDialog for a result with request code 100, the code onActivityResult checks for.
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
		// Only a positive answer to the request-100 dialog starts the location service. The lookup
		// itself still waits for another tap on the GPS button.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			LocationHelper.startLocationService(mContext);
		}
	}

	/**
	 * EventBus calls this on the main thread for every SelectSchoolEvent posted while registered,
	 * and the screen simply closes.
	 */
	public void onEventMainThread(SelectSchoolEvent event) {
		finish();
	}

	@Override
	protected void renderPage() {

	}

	@Override
	protected int getMenuTitleResId() {
		// Extras are read here in the title callback, not in onCreate. initContentView shows
		// selectCityName, so the city label is filled only if this runs before the content view is
		// initialised.
		onNewIntent(getIntent());
		return R.string.pageMenu_add_school;
	}

	@Override
	protected void initContentView(View contentView) {
		schoolNameEt = ((EditText) contentView.findViewById(R.id.add_school_school_name));
		cb1 = ((CheckBox) contentView.findViewById(R.id.add_school_cb1));
		cb2 = ((CheckBox) contentView.findViewById(R.id.add_school_cb2));
		cb3 = ((CheckBox) contentView.findViewById(R.id.add_school_cb3));
		cb4 = ((CheckBox) contentView.findViewById(R.id.add_school_cb4));
		cb_highschool = ((CheckBox) contentView.findViewById(R.id.cb_highschool));
		cb_12 = ((CheckBox) contentView.findViewById(R.id.cb_12));

		currCityTv = (TextView) contentView.findViewById(R.id.add_school_select_school_location);
		currCityTv.setText(selectCityName);

		contentView.findViewById(R.id.add_school_city_ll).setOnClickListener(this);
		contentView.findViewById(R.id.add_school_curr_my_gps).setOnClickListener(this);
		contentView.findViewById(R.id.add_school_submit_btn).setOnClickListener(this);
		
		// All six boxes share onCheckedChanged, which keeps at most one of them checked.
		cb1.setOnCheckedChangeListener(this);
		cb2.setOnCheckedChangeListener(this);
		cb3.setOnCheckedChangeListener(this);
		cb4.setOnCheckedChangeListener(this);
		cb_highschool.setOnCheckedChangeListener(this);
		cb_12.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Each case ticks its own box, clears the other five and only then sets schoolType. The
		// assignment must come last, because clearing a box that was ticked fires this listener
		// again with isChecked false, which resets schoolType to 0. Example: with cb2 ticked (5),
		// tapping cb4 clears cb2, the nested call sets 0, and then this case sets 6.
		switch (buttonView.getId()) {
		case R.id.add_school_cb1:
			if(isChecked){
				cb1.setChecked(true);
				cb2.setChecked(false);
				cb3.setChecked(false);
				cb4.setChecked(false);
                cb_highschool.setChecked(false);
                cb_12.setChecked(false);
                schoolType = 1;
			}else{
				// Unticking the chosen box leaves no type, so submit is refused until another box
				// is ticked.
				cb1.setChecked(false);
                schoolType = 0;
			}
			break;
            case R.id.cb_highschool:
                if(isChecked){
                    cb4.setChecked(false);
                    cb2.setChecked(false);
                    cb3.setChecked(false);
                    cb1.setChecked(false);
                    cb_highschool.setChecked(true);
                    cb_12.setChecked(false);
                    schoolType = 7;
                }else{
                    cb_highschool.setChecked(false);
                    schoolType = 0;
                }
                break;
            case R.id.cb_12:
                if(isChecked){
                    cb4.setChecked(false);
                    cb2.setChecked(false);
                    cb3.setChecked(false);
                    cb1.setChecked(false);
                    cb_highschool.setChecked(false);
                    cb_12.setChecked(true);
                    schoolType = 8;
                }else{
                    cb_12.setChecked(false);
                    schoolType = 0;
                }
                break;
                case R.id.add_school_cb3:
                    if(isChecked){
                        cb3.setChecked(true);
                        cb2.setChecked(false);
                        cb1.setChecked(false);
                        cb4.setChecked(false);
                        cb_highschool.setChecked(false);
                        cb_12.setChecked(false);
                        schoolType = 2;
                    }else{
                        cb3.setChecked(false);
                        schoolType = 0;
                    }
                    break;
                    case R.id.add_school_cb2:
                        if(isChecked){
                            cb2.setChecked(true);
                            cb1.setChecked(false);
                            cb3.setChecked(false);
                            cb4.setChecked(false);
                            cb_highschool.setChecked(false);
                            cb_12.setChecked(false);
                            schoolType = 5;
                        }else{
                            cb2.setChecked(false);
                            schoolType = 0;
                        }
                        break;
                        case R.id.add_school_cb4:
                            if(isChecked){
                                cb4.setChecked(true);
                                cb2.setChecked(false);
                                cb3.setChecked(false);
                                cb1.setChecked(false);
                                cb_highschool.setChecked(false);
                                cb_12.setChecked(false);
                                schoolType = 6;
                            }else{
                                cb4.setChecked(false);
                                schoolType = 0;
                            }
                            break;
		default:
			break;
		}
	}

	/**
	 * Performs both network actions, chosen by the first parameter. 1 locates the device and
	 * resolves its area, and 2 creates a school named by the second parameter.
	 */
	class AddSchoolTask extends BusinessTask {

		private OrgApi orgApi = new OrgApi();

		protected AddSchoolTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
		}
		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			int taskType = (Integer) params[0];
			TaskResult result = null;
			if(taskType == 1){
				Location location = LocationHelper.getCurrentLocationNew(StudentAddSchoolActivity.this.mContext);
				// A null location, or a latitude or longitude of exactly 0, counts as no fix. It
				// yields a failed result carrying an error message and sends no request.
				if(null != location && location.getLatitude() != 0 && location.getLongitude() != 0){
					ApiDataEntity<OrgEntity> resuleEntity = orgApi.getLocation(StudentAddSchoolActivity.this.mContext, String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
					result = new SuccessfulTaskResult<OrgEntity>(resuleEntity.getData(), "local");
				}else{
					result = new FailedTaskResult<Object>(AppException.run(new Exception("定位失败,请稍后再试.")), new Object[0]);
				}
			}else if (taskType == 2){
				String schoolNameStr = (String) params[1];
				LogUtils.d(TAG, idStr + "1" + schoolNameStr);
				// schoolType and idStr are read from the activity when the task runs, not at the
				// moment submit was tapped.
				ApiDataEntity<SchoolEntity> resuleEntity =orgApi.createNewSchool(StudentAddSchoolActivity.this.mContext, idStr,schoolNameStr,schoolType);
				SchoolEntity schoolEntity = resuleEntity.getData();
				// The server's schoolId is copied into id, and name and type are filled from what
				// was sent, because onSuccess reads getId, getName and getTypeId from this entity.
				schoolEntity.setId(schoolEntity.getSchoolId());
				schoolEntity.setName(schoolNameStr);
				schoolEntity.setTypeId(schoolType.toString());
				result = new SuccessfulTaskResult<SchoolEntity>(schoolEntity, "newSchool");
			}
			// Stays null for any task type other than 1 or 2.
			return result;
		}
	}
}
