/*
 * Lets a teacher create a class by picking a grade and a class name, join an existing class by
 * typing its class code, or, in edit mode, change a class's grade and name or quit it. onNewIntent
 * copies the mode and the edited class from intent extras into fields. initContentView builds a
 * grade grid and a class grid, and TeacherAddClassHandler keeps one cell checked per grid while
 * recording gradeId, gradeName and className. onClick checks those fields and starts one of the
 * inner tasks. onSuccess dispatches on the tag carried in each task result to update the logged-in
 * user's class ids, post EventBus events and open share or success dialogs.
 */
package cn.com.tordavia.joyenglish.ui.teacher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.core.teacher.task.TeacherQuitClassTask;
import cn.com.tordavia.joyenglish.core.user.viewbinder.GradeListBinder;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.entity.common.GradeEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.MessageTeacherAccountUpdateNewButtonEvent;
import cn.com.tordavia.joyenglish.event.MessageUpdateNewButtonEvent;
import cn.com.tordavia.joyenglish.event.TeacherManagementChangeEvent;
import cn.com.tordavia.joyenglish.net.ClassApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.SuccessDialogActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.ShareClassDialog;
import cn.com.tordavia.joyenglish.ui.dialog.YesNoDialog;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.widget.CustomGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own views and as the TaskProcessListener for every task it
 * starts, so onSuccess, onFailed and onComplete receive results from all of them.
 */
public class TeacherAddClassActivity extends ProgressActivity implements
		TaskProcessListener, View.OnClickListener {
	/**
	 * Grades shown in the first grid; initContentView fills it from the per-level lists according
	 * to the user's school type.
	 */
	private List<GradeEntity> gradeList = new ArrayList<GradeEntity>();
	/**
	 * Preset class choices 1班 to 8班 with ids 1 to 8 for the second grid; an id of -1 matches none
	 * of them.
	 */
	private List<GradeEntity> classList;
	private CustomGridView gradeGv_1, gradeGv_2;
	private TextView selectGradeTv, selectClassTv, myClassTv_1, myClassTv_2;

	/**
	 * Custom class name box, whose enabled state doubles as the flag that the custom-name option
	 * is selected; the second field takes a class code for joining an existing class.
	 */
	private EditText otherClassEv,et_teacher_addclass_byclassid;
	private WrapEntityListAdapter gradeGvAdapter_1 = null;
	private WrapEntityListAdapter gradeGvAdapter_2 = null;
	private TextView otherClassTv;
	private CheckBox allowJoinCb;
	private Button subBtn;
	private View ll_other_class;
	/**
	 * Receives selection messages from the grids and from this class; see TeacherAddClassHandler
	 * for the what codes.
	 */
	protected Handler handler = new TeacherAddClassHandler(this);
	/**
	 * -1 means no grade has been chosen; both submit paths refuse to continue while it is -1.
	 */
	private Integer gradeId = -1;
	private String gradeName;
	/**
	 * Chosen or typed class name, written by the grid handler, the custom-name text watcher and
	 * the edit-mode extras, and reset to null or empty whenever another way of choosing the class
	 * is taken.
	 */
	private String className;
	private String studentCount;
	private View updateBtnTv, cancelBtnTv;
	private TextView useful_text;
	private boolean isAllowJoin;
	/**
	 * In edit mode classIdStr and classId both hold the "classId" extra; the first goes to the
	 * update task, the second to the quit task.
	 */
	private String classIdStr;
	private String classId;
	private LinearLayout ll_middle;
	private View subBtnLl, updateBtnLl,view_otherclass;
	/**
	 * true for create/join mode, false for editing an existing class; it decides the title, which
	 * buttons show and whether the handler clears className.
	 */
	private Boolean isAdd = true;
	private TeacherQuitClassTask teacherQuitClassTask;
	/**
	 * Request code for the quit confirmation; the success dialog uses 10000.
	 */
	private static final int REQUESTCODE_YESNODIALOG = 100;
	private TeacherAddClassTask teacherAddClassTask;

	/**
	 * Grade entries grouped by level and built by initGradeList: ids 1–5 plus 6 unless the
	 * pre-middle flag is set, ids 7–9 plus 6 when it is, and ids 10–12.
	 */
	private List<GradeEntity> mFgradeList;
	private List<GradeEntity> mMgradeList;
	private List<GradeEntity> mHgradeList;

	/**
	 * Full display size in pixels; only mHeight is used, to size the middle area.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Measured size of the bottom bar, known only after the first layout pass.
	 */
	private int height;
	private int width;
	private RelativeLayout rl_bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_teacher_add_class);


		if (getIntent() != null) {
			isAdd = getIntent().getExtras().getBoolean("isAdd");
			if (!isAdd) {
				// 修改班级时显示退出班级按钮，隐藏其他班级选项
				useful_text = (TextView) findViewById(R.id.useful_text);
				useful_text.setText("退出班级");
				useful_text.setVisibility(View.VISIBLE);
				// Its click reaches onClick's useful_text case, which asks for confirmation before
				// the quit task runs.
				useful_text.setOnClickListener(this);
				Drawable drawable = getResources().getDrawable(R.drawable.ic_quit);
				/// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				useful_text.setCompoundDrawables(drawable, null, null, null);
				useful_text.setCompoundDrawablePadding(10);
				ll_other_class = findViewById(R.id.ll_other_class);
				ll_other_class.setVisibility(View.GONE);
			}
		}
		WindowManager wm = this.getWindowManager();

		// The display size is read once here and not updated on later configuration changes within
		// this instance.
		mWidth = wm.getDefaultDisplay().getWidth();
		mHeight = wm.getDefaultDisplay().getHeight();

		ViewTreeObserver vto = rl_bottom.getViewTreeObserver();
		// The bottom bar has no size until it is laid out, so the middle area is sized inside a
		// layout listener.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so later layout passes do not resize the
				// middle area again.
				rl_bottom.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				height = rl_bottom.getHeight();
				width = rl_bottom.getWidth();
				ViewGroup.LayoutParams lp = ll_middle.getLayoutParams();
				// Middle area height = screen height minus bottom bar height minus the title
				// height in pixels.
				lp.height = mHeight - height - getResources().getDimensionPixelSize(R.dimen.mainpage_title_height);
				// For example, a 1920 px screen, a 150 px bottom bar and a 96 px title leave 1674
				// px for the middle area.
				ll_middle.setLayoutParams(lp);
			}
		});

	}

	/**
	 * Reads the mode and, in edit mode, the class being edited from the extras; missing extras
	 * show an error toast and end the activity. getMenuTitleResId also calls this with the launch
	 * intent, which is how these fields get filled from it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		isAdd = extras.getBoolean("isAdd");
		if (!isAdd) {
			classIdStr = extras.getString("classId");// 班级编号
			gradeId = extras.getInt("gradeId");
			className = extras.getString("className");
			studentCount = extras.getString("studentCount");
			isAllowJoin = extras.getBoolean("isAllowJoin");
			classId = extras.getString("classId");// 退出班级用的参数
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.useful_text:
			// Confirmation dialog; a RESULT_OK reply arrives in onActivityResult, which starts the
			// quit task with classId.
			Intent intent = new Intent(this, YesNoDialog.class);
			intent.putExtra("type", 700002);
			intent.putExtra("title", R.string.quit_class_remind);
			intent.putExtra("content", this.getResources().getString(
					R.string.quit_class_remind_content));
			startActivityForResult(intent, REQUESTCODE_YESNODIALOG);
			break;
		case R.id.teacher_add_class_other_tv:// 自定义班级名称
			if (otherClassEv.isEnabled()) {// 如果是选中的状态则取消
				otherClassTv.setBackgroundResource(R.drawable.shape_grade_not_selected);
				hideSoftInputWindow(otherClassEv);
				className = null;
				// Clearing the text also fires the text watcher, which sets className to the empty
				// string.
				otherClassEv.setText("");
				otherClassEv.setEnabled(false);
			} else {
				otherClassTv.setBackgroundResource(R.drawable.shape_grade_is_selected);
				otherClassEv.setEnabled(true);
				showSoftInputWindow(otherClassEv);
				className = null;
				// A message with id -1 matches no preset class, so the handler unchecks every cell
				// in the class grid and the typed name becomes the only choice.
				Message msg = new Message();
				GradeEntity gad = new GradeEntity();
				gad.setId(-1);
				msg.what = 2;
				msg.obj = gad;
				handler.sendMessage(msg);

			}
			break;
		// Same toggle as the text view case above, so tapping either the label or its surrounding
		// view behaves identically.
		case R.id.view_otherclass://自定义班级名称View
			if (otherClassEv.isEnabled()) {// 如果是选中的状态则取消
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
		case R.id.teacher_myclass_allowjoin_cb:
			if (allowJoinCb.isChecked()) {
				// isAllowJoin is only read by the update task, which sends it with the new grade
				// and name.
				isAllowJoin = true;
			} else {
				isAllowJoin = false;
			}

			break;
		case R.id.teacher_add_class_btn:// 成为班级老师
			String addClassByClassid = et_teacher_addclass_byclassid.getText().toString();

			// Rejects a grade-and-name choice combined with a class code. Picking a grade in the
			// grid also sets gradeName, so the first clause alone fires whenever a grade is picked
			// and a code is typed; the code and custom-name fields are then reset.
			if((gradeId!=-1&&gradeName!=null&&gradeName.length()>0&&addClassByClassid!=null&&addClassByClassid.length()>0)
					||(gradeId!=-1&&className!=null&&className.length()>0&&addClassByClassid!=null&&addClassByClassid.length()>0)){
				et_teacher_addclass_byclassid.setText("");
				otherClassEv.setText("");
				otherClassTv.setBackgroundResource(R.drawable.shape_grade_not_selected);
				showErr("不能同时通过班级名称和班级编号添加班级，请重新添加班级");
				return;
			}
			// A class code takes priority: the join-by-code task runs with process "1" and the
			// name checks below are skipped.
			if(addClassByClassid!=null&&!"".equals(addClassByClassid)){
				TeacherAddClassByClassIdTask task = new TeacherAddClassByClassIdTask(this,this,addClassByClassid,"1");
				task.execute();
				showLoadingDialog("正在添加新班级，请稍后...",task);

				EventBus.getDefault().post(new MessageUpdateNewButtonEvent());
				return;
			}
			if(StringUtils.isEmpty(className)){
				showErr("请选择班级");
				return;
			}
			if(gradeId==-1){
				showErr("请选择年级");
				return;
			}
			// Type 1 adds a class by name, with the class name second and the process value 1
			// third; a response that asks for confirmation re-runs type 1 from showDialog with
			// process 2.
			teacherAddClassTask = new TeacherAddClassTask(this, this);
			teacherAddClassTask.execute(1,className,1);
			showLoadingDialog("正在添加新班级，请稍后...",teacherAddClassTask);
			EventBus.getDefault().post(new MessageTeacherAccountUpdateNewButtonEvent());
			EventBus.getDefault().post(new MessageUpdateNewButtonEvent());

			break;
		case R.id.teacher_add_class_cancel_tv:
			this.finish();
			break;
		case R.id.teacher_update_class_sub_tv:// 修改班级信息 保存
			if (StringUtils.isEmpty(className)) {
				showErr("请选择班级");
				return;
			}
			if (gradeId == -1) {
				showErr("请选择年级");
				return;
			}
			// Stays disabled until onFailed re-enables it, so a second tap cannot start a second
			// update.
			updateBtnTv.setEnabled(false);
			teacherAddClassTask = new TeacherAddClassTask(this, this);
			// Type 3 updates the grade and name of the class in classIdStr.
			teacherAddClassTask.execute(3,gradeId,classIdStr,className);
			showLoadingDialog("正在修改，请稍后...",teacherAddClassTask);

			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard attached to the given view's window.
	 */
	public void hideSoftInputWindow(View view) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Focus is requested first because showSoftInput acts on the focused view; SHOW_IMPLICIT makes
	 * this a non-forced request.
	 */
	public void showSoftInputWindow(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		// Runs after each task to close the loading dialog opened by showLoadingDialog.
		super.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// Re-enables both submit buttons after any failed task, including the update button that
		// the update path disables.
		subBtn.setEnabled(true);
		updateBtnTv.setEnabled(true);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] is the task payload and params[1] an array whose first element is the tag
		// naming the operation; the chain below dispatches on that tag.
		if (params == null) {
			return;
		}

		Object[] otherParams = (Object[]) params[1];
		// 得到年级列表
		if ("gradeList".equalsIgnoreCase((String) otherParams[0])) {
			gradeList = new ArrayList<GradeEntity>((List<GradeEntity>) params[0]);
			// The class list is rebuilt as the eight preset classes, dropping any earlier check
			// marks.
			classList = new ArrayList<GradeEntity>();
			for (int i = 1; i <= 8; i++) {
				GradeEntity grade = new GradeEntity();
				grade.setId(i);
				grade.setName(i + "班");
				grade.setCheckFlag(false);
				grade.setProgress(0);
				classList.add(grade);
			}

			// 编辑班级 获取数据回显
			if (!isAdd) {
				// In edit mode the stored grade and class are checked again so the grids show the
				// current values.
				for (GradeEntity grade : gradeList) {
					if (grade.getId() == gradeId) {
						grade.setCheckFlag(true);
					}
				}

				boolean flag = true;
				for (GradeEntity grade : classList) {
					if (className.equalsIgnoreCase(grade.getName())) {
						flag = false;
						grade.setCheckFlag(true);
					}
				}

				if (flag) {// 当前班级不是1-8班 其他班级
					otherClassTv
							.setBackgroundResource(R.drawable.shape_grade_is_selected);
					otherClassEv.setEnabled(true);
					showSoftInputWindow(otherClassEv);
					otherClassEv.setText(className);
				}

			}

			gradeGvAdapter_1.setListData(gradeList);
			gradeGvAdapter_2.setListData(classList);
		}

		// 添加班级
		else if ("addClass".equalsIgnoreCase((String) otherParams[0])) {
			ApiDataEntity<ClassEntity> classResult = (ApiDataEntity<ClassEntity>) params[0];
			// A dealResult of 0 means the class was created: the cached class ids and tags of the
			// logged-in user are updated, then the share dialog opens and this activity closes.
			if (classResult.getData().getDealResult() == 0) {

				ClassEntity entity = classResult.getData();
				//保存 首次创建班级后 更新班级tag
				EventBus.getDefault().post(new TeacherManagementChangeEvent(new ClassEntity(className,gradeName,gradeId)));
				UserEntity user = AppContext.getInstance().getLoginUserEntity();
				int[] classids = user.getClassId();
				if(classids!=null){
				// Copies the old ids into an array one longer and appends the new id, e.g. [5, 9]
				// plus 12 gives [5, 9, 12]; the user keeps the old array when the response has no
				// class id.
				int[] classId = new int[classids.length + 1];
				for (int i = 0; i < classids.length; i++) {
					classId[i] = classids[i];
				}
					if(entity.getClassId()!=null) {
						classId[classids.length] = entity.getClassId();
						user.setClassId(classId);
					}
				}
				// With no ids yet, the new class id becomes the only entry.
				if(classids==null){
					int[] classId = {entity.getClassId()};
					user.setClassId(classId);
				}
				user.setTags(entity.getTags());

				String classCode_share = classResult.getData().getClassCode()+"";
				// The second tag is the grade name joined with the class name, spaces removed, as
				// built by TeacherAddClassTask.
				String className_share = (String) otherParams[1];
				Intent intent = new Intent();
				intent.setClass(this,ShareClassDialog.class);
				intent.putExtra("create_add", "create");
				intent.putExtra("classCode_share", classCode_share);
				intent.putExtra("className_share", className_share);
				startActivity(intent);
				finish();
			} else if (2 == classResult.getData().getDealResult()){// 此班级已有任课教师，是否接管班级？
				subBtn.setEnabled(true);
				updateBtnTv.setEnabled(true);
				// Accepting runs type 2, an apply request, with the returned class id.
				showDialog("此班级已有任课老师，是否接管该班级？",2, classResult.getData().getClassId().toString());
			} else if (3 == classResult.getData().getDealResult()){
				// Accepting re-runs type 1 with the same class name and process 2.
				showDialog("是否添加为新班级？",3, className);
			} else {
				// Every other dealResult value is reported as the teacher already teaching this
				// class.
				showErr("您已经是该班级的任课老师");
			}
		}

		// 申请加入班级
		else if ("applyClass".equalsIgnoreCase((String) otherParams[0])) {
			// showSucc's dialog closes this activity when it returns.
			showSucc("申请成功");

		}

		// 修改班级
		else if ("updateClass".equalsIgnoreCase((String) otherParams[0])) {
			// The event carries the edited name, grade name and grade id so listeners can refresh.
			EventBus.getDefault().post(new TeacherManagementChangeEvent(new ClassEntity(className,gradeName,gradeId)));
			showSucc("修改成功");
		} else if ("quitClass".equals((String) otherParams[0])) {
			// The quit result carries the class id as a string in its second tag; Integer.parseInt
			// throws NumberFormatException if it is not numeric.
			String cId =(String) otherParams[1];

			int icid = Integer.parseInt(cId);
			EventBus.getDefault().post(new TeacherManagementChangeEvent(new ClassEntity("","",0)));
			ApiDataEntity<ClassEntity> classResult = (ApiDataEntity<ClassEntity>) params[0];
			ClassEntity entity = classResult.getData();
			UserEntity user = AppContext.getInstance().getLoginUserEntity();

			int[] classids = user.getClassId();
			List<Integer> list = new ArrayList<Integer>();
			// Every occurrence of the quit class id is removed; i-- re-checks the index the
			// removal shifted into, e.g. [3, 7, 3] without 3 becomes [7].
			for(int i=0;i<classids.length;i++){
				list.add(classids[i]);
			}
			for(int i=0;i<list.size();i++){
				if(list.get(i)==icid){
					list.remove(i);i--;
				}
			}
			// An emptied list is stored as null, the same case the add paths test for before
			// appending.
			if(list.size()>0) {
				int[] cids = new int[list.size()];
				for (int i = 0; i < cids.length; i++) {
					cids[i] = list.get(i);
				}
				user.setClassId(cids);
			}else {
				user.setClassId(null);
			}
			user.setTags(entity.getTags());
			showSucc("修改成功");
			EventBus.getDefault().post(new MessageTeacherAccountUpdateNewButtonEvent());
		} else if("teacherAddClassByClassId".equalsIgnoreCase((String) otherParams[0])){
			ApiDataEntity<ClassEntity> classResult = (ApiDataEntity<ClassEntity>) params[0];
			// Top-level results 121 and 127 both report the class as missing; only 0 goes on to
			// dealResult, and any other value shows nothing.
			int result = classResult.getResult();
			if(result == 121){//班级不存在
				showErr("班级不存在,请重新创建/加入班级");
			}else if(result == 127){
				showErr("班级不存在,请重新创建/加入班级");
			}else if(result == 0){//正常

				ClassEntity entity = classResult.getData();
				if(entity!=null) {
					int dealResult = entity.getDealResult();
					// Same update of class ids and tags as the create path, but the share dialog
					// is told "add" instead of "create".
					if (dealResult == 0) {//正确添加班级
						EventBus.getDefault().post(new TeacherManagementChangeEvent(new ClassEntity(className, gradeName, gradeId)));
						UserEntity user = AppContext.getInstance().getLoginUserEntity();
						int[] classids = user.getClassId();
						if (classids != null) {
							int[] classId = new int[classids.length + 1];
							for (int i = 0; i < classids.length; i++) {
								classId[i] = classids[i];
							}
							if(entity.getClassId()!=null) {
								classId[classids.length] = entity.getClassId();
								user.setClassId(classId);
							}
						}
						if (classids == null) {
							int[] classId = {entity.getClassId()};
							user.setClassId(classId);
						}
						user.setTags(entity.getTags());
						String className_share = "";
						String classCode_share = classResult.getData().getClassCode() + "";
						// Falls back to an empty name when the tag array has no second element.
						try {
							className_share = (String) otherParams[1];
						} catch (Exception e) {
							className_share = "";
						}
						Intent intent = new Intent();
						intent.setClass(this, ShareClassDialog.class);
						intent.putExtra("create_add", "add");
						intent.putExtra("classCode_share", classCode_share);
						intent.putExtra("className_share", className_share);
						startActivity(intent);
						finish();
					}else if(dealResult == 1){
						showErr("您已经是该班级的任课老师");
					}else if(dealResult == 2){
						// Take-over is offered only for a class in the same school; otherwise
						// adding is refused with a message.
						if(entity.getIsSameSchool()){
							entity.getClassName();
							showDialog("此班级已有任课老师，是否接管该班级？",2, classResult.getData().getClassId().toString());
						}else {
							showErr("您添加的班级不是本校班级，不能添加，如需添加请先退出本班级再加入新的班级 ");
						}
					}else if(dealResult == 4){
						// dealResult 4 offers to join a class from another school, naming it, and
						// accepting runs showDialog's non-2 branch with this class id string.
						// Other dealResult values show nothing.
						String name = entity.getClassName();
						if(name==null){
							name="";
						}
						showDialog("您添加的班级不是本校班级，班级名称为"+name+ "是否加入此班级？",3, classResult.getData().getClassId().toString());
					}
				}else {
					showErr("班级不存在,请重新创建/加入班级");
				}
			}
		}
	}

	/**
	 * Plain alert whose single OK button only closes it.
	 */
	public void showErr(String errMsg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(errMsg);
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {

					}
				}).create();// 创建按钮
		dialog.show();// 显示对话框

	}

	/**
	 * Opens the success dialog with request code 10000; onActivityResult finishes this activity
	 * when it returns, whatever the result code.
	 */
	public void showSucc(String succMsg) {
		Intent intent = new Intent(this, SuccessDialogActivity.class);
		intent.putExtra("msg", succMsg);

		intent.putExtra("isAdd", isAdd);

		startActivityForResult(intent, 10000);
	}

	/**
	 * Confirmation dialog whose OK starts a follow-up TeacherAddClassTask: type 2 applies to join
	 * the class id in str, any other type re-runs the add with str as the class name and process
	 * 2. Cancel only closes the dialog.
	 */
	public void showDialog(String Msg, final int type, final String str) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(Msg);
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if (type == 2) {
							teacherAddClassTask = new TeacherAddClassTask(TeacherAddClassActivity.this, TeacherAddClassActivity. this);
							teacherAddClassTask.execute(2, str);
						}else{
							teacherAddClassTask = new TeacherAddClassTask(TeacherAddClassActivity.this, TeacherAddClassActivity. this);
							teacherAddClassTask.execute(1,str,2);
						}

					}
				}).create();// 创建按钮
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {

					}
				}).create();// 创建按钮
		dialog.show();// 显示对话框

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_YESNODIALOG:
			// Only an explicit confirmation starts the quit; cancelling leaves the class
			// unchanged.
			if (resultCode == RESULT_OK) {
				teacherQuitClassTask = new TeacherQuitClassTask(this, this,classId);
				teacherQuitClassTask.execute();
			}
			break;
		case 10000:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles selection messages: what 1 records a grade choice and what 2 a class choice, each
	 * carrying the chosen GradeEntity as obj. It holds the activity as me to reach its fields.
	 */
	static class TeacherAddClassHandler extends Handler {
		private TeacherAddClassActivity me;

		public TeacherAddClassHandler(TeacherAddClassActivity me) {
			this.me = me;
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:// 勾选年级
				GradeEntity grade = (GradeEntity) msg.obj;
				List<WrapDataEntity> dataList = me.gradeGvAdapter_1
						.getListData();

				checkboxChanged(dataList, grade, 1);
				me.gradeGvAdapter_1.notifyDataSetChanged();

				break;
			case 2:// 勾选班级
				GradeEntity grade1 = (GradeEntity) msg.obj;
				// A real preset class was picked, so the custom-name option is deselected, emptied
				// and its keyboard hidden.
				if (grade1.getId() != -1) {
					me.otherClassTv
							.setBackgroundResource(R.drawable.shape_grade_not_selected);
					me.otherClassEv.setText("");
					me.hideSoftInputWindow(me.otherClassEv);
					me.otherClassEv.setEnabled(false);

				}
				// In add mode the old name is cleared first so that, when no cell matches an id of
				// -1, className stays empty; in edit mode it is kept.
				if (me.isAdd) {
					me.className = "";
				}
				List<WrapDataEntity> dataList1 = me.gradeGvAdapter_2
						.getListData();

				checkboxChanged(dataList1, grade1, 2);
				me.gradeGvAdapter_2.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

		/**
		 * Makes a grid single-select: the entry with the matching id is checked and every other
		 * entry unchecked. Type 1 copies the match into gradeId and gradeName, any other type into
		 * className; e.g. id 3 in the class grid sets className to "3班", while id -1 records
		 * nothing.
		 */
		private void checkboxChanged(List<WrapDataEntity> dataList,
				GradeEntity grade, int type) {
			for (WrapDataEntity wrapEntity : dataList) {
				GradeEntity bean = ((GradeEntity) wrapEntity.getData());
				if (bean.getId() == grade.getId()) {
					bean.setCheckFlag(true);
					// 保存选择的年级和班级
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

	// 通过班级id添加班级内部类
	class TeacherAddClassByClassIdTask extends BusinessTask{
		private ClassApi classApi = new ClassApi();
		private String classCode;
		private  String process;

		/**
		 * Holds the class code and process value that doTask sends; the button path passes process
		 * "1".
		 */
		protected TeacherAddClassByClassIdTask(BaseActivity context, TaskProcessListener processListener,String classCode,String process) {
			super(context, processListener);
			this.classCode = classCode;
			this.process = process;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			ApiDataEntity<ClassEntity> result = classApi.teacherAddClassByClassId(mContext,classCode,process);
			// The tag teacherAddClassByClassId routes the result to the matching branch of
			// onSuccess; no second tag is added.
			return new SuccessfulTaskResult<ApiDataEntity<ClassEntity>>(result,"teacherAddClassByClassId");
		}

	}
	// 添加班级内部类
	class TeacherAddClassTask extends BusinessTask {
		private ClassApi classApi = new ClassApi();
		protected TeacherAddClassTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			// Returned when the type is not 1, 2 or 3: a null payload with no tag.
			TaskResult ts= new SuccessfulTaskResult<ApiDataEntity<Object>>(null);
			// params[0] selects the operation, and the meaning of the remaining params depends on
			// it, as read in each branch.
			int typeInt = (Integer)params[0];
			if(typeInt==1){
				String classNameStr = (String)params[1];
				int processInt = (Integer)params[2];
				// gradeId and gradeName are read from the activity when doTask runs, not when the
				// task is created.
				ApiDataEntity<ClassEntity> result = classApi.addClass(mContext,
						gradeId,classNameStr,processInt);
				// The extra tag joins grade and class name and strips spaces, e.g. "初  一" and "3班"
				// give "初一3班"; onSuccess shows it in the share dialog.
				ts= new SuccessfulTaskResult<ApiDataEntity<ClassEntity>>(result,"addClass",(gradeName+classNameStr).replace(" ", ""));
			}else if(typeInt==2){
				String classIdStr = (String)params[1];
				int result = classApi.applyClass(mContext,classIdStr);
				ts =new SuccessfulTaskResult<Integer>(result,"applyClass");
			}else if(typeInt==3){
				int gradeIdInt = (Integer)params[1];
				String classIdStr = (String)params[2];
				String classIdname = (String)params[3];
				// The allow-join value is taken from the activity field at run time, as set by the
				// check box.
				int result = classApi.updateClass(mContext,
						gradeIdInt,classIdStr,classIdname,isAllowJoin);
				ts =new SuccessfulTaskResult<Integer>(result,"updateClass");
			}

			return ts;
		}

	}

	@Override
	protected void renderPage() {

	}

	@Override
	protected int getMenuTitleResId() {
		// Loads the intent extras through onNewIntent before choosing the title, so asking for the
		// title also sets isAdd and the edit-mode fields.
		onNewIntent(this.getIntent());
		return isAdd ? R.string.pageMenu_add_class : R.string.pageMenu_update_class;
	}

	@Override
	protected void initContentView(View contentView) {
		// The level lists and classList must exist before gradeList is filled and the grids are
		// given data below.
		initGradeList();
		selectGradeTv = (TextView) contentView
				.findViewById(R.id.teacher_select_grade_tv);
		gradeGv_1 = (CustomGridView) contentView
				.findViewById(R.id.teacher_select_grade_gv);
		selectClassTv = (TextView) contentView
				.findViewById(R.id.teacher_add_class_select_class_tv);
		gradeGv_2 = (CustomGridView) contentView
				.findViewById(R.id.teacher_select_class_m_gv);

		myClassTv_1 = (TextView) contentView
				.findViewById(R.id.teacher_myclass_tv);
		myClassTv_2 = (TextView) contentView
				.findViewById(R.id.teacher_myclass_name_tv);

		gradeGvAdapter_1 = new WrapEntityListAdapter(mContext,
				R.layout.item_selected_grade);
		// Both binders share one handler, which tells grade choices from class choices by the
		// message's what code.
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
			   view_otherclass = contentView.findViewById(R.id.view_otherclass);
			et_teacher_addclass_byclassid = (EditText) contentView
					.findViewById(R.id.et_teacher_addclass_byclassid);
		view_otherclass.setOnClickListener(this);
		otherClassEv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 自定义班级名称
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
		// Typing a class code clears the name-based choice: the custom name is emptied and,
		// through an id -1 message, every preset class is unchecked.
		et_teacher_addclass_byclassid.addTextChangedListener(new TextWatcher() {
			// EditText 监听器
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 通过班级id添加班级
				otherClassTv.setBackgroundResource(R.drawable.shape_grade_not_selected);
				className = null;
				otherClassEv.setText("");
				Message msg = new Message();
				GradeEntity gad = new GradeEntity();
				gad.setId(-1);
				msg.what = 2;
				msg.obj = gad;
				handler.sendMessage(msg);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The school type picks which level lists appear: 1 uses mFgradeList, 2 mMgradeList, 5 the
		// first two, 6 mMgradeList and mHgradeList, 7 mHgradeList, 8 all three, and any other
		// value mMgradeList and mHgradeList.
		if (mApp.getLoginUserEntity().getSchoolType() == 1) {
			gradeList.addAll(mFgradeList);
		} else if (mApp.getLoginUserEntity().getSchoolType() == 2) {
			gradeList.addAll(mMgradeList);
		} else if (mApp.getLoginUserEntity().getSchoolType() == 5) {
			gradeList.addAll(mFgradeList);
			gradeList.addAll(mMgradeList);
		}else if (mApp.getLoginUserEntity().getSchoolType() == 6) {
			gradeList.addAll(mMgradeList);
			gradeList.addAll(mHgradeList);
		}else if (mApp.getLoginUserEntity().getSchoolType() == 7) {
			gradeList.addAll(mHgradeList);
		}else if (mApp.getLoginUserEntity().getSchoolType() == 8) {
			gradeList.addAll(mFgradeList);
			gradeList.addAll(mMgradeList);
			gradeList.addAll(mHgradeList);
		}else {
			gradeList.addAll(mMgradeList);
			gradeList.addAll(mHgradeList);
		}

		allowJoinCb = (CheckBox) contentView
				.findViewById(R.id.teacher_myclass_allowjoin_cb);
		allowJoinCb.setOnClickListener(this);
		subBtnLl = contentView.findViewById(R.id.teacher_add_class_btn_ll);

		subBtn = (Button) contentView.findViewById(R.id.teacher_add_class_btn);
		subBtn.setOnClickListener(this);
		updateBtnLl = contentView.findViewById(R.id.teacher_add_class_update_btn_ll);
		updateBtnTv = contentView.findViewById(R.id.teacher_update_class_sub_tv);
		cancelBtnTv = contentView
				.findViewById(R.id.teacher_add_class_cancel_tv);
		updateBtnTv.setOnClickListener(this);
		cancelBtnTv.setOnClickListener(this);
		// Edit mode relabels the headings, shows the student count and allow-join box, and swaps
		// the add button for the update and cancel buttons.
		if (!isAdd) {
			selectGradeTv.setText("修改年级");
			selectClassTv.setText("修改班级");
			myClassTv_1.setText("当前人数");
			allowJoinCb.setChecked(isAllowJoin);
			subBtnLl.setVisibility(View.GONE);
			updateBtnLl.setVisibility(View.VISIBLE);
			myClassTv_2.setText(studentCount);
			// 编辑班级 获取数据回显
			for (GradeEntity grade : gradeList) {
				if (grade.getId() == gradeId) {
					grade.setCheckFlag(true);
				}
			}

			// E.g. className "3班" checks the third preset cell; a name outside 1班–8班 matches none
			// and is shown in the enabled custom box instead.
			boolean flag = true;
			for (GradeEntity grade : classList) {
				if (className.equalsIgnoreCase(grade.getName())) {
					flag = false;
					grade.setCheckFlag(true);
				}
			}

			if (flag) {// 当前班级不是1-8班 其他班级
				otherClassTv
						.setBackgroundResource(R.drawable.shape_grade_is_selected);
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
		// The adapters receive the lists after any edit-mode check marks are set, so the first
		// display already shows them.
		gradeGvAdapter_1.setListData(gradeList);
		gradeGvAdapter_2.setListData(classList);

		// ll_middle and rl_bottom are looked up here because onCreate's layout listener uses them.
		ll_middle = (LinearLayout) contentView.findViewById(R.id.ll_middle);

		rl_bottom = (RelativeLayout) contentView.findViewById(R.id.rl_bottom);

	}

	/**
	 * Builds fixed grade entries in three lists plus the eight preset classes. The id-6 entry goes
	 * to mMgradeList as 预备班 when the user's pre-middle flag is true, otherwise to mFgradeList as
	 * 六年级; a null flag counts as false.
	 */
	private void initGradeList() {
		mFgradeList = new ArrayList<GradeEntity>();
		mMgradeList = new ArrayList<GradeEntity>();
		mHgradeList = new ArrayList<GradeEntity>();
		// 小学 一至五年级，六年级视预备班设置而定
		mFgradeList .add(new GradeEntity(1, "一年级",1, false));
		mFgradeList.add(new GradeEntity(2, "二年级",1, false));
		mFgradeList .add(new GradeEntity(3, "三年级",1, false));
		mFgradeList.add(new GradeEntity(4, "四年级",1, false));
		mFgradeList.add(new GradeEntity(5, "五年级",1, false));
		if(mApp.getLoginUserEntity().isPreMiddleFlag()!=null&&mApp
				.getLoginUserEntity().isPreMiddleFlag())
			mMgradeList.add(new GradeEntity(6, "预备班",2, false));
		else
			mFgradeList.add(new GradeEntity(6, "六年级",1, false));



		// 初一 初二 初三
		mMgradeList.add(new GradeEntity(7, "初  一",2, false));
		mMgradeList.add(new GradeEntity(8, "初  二",2, false));
		mMgradeList.add(new GradeEntity(9, "初  三",2, false));


		// 高一 高二 高三
		mHgradeList.add(new GradeEntity(10,"高  一",3, false));
		mHgradeList.add(new GradeEntity(11, "高  二",3, false));
		mHgradeList.add(new GradeEntity(12, "高  三",3, false));


		// Same eight presets as onSuccess builds, ids 1 to 8 with names 1班 to 8班, all unchecked.
		classList = new ArrayList<GradeEntity>();
		for (int i = 1; i <= 8; i++) {
			GradeEntity grade = new GradeEntity();
			grade.setId(i);
			grade.setName(i + "班");
			grade.setCheckFlag(false);
			grade.setProgress(0);
			classList.add(grade);
		}

	}

	/**
	 * Converts dp to pixels by the display density, adding 0.5 to round; e.g. 11 dp at density 1.5
	 * is 16.5 + 0.5, which truncates to 17 px.
	 */
	public static int dip2px(Context context, float dipValue){
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}


	/**
	 * Inverse conversion with the same rounding; e.g. 45 px at density 1.5 gives 30 + 0.5, which
	 * truncates to 30 dp.
	 */
	public static int px2dip(Context context, float pxValue){
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
