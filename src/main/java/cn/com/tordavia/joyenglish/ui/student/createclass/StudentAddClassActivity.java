/*
 * Lets a student pick a grade and a class for a chosen school, then join that class if it exists
 * or create it if not; an edit mode updates an existing class instead. onNewIntent reads the
 * launch extras: mode, school id, school type and, in edit mode, the current class.
 * initContentView builds the grade choices from the school type and wires two grids whose binders
 * share one handler, TeacherAddClassHandler, which writes gradeId, gradeName and className.
 * Submitting runs BeforeStudentAddClassTask to look the class up by name. An existing class goes
 * through StudentAddClassDialog and then StudentJoinClassTask; a new one goes through
 * StudentAddClassTask. Every task reports to onSuccess, which branches on the tag string each
 * result carries; TeacherAddClassTask serves the edit path and the takeover or new-class prompts.
 */
package cn.com.tordavia.joyenglish.ui.student.createclass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.AppManager;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.core.user.viewbinder.GradeListBinder;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.entity.common.GradeEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.JoinClassButtonEvent;
import cn.com.tordavia.joyenglish.event.JoinClassEvent;
import cn.com.tordavia.joyenglish.event.TeacherManagementChangeEvent;
import cn.com.tordavia.joyenglish.net.ClassApi;
import cn.com.tordavia.joyenglish.ui.JoinClassActivity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.SuccessDialogActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.ShareClassDialog;
import cn.com.tordavia.joyenglish.ui.dialog.StudentAddClassDialog;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Serves as the TaskProcessListener for all four inner tasks, so onSuccess, onFailed and
 * onComplete receive callbacks from every task and must tell them apart by the tag on the result.
 */
public class StudentAddClassActivity extends ProgressActivity implements
		TaskProcessListener, View.OnClickListener {
	@Override
	protected void renderPage() {

	}

	@Override
	protected int getMenuTitleResId() {
		// Parsing the launch extras here sets isAdd before the title is chosen, and also fills
		// schoolid, stype and the edit-mode fields that initContentView and the tasks read; if
		// there are no extras the screen finishes and isAdd keeps its default of true.
		onNewIntent(getIntent());
		return isAdd ? R.string.pageMenu_add_class : R.string.pageMenu_update_class;
	}

	/**
	 * initGradeList fills these three lists; grade id 6 lands in the primary list as a sixth
	 * grade, or in the middle list as a preparatory class when preMiddleFlag is set.
	 */
	private List<GradeEntity> mFgradeList;//小学年级选项
	private List<GradeEntity> mMgradeList;//中学年级选项
	private List<GradeEntity> mHgradeList;//高中年级选项

	/**
	 * Read from the "preMiddleFlag" intent extra in initGradeList; it decides which list receives
	 * grade id 6.
	 */
	private boolean preMiddleFlag = false;

	private StudentJoinClassTask studentJoinClassTask;

	private CheckBox allowJoinCb;
	private Button subBtn;
	private View updateBtnTv;
	private View cancelBtnTv;
	private View subBtnLl;
	private View updateBtnLl;
	private TextView selectGradeTv;
	private TextView selectClassTv;
	private TextView myClassTv_1;
	private TextView myClassTv_2;
	private GridView gradeGv_1;
	private GridView gradeGv_2;
	private EditText otherClassEv;
	private TextView otherClassTv;
	private View view_otherclass;
	/**
	 * Grade options shown in the first grid, assembled in initContentView from the three lists
	 * according to stype; at most one entry is checked at a time.
	 */
	private List<GradeEntity> gradeList = new ArrayList<GradeEntity>();
	/**
	 * Eight class options with ids 1 to 8 and names "1班" to "8班"; in edit mode className is
	 * matched against these names to decide whether the current class is one of them or a custom
	 * name.
	 */
	private List<GradeEntity> classList;
	private WrapEntityListAdapter gradeGvAdapter_1 = null;
	private WrapEntityListAdapter gradeGvAdapter_2 = null;
	private TeacherAddClassTask teacherAddClassTask;
	private BeforeStudentAddClassTask beforeStudentAddClassTask;
	private StudentAddClassTask studentAddClassTask;
	private TextView tv_school_name;

	/**
	 * Receives selection messages: what 1 selects a grade, and what 2 selects a class, where a
	 * GradeEntity with id -1 stands for the custom-name option.
	 */
	protected Handler handler = new TeacherAddClassHandler(this);

	/**
	 * -1 means no grade chosen yet; both submit paths refuse to proceed until the handler stores a
	 * real grade id here.
	 */
	private Integer gradeId = -1;
	/**
	 * Holds either the name of the class cell picked in the grid, such as "3班", or the text typed
	 * into the custom field, which the TextWatcher copies in on every change; null or empty means
	 * nothing is chosen.
	 */
	private String className;
	private String gradeName;
	private String studentCount;
	private boolean isAllowJoin;
	private String classIdStr;
	/**
	 * true shows the add button row; false shows the update and cancel row and preloads the class
	 * being edited.
	 */
	private Boolean isAdd = true;
	private String schoolname;
	private String schooltype;
	/**
	 * Parsed from the "schooltype" extra; initContentView uses it to choose which grade lists
	 * appear.
	 */
	private int stype;

	private String schoolid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_create_class);
		// Reads the mode and school name again and shows the school name in the title text view.
		if (getIntent() != null) {
			tv_school_name = (TextView) findViewById(R.id.text_activity_menuname);
			Bundle bundle = this.getIntent().getExtras();
			isAdd = bundle.getBoolean("isAdd");
			schoolname = bundle.getString("schoolname");
			tv_school_name.setText(schoolname);
		}

	}

	@Override
	protected void onNewIntent(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle == null) {
			Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		isAdd = bundle.getBoolean("isAdd");
		schoolid = bundle.getString("schoolid");
		schooltype = bundle.getString("schooltype");
		schoolname = bundle.getString("schoolname");
		// schooltype must be a numeric string; Integer.parseInt throws on null or non-digit text.
		stype = Integer.parseInt(schooltype);
		// Only edit mode carries the current class id, grade id, name, student count and
		// allow-join flag.
		if (!isAdd) {
			classIdStr = bundle.getString("classId");
			gradeId = bundle.getInt("gradeId");
			className = bundle.getString("className");
			studentCount = bundle.getString("studentCount");
			isAllowJoin = bundle.getBoolean("isAllowJoin");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 添加自定义班级
		case R.id.teacher_add_class_other_tv:
			// The enabled state of the custom-name field doubles as the selection flag for the
			// custom option, so tapping again deselects it, clears the text and forgets className.
			if (otherClassEv.isEnabled()) { // 当前是选中时
				otherClassTv.setBackgroundResource(R.drawable.shape_grade_not_selected);
				hideSoftInputWindow(otherClassEv);
				className = null;
				otherClassEv.setText("");
				otherClassEv.setEnabled(false);
			} else {
				otherClassTv.setBackgroundResource(R.drawable.shape_grade_is_selected);
				otherClassEv.setEnabled(true);
				showSoftInputWindow(otherClassEv);
				className = null;
				// A message with id -1 matches no class cell, so the handler unchecks all eight
				// cells; the id -1 also keeps the handler from disabling the field that was just
				// enabled.
				Message msg = new Message();
				GradeEntity gad = new GradeEntity();
				gad.setId(-1);
				msg.what = 2;
				msg.obj = gad;
				handler.sendMessage(msg);
			}
			break;
		// Same toggle as the custom-name label, so tapping this wider view behaves the same way.
		case R.id.view_otherclass:
			if (otherClassEv.isEnabled()) {
				otherClassTv.setBackgroundResource(R.drawable.shape_grade_not_selected);
				hideSoftInputWindow(otherClassEv);
				className = null;
				otherClassEv.setText("");
				otherClassEv.setEnabled(false);
			} else {
				otherClassTv.setBackgroundResource(R.drawable.shape_grade_is_selected);
				otherClassEv.setEnabled(true);
				showSoftInputWindow(otherClassEv);
				className = null;
				Message msg = new Message();
				GradeEntity gad = new GradeEntity();
				gad.setId(-1);
				msg.what = 2;
				msg.obj = gad;
				handler.sendMessage(msg);
			}
			break;
			// 允许加入班级
		case R.id.teacher_myclass_allowjoin_cb:
			// Mirrors the checkbox into isAllowJoin, which TeacherAddClassTask sends with the
			// update request.
			if (allowJoinCb.isChecked()) {
				isAllowJoin = true;
			} else {
				isAllowJoin = false;
			}
			break;
		// 学生添加班级按钮
		case R.id.teacher_add_class_btn:
			// A class name and a grade are both required; a missing grade shows the same message
			// as a missing name.
			if (StringUtils.isEmpty(className)) {
				showErr("请选择或输入班级名称");
			} else {
				if (gradeId == -1) {
					showErr("请选择或输入班级名称");
				} else {
					// The button stays disabled while the lookup runs, to block a second submit;
					// onFailed or the findClassByName branch of onSuccess turns it back on.
					subBtn.setEnabled(false);
					beforeStudentAddClassTask = new BeforeStudentAddClassTask(this,
							this);
					// Type 1 selects the lookup branch of BeforeStudentAddClassTask, with
					// className as the name to search for under the current gradeId and schoolid.
					beforeStudentAddClassTask.execute(1, className, 1);
					showLoadingDialog("正在添加新班级，请稍后...",
							beforeStudentAddClassTask);
				}

			}
			break;
		// 教师添加班级取消按钮
		case R.id.teacher_add_class_cancel_tv:
			this.finish();
			break;
			// 编辑班级
		case R.id.teacher_update_class_sub_tv:
			if (StringUtils.isEmpty(className)) {
				showErr("请选择或输入班级名称");
			} else {

				if (gradeId == -1) {
					showErr("请选择或输入班级名称");
				} else {
					// Type 3 selects the update branch of TeacherAddClassTask, with arguments in
					// the order grade id, class id string, new name.
					updateBtnTv.setEnabled(false);
					teacherAddClassTask = new TeacherAddClassTask(this,
							this);
					teacherAddClassTask.execute(3, gradeId, classIdStr,
							className);
					showLoadingDialog("正在修改，请稍后...", teacherAddClassTask);

				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param editText
	 */
	public void hideSoftInputWindow(View editText) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
		imm.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 显示软键盘
	 * 
	 * @param editText
	 */
	public void showSoftInputWindow(View editText) {
		// Focus goes to the field first so the input method attaches to it before the keyboard is
		// requested.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}



	@Override
	public void onComplete(Object... params) throws AppException {
		// Runs after any of the tasks finishes and closes the loading indicator opened by
		// showLoadingDialog.
		super.closeLoadingProgress();

	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// Re-enables both submit buttons after any task fails, so the user can retry either path.
		subBtn.setEnabled(true);
		updateBtnTv.setEnabled(true);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null) {
			// The payload is read from params[0] and a tag from the first element of params[1];
			// the tags compared below match the strings the inner tasks pass to
			// SuccessfulTaskResult.
			Object[] otherParams = (Object[]) params[1];
			if ("gradeList".equalsIgnoreCase((String) otherParams[0])) {
				// Rebuilds the grade options from the payload and recreates the eight class cells,
				// then repeats the edit-mode preselection before handing both lists to the
				// adapters.
				gradeList = new ArrayList<GradeEntity>(
						(List<GradeEntity>) params[0]);
				classList = new ArrayList<GradeEntity>();
				for (int i = 1; i <= 8; i++) {
					GradeEntity grade = new GradeEntity();
					grade.setId(i);
					grade.setName(String.valueOf(i) + "班");
					grade.setCheckFlag(false);
					grade.setProgress(0);
					classList.add(grade);
				}

				if (!isAdd) {
					for (GradeEntity grade : gradeList) {
						if (grade.getId() == gradeId) {
							grade.setCheckFlag(true);
						}
					}
					boolean flag = true;
					for (GradeEntity grade : classList) {
						// The comparison ignores case; a name that matches none of "1班" to "8班",
						// such as "实验班", leaves flag true and is placed in the custom field
						// instead.
						if (className.equalsIgnoreCase(grade.getName())) {
							flag = false;
							grade.setCheckFlag(true);
						}
					}
					if (flag) {
						otherClassTv.setBackgroundResource(R.drawable.shape_grade_is_selected);
						otherClassEv.setEnabled(true);
						showSoftInputWindow(otherClassEv);
						otherClassEv.setText(className);
					}
				}
				gradeGvAdapter_1.setListData(gradeList);
				gradeGvAdapter_2.setListData(classList);
			} else if ("addClass"
					.equalsIgnoreCase((String) otherParams[0])) {
				ApiDataEntity<ClassEntity> classResult = (ApiDataEntity<ClassEntity>) params[0];
				// dealResult 0 means the class was added. 2 means the class already has a teacher,
				// so a takeover prompt carries its class id. 3 prompts to create a new class,
				// which runs addClass again with process 2. Any other value shows an error.
				if (classResult.getData().getDealResult() == 0) {
					ClassEntity entity = classResult.getData();
					EventBus.getDefault().post(new TeacherManagementChangeEvent(new ClassEntity(className, gradeName, gradeId)));// 通知
					UserEntity user = AppContext.getInstance()
							.getLoginUserEntity();
					user.setTags(entity.getTags());
					showSucc("添加成功");
				} else if (2 == classResult.getData().getDealResult()) {
					subBtn.setEnabled(true);
					updateBtnTv.setEnabled(true);
					showDialog("此班级已有任课老师，是否接管该班级？", 2, classResult
							.getData().getClassId().toString());
				} else if (3 == classResult.getData().getDealResult()) {
					subBtn.setEnabled(true);
					showDialog("是否添加为新班级？", 3, className);
				} else {
					subBtn.setEnabled(true);
					showErr("您已经是该班级的任课老师");
				}
			} else if ("applyClass"
					.equalsIgnoreCase((String) otherParams[0])) {
				showSucc("申请成功");
			} else if ("updateClass".equalsIgnoreCase((String) otherParams[0])) {
				EventBus.getDefault().post(new TeacherManagementChangeEvent(new ClassEntity(className, gradeName, gradeId)));// 通知
				showSucc("修改成功");
			} else if ("studentAddClass".equalsIgnoreCase((String) otherParams[0])) {
				// The class code comes from the result, and the display name from the logged-in
				// user, which StudentAddClassTask set to the grade name without spaces plus
				// className before this callback ran.
				ApiDataEntity<ClassEntity> classResult = (ApiDataEntity<ClassEntity>) params[0];
				String classCode_share = classResult.getData().getClassCode()+"";
				String className_share = mApp.getLoginUserEntity().getClassName();
				// Closes this screen and the earlier screens of the join flow through AppManager,
				// then opens the share dialog, marking "add" when the server reports the class
				// already existed and "create" otherwise.
				AppManager.getAppManager().finishActivity(
						StudentAddClassActivity.class);
				AppManager.getAppManager().finishActivity(
						StudentAddSchoolActivity.class);
				AppManager.getAppManager().finishActivity(
						StudentSelectAreaListActivity.class);
				AppManager.getAppManager().finishActivity(
						StudentSelectSchoolListActivity.class);
				AppManager.getAppManager().finishActivity(
						JoinClassActivity.class);
				this.finish();
				Intent intent = new Intent();
				intent.setClass(this, ShareClassDialog.class);
				if (classResult.getData().isClassExist()) {
					intent.putExtra("create_add", "add");
				} else {
					intent.putExtra("create_add", "create");
				}
				intent.putExtra("classCode_share", classCode_share);
				intent.putExtra("className_share", className_share);
				startActivity(intent);

			} else if ("findClassByName".equalsIgnoreCase((String) otherParams[0])) {
				// If the lookup finds the class, the student confirms in StudentAddClassDialog,
				// whose result arrives in onActivityResult under request code 100; if not,
				// StudentAddClassTask creates it with the same name.
				ApiDataEntity<ClassEntity> result = (ApiDataEntity<ClassEntity>) params[0];
				boolean isExistFlag = result.getData().isExistFlag();
				if (isExistFlag) {
					subBtn.setEnabled(true);
					Integer classid =result.getData().getClassId();
					String classCode =result.getData().getClassCode();
					Intent intent = new Intent(mContext,StudentAddClassDialog.class);
					intent.putExtra("classCode", classCode);
					intent.putExtra("classid", classid + "");
					// The display name keeps the spaces in the grade name, for example "初  一" plus
					// "3班" gives "初  一3班", whereas the tasks strip them before saving.
					intent.putExtra("name", gradeName + className);
					startActivityForResult(intent, 100);
				} else {
					subBtn.setEnabled(true);
					studentAddClassTask = new StudentAddClassTask(this, this);
					studentAddClassTask.execute(1, className, 1);
					showLoadingDialog("正在添加新班级，请稍后...", studentAddClassTask);
				}

			}else if ("studentAddClassByClassId".equalsIgnoreCase((String) otherParams[0])) {
				// Same teardown as the studentAddClass branch, but the share extras come from the
				// class code and name that StudentJoinClassTask stored on the logged-in user.
				AppManager.getAppManager().finishActivity(
						StudentAddClassActivity.class);
				AppManager.getAppManager().finishActivity(
						StudentAddSchoolActivity.class);
				AppManager.getAppManager().finishActivity(
						StudentSelectAreaListActivity.class);
				AppManager.getAppManager().finishActivity(
						StudentSelectSchoolListActivity.class);
				AppManager.getAppManager().finishActivity(
						JoinClassActivity.class);
				this.finish();
				Intent intent = new Intent();
				ApiDataEntity<ClassEntity> classResult = (ApiDataEntity<ClassEntity>) params[0];
				intent.setClass(this, ShareClassDialog.class);
				if (classResult.getData().isClassExist()) {
					intent.putExtra("create_add", "add");
				} else {
					intent.putExtra("create_add", "create");
				}
				intent.putExtra("classCode_share", mApp.getLoginUserEntity().getClassCode());
				intent.putExtra("className_share", mApp.getLoginUserEntity().getClassName());
				startActivity(intent);

			}
		}
	}

	/**
	 * 显示错误信息
	 *
	 * @param errMsg
	 */
	public void showErr(String errMsg) {
		// A plain alert whose OK button only closes it.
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

	/**
	 * Request code 10000 makes onActivityResult finish this screen once the success dialog
	 * returns, whatever its result code.
	 */
	public void showSucc(String succMsg) {
		Intent intent = new Intent(this, SuccessDialogActivity.class);
		intent.putExtra("msg", succMsg);
		intent.putExtra("isAdd", isAdd);
		startActivityForResult(intent, 10000);
	}
	/**
	 * 显示确认对话框
	 *
	 * @param Msg
	 */
	public void showDialog(String Msg, final int type, final String value) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(Msg);
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (type == 2) {// 接管该班级
							teacherAddClassTask = new TeacherAddClassTask(
									StudentAddClassActivity.this,
									StudentAddClassActivity.this);
							teacherAddClassTask.execute(2, value);
						} else {// 新建一个班级
							teacherAddClassTask = new TeacherAddClassTask(
									StudentAddClassActivity.this,
									StudentAddClassActivity.this);
							teacherAddClassTask.execute(1, value, 2);
						}

					}
				}).create();
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		dialog.show();
	}

	@Override
	protected void initContentView(View contentView) {
		// Must run first: it fills the three grade lists and classList, which the stype switch and
		// the edit-mode preselection below read.
		this.initGradeList();

		selectGradeTv = (TextView) contentView
				.findViewById(R.id.teacher_select_grade_tv);
		gradeGv_1 = (GridView) contentView
				.findViewById(R.id.teacher_select_grade_gv);
		selectClassTv = (TextView) contentView
				.findViewById(R.id.teacher_add_class_select_class_tv);
		gradeGv_2 = (GridView) contentView
				.findViewById(R.id.teacher_select_class_m_gv);
		myClassTv_1 = (TextView) contentView
				.findViewById(R.id.teacher_myclass_tv);
		myClassTv_2 = (TextView) contentView
				.findViewById(R.id.teacher_myclass_name_tv);
		gradeGvAdapter_1 = new WrapEntityListAdapter(mContext,
				R.layout.item_selected_grade);
		// Both grids use the same handler, whose what codes tell grade selections apart from class
		// selections.
		gradeGvAdapter_1.setViewBinder(new GradeListBinder(handler));
		gradeGv_1.setAdapter(gradeGvAdapter_1);
		gradeGvAdapter_2 = new WrapEntityListAdapter(mContext,
				R.layout.item_selected_grade);
		gradeGvAdapter_2.setViewBinder(new GradeListBinder(handler));
		gradeGv_2.setAdapter(gradeGvAdapter_2);

		otherClassTv = (TextView) contentView
				.findViewById(R.id.teacher_add_class_other_tv);
		otherClassTv.setOnClickListener(this);
		otherClassEv = (EditText) contentView
				.findViewById(R.id.teacher_add_class_other_et);
		view_otherclass = (View) contentView.findViewById(R.id.view_otherclass);
		view_otherclass.setOnClickListener(this);
		otherClassEv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit overwrites className, so typing replaces any grid choice, and
				// clearing the field leaves className empty.
				className = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// stype 1 shows primary grades; 2 middle; 5 primary then middle; 6 middle then high; 7
		// high; 8 all three; any other value middle then high. For example, stype 5 with
		// preMiddleFlag false lists ids 1 to 6 and then 7 to 9.
		if(stype==1){//小学
			gradeList.addAll(mFgradeList);
		}else if(stype==2){//初中
			gradeList.addAll(mMgradeList);
		}else if(stype==5){//九年一贯制
			gradeList.addAll(mFgradeList);
			gradeList.addAll(mMgradeList);
		}else if(stype==6){
			gradeList.addAll(mMgradeList);
			gradeList.addAll(mHgradeList);
		}else if(stype==7){
			gradeList.addAll(mHgradeList);
		}else if(stype==8){//小初高一贯
			gradeList.addAll(mFgradeList);
			gradeList.addAll(mMgradeList);
			gradeList.addAll(mHgradeList);
		}
		else{
					gradeList.addAll(mMgradeList);
			            gradeList.addAll(mHgradeList);
		}
		allowJoinCb = (CheckBox) contentView
				.findViewById(R.id.teacher_myclass_allowjoin_cb);
		allowJoinCb.setOnClickListener(this);
		subBtnLl = (View) contentView.findViewById(R.id.teacher_add_class_btn_ll);
		subBtn = (Button) contentView.findViewById(R.id.teacher_add_class_btn);
		subBtn.setOnClickListener(this);
		updateBtnLl = (View) contentView.findViewById(R.id.teacher_add_class_update_btn_ll);
		updateBtnTv = (View) contentView.findViewById(R.id.teacher_update_class_sub_tv);
		cancelBtnTv = (View) contentView.findViewById(R.id.teacher_add_class_cancel_tv);
		updateBtnTv.setOnClickListener(this);
		cancelBtnTv.setOnClickListener(this);

		// Edit mode relabels the headings, shows the student count and allow-join state, swaps the
		// button rows, and pre-checks the grade whose id equals gradeId and the class whose name
		// matches className.
		if (!isAdd) {// 修改班级
			selectGradeTv.setText("修改年级");
			selectClassTv.setText("修改班级");
			myClassTv_1.setText("当前人数");
			allowJoinCb.setChecked(isAllowJoin);
			subBtnLl.setVisibility(View.GONE);
			updateBtnLl.setVisibility(View.VISIBLE);
			myClassTv_2.setText(studentCount);
			for (GradeEntity grade : gradeList) {
				if (grade.getId() == gradeId) {
					grade.setCheckFlag(true);
				}
			}
			boolean flag = true;
			for (GradeEntity grade : classList) {
				// Edit mode needs a non-null className from the extras, because equalsIgnoreCase
				// is called on it.
				if (className.equalsIgnoreCase(grade.getName())) {
					flag = false;
					grade.setCheckFlag(true);
				}
			}
			if (flag) {
				otherClassTv.setBackgroundResource(R.drawable.shape_grade_is_selected);
				otherClassEv.setEnabled(true);
				showSoftInputWindow(otherClassEv);
				otherClassEv.setText(className);
			}
		} else {
			selectGradeTv.setText("选择年级");
			selectClassTv.setText("选择班级");
			myClassTv_1.setVisibility(View.GONE);
			myClassTv_2.setVisibility(View.GONE);
			subBtnLl.setVisibility(View.VISIBLE);
			updateBtnLl.setVisibility(View.GONE);
			allowJoinCb.setVisibility(View.GONE);

		}
		// The lists go to the adapters only after the preselection flags are set, so the first
		// draw already shows the checked cells.
		gradeGvAdapter_1.setListData(gradeList);
		gradeGvAdapter_2.setListData(classList);

	}

	private void initGradeList() {
		mFgradeList = new ArrayList<GradeEntity>();
		mMgradeList = new ArrayList<GradeEntity>();
		mHgradeList = new ArrayList<GradeEntity>();
		// Ids 1 to 12 follow grade order, and every entry starts unchecked; gradeId stores this
		// id.
		mFgradeList.add(new GradeEntity(1, "一年级", 1, false));
		mFgradeList.add(new GradeEntity(2, "二年级", 1, false));
		mFgradeList.add(new GradeEntity(3, "三年级", 1, false));
		mFgradeList.add(new GradeEntity(4, "四年级", 1, false));
		mFgradeList.add(new GradeEntity(5, "五年级", 1, false));
		try{
			// Any exception leaves preMiddleFlag false. In both outcomes grade 6 keeps id 6, so
			// gradeId means the same grade either way.
			preMiddleFlag = getIntent().getBooleanExtra("preMiddleFlag", false);
		}catch(Exception e){
			}
		if(preMiddleFlag){
			mMgradeList.add(new GradeEntity(6, "预备班", 2, false));
		}else{
			mFgradeList.add(new GradeEntity(6, "六年级", 1, false));
		}
		mMgradeList.add(new GradeEntity(7, "初  一", 2, false));
		mMgradeList.add(new GradeEntity(8, "初  二", 2, false));
		mMgradeList.add(new GradeEntity(9, "初  三", 2, false));
		mHgradeList.add(new GradeEntity(10, "高  一", 3, false));
		mHgradeList.add(new GradeEntity(11, "高  二", 3, false));
		mHgradeList.add(new GradeEntity(12, "高  三", 3, false));
		classList = new ArrayList<GradeEntity>();
		// Class cells use ids 1 to 8, which never collide with the -1 id that marks the
		// custom-name option.
		for (int i = 1; i <= 8; i++) {
			GradeEntity grade = new GradeEntity();
			grade.setId(i);
			grade.setName(String.valueOf(i) + "班");
			grade.setCheckFlag(false);
			grade.setProgress(0);
			classList.add(grade);
		}
	}

	/**
	 * A static class with an explicit back-reference to the activity, through which it reads and
	 * writes the selection fields and adapters.
	 */
	static class TeacherAddClassHandler extends Handler {
		private StudentAddClassActivity me = null;

		public TeacherAddClassHandler(StudentAddClassActivity me) {
			this.me = me;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Checks the tapped grade, unchecks the others, and stores its id and name in gradeId
			// and gradeName.
			case 1:
				// 设置年级
				GradeEntity grade = (GradeEntity) msg.obj;
				List<WrapDataEntity> dataList = me.gradeGvAdapter_1.getListData();
				checkboxChanged(dataList, grade, 1);
				me.gradeGvAdapter_1.notifyDataSetChanged();
				break;
			case 2:
				// 设置班级
				GradeEntity grade2 = (GradeEntity) msg.obj;
				// Picking a real class turns off the custom field. Clearing its text fires the
				// TextWatcher, which sets className to "", and this happens before checkboxChanged
				// writes the chosen name, so the chosen name is the one that stays.
				if (grade2.getId() != -1) {
					me.otherClassTv
							.setBackgroundResource(R.drawable.shape_grade_not_selected);
					me.otherClassEv.setText("");
					me.hideSoftInputWindow(me.otherClassEv);
					me.otherClassEv.setEnabled(false);
				}
				// In add mode the name is reset before the scan; a real id then sets it again,
				// while id -1 leaves it empty until the user types.
				if (me.isAdd) {
					me.className = "";
				}
				List<WrapDataEntity> dataList2 = me.gradeGvAdapter_2
						.getListData();
				checkboxChanged(dataList2, grade2, 2);
				me.gradeGvAdapter_2.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

		/**
		 * 改变选中项
		 *
		 * @param dataList
		 * @param grade
		 *            被选中的实体
		 */
		private void checkboxChanged(List<WrapDataEntity> dataList,
				GradeEntity grade, int type) {
			// Single selection: only the entry whose id matches is checked, and all others are
			// unchecked. If no id matches, as with -1, everything is unchecked and the stored id
			// and name stay as they were. For example, grade id 8 sets gradeId to 8 and gradeName
			// to "初  二".
			for (WrapDataEntity wrapEntity : dataList) {
				GradeEntity bean = (GradeEntity) wrapEntity.getData();
				if (bean.getId() == grade.getId()) {
					bean.setCheckFlag(true);
					if (type == 1) {
						me.gradeId = bean.getId();
						me.gradeName = bean.getName();
					} else {
						me.className = bean.getName();
					}
				} else {
					bean.setCheckFlag(false);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case 100:
			if (resultCode == RESULT_OK) {
				// The dialog returns the class id as a string extra, and StudentJoinClassTask
				// joins by that id; type 1 selects its join branch.
				String classid = data.getStringExtra("classid");
				studentJoinClassTask = new StudentJoinClassTask(this, this,
						classid);
				studentJoinClassTask.execute(1, className, 1);
				showLoadingDialog("正在添加新班级，请稍后...", studentAddClassTask);
			}
			break;
		case 10000:
			// Returning from the success dialog closes this screen.
			finish();
			break;
		}

	}
	/**
	 * 学生添加新班级\加入班级
	 *
	 */
	class StudentAddClassTask extends BusinessTask {
		private ClassApi classApi = new ClassApi();

		protected StudentAddClassTask(BaseActivity context,
									  TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// Only type 1 calls the server, sending gradeId as a string with the class name and
			// schoolid; any other type returns an empty success.
			int typeInt = (Integer) params[0];
			SuccessfulTaskResult result = null;

			if (typeInt == 1) {
				String classNameStr = (String) params[1];
				ApiDataEntity<ClassEntity> result1 = classApi
						.studentAddClass(StudentAddClassActivity.this.mContext, String.valueOf(gradeId),
								classNameStr, schoolid);
				// Stores the returned tags, the class id as a one-element array and the school
				// name on the logged-in user.
				Set<String> set = result1.getData().getTags();
				StudentAddClassActivity.this.mApp.getLoginUserEntity().setTags(set);
				int ci[] = { result1.getData().getClassId() };
				StudentAddClassActivity.this.mApp.getLoginUserEntity().setClassId(ci);
				StudentAddClassActivity.this.mApp.getLoginUserEntity().setSchoolName(schoolname);
				// The saved class name is the grade name with all spaces removed plus className,
				// for example "初  一" and "3班" give "初一3班".
				String gradeNametrim = gradeName.replace(" ", "");
				StudentAddClassActivity.this.mApp.getLoginUserEntity().setClassName(
						gradeNametrim + className);
				EventBus.getDefault().post(new JoinClassButtonEvent());// 通知
				// A failure while storing the class code is swallowed, so the task still returns
				// its result after the join went through.
				try {
					StudentAddClassActivity.this.mApp.getLoginUserEntity().setClassCode(
							result1.getData().getClassCode());
				} catch (Exception e) {

				}

				// The "studentAddClass" tag routes this result to the matching branch of
				// onSuccess.
				result = new SuccessfulTaskResult<ApiDataEntity<ClassEntity>>(
						result1, "studentAddClass");

			} else {
				result = new SuccessfulTaskResult<Object>(null);
			}
			return result;
		}
	}
	/**
	 * 学生添加新班级\加入班级 通过classId
	 *
	 */
	class StudentJoinClassTask extends BusinessTask {
		private ClassApi classApi;
		String classid;

		protected StudentJoinClassTask(BaseActivity context,
									   TaskProcessListener processListener, String classid) {
			super(context, processListener);
			this.classid = classid;
			classApi = new ClassApi();
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			int typeInt = (Integer) params[0];
			SuccessfulTaskResult result = null;

			if (typeInt == 1) {
				String s = (String) params[1];
				// Joins by the class id given to the constructor rather than by name; params[1] is
				// read but plays no part in the request.
				ApiDataEntity<ClassEntity> result1 = classApi
						.studentAddClassByClassId(StudentAddClassActivity.this.mContext, this.classid);
				Set<String> set = result1.getData().getTags();
				StudentAddClassActivity.this.mApp.getLoginUserEntity().setTags(set);
				int ci[] = { result1.getData().getClassId() };
				StudentAddClassActivity.this.mApp.getLoginUserEntity().setClassId(ci);
				StudentAddClassActivity.this.mApp.getLoginUserEntity().setClassCode(
						result1.getData().getClassCode());
				StudentAddClassActivity.this.mApp.getLoginUserEntity().setSchoolName(schoolname);
				String gradeNametrim = gradeName.replace(" ", "");
				// The school name and the school money name from the result go on the user
				// returned by AppContext.getInstance(), while the other fields go on mApp's login
				// user.
				UserEntity loginUser = AppContext.getInstance()
						.getLoginUserEntity();
				loginUser.setSchoolName(schoolname);
				loginUser.setSchoolMoneyName(result1.getData()
						.getSchoolMoneyName());
				StudentAddClassActivity.this.mApp.getLoginUserEntity().setClassName(gradeNametrim + className);
				// Posts the shared JoinClassEvent instance after the user fields are set.
				EventBus.getDefault().post(JoinClassEvent.instance);// 通知
				try {
					StudentAddClassActivity.this.mApp.getLoginUserEntity().setClassCode(
							result1.getData().getClassCode());
				} catch (Exception e) {

				}
				result = new SuccessfulTaskResult<ApiDataEntity<ClassEntity>>(
						result1, "studentAddClassByClassId");

			} else {
				result = new SuccessfulTaskResult<Object>(null);
			}
			return result;
		}
	}
	/**
	 * 学生添加新班级\加入班级 前置验证
	 *
	 */
	class BeforeStudentAddClassTask extends BusinessTask {
		private ClassApi classApi = new ClassApi();

		protected BeforeStudentAddClassTask(BaseActivity context,
											TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			int typeInt = (Integer) params[0];
			SuccessfulTaskResult result = null;

			if (typeInt == 1) {
				String classNameStr = (String) params[1];
				// Only looks the class up by grade id, name and school and changes no user state;
				// onSuccess decides between joining and creating based on isExistFlag.
				ApiDataEntity<ClassEntity> result1 = classApi.findClassByName(
						StudentAddClassActivity.this.mContext, gradeId + "", classNameStr, schoolid);
				result = new SuccessfulTaskResult<ApiDataEntity<ClassEntity>>(
						result1, "findClassByName");

			} else {
				result = new SuccessfulTaskResult<Object>(null);
			}
			return result;
		}
	}

	/**
	 * 添加班级、申请接管班级或修改班级
	 *
	 */
	class TeacherAddClassTask extends BusinessTask {
		private ClassApi classApi = new ClassApi();

		protected TeacherAddClassTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// Type 1 adds a class with the current gradeId and a process flag and is tagged
			// "addClass". Type 2 applies for a takeover by class id, tagged "applyClass". Type 3
			// updates grade, name and isAllowJoin, tagged "updateClass".
			int typeInt = (Integer) params[0];
			SuccessfulTaskResult result = null;

			if (typeInt == 1) {
				String classNameStr = (String) params[1];
				int processInt = (Integer) params[2];
				ApiDataEntity<ClassEntity> result1 = classApi.addClass(
						StudentAddClassActivity.this.mContext, gradeId, classNameStr, processInt);
				result = new SuccessfulTaskResult<ApiDataEntity<ClassEntity>>(
						result1, "addClass");
			} else if (typeInt == 2) {// 申请接管班级
				// This local variable shadows the field of the same name; the id here comes from
				// the task arguments.
				String classIdStr = (String) params[1];
				int result1 = classApi.applyClass(StudentAddClassActivity.this.mContext, classIdStr);
				result = new SuccessfulTaskResult<Integer>(result1, "applyClass");
			} else if (typeInt == 3) {// 修改班级
				int gradeIdInt = (Integer) params[1];
				String classIdStr = (String) params[2];
				String classIdname = (String) params[3];
				int result1 = classApi.updateClass(StudentAddClassActivity.this.mContext,
						gradeIdInt, classIdStr, classIdname, isAllowJoin);
				result = new SuccessfulTaskResult<Integer>(result1,
						"updateClass");
			} else {
				result = new SuccessfulTaskResult<Object>(null);
			}
			return result;
		}
	}

}
