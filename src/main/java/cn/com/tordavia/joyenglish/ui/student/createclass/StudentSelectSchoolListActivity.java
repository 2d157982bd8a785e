/*
 * Lets a student pick a school, either by browsing a city list or from a list of schools near a
 * location. One screen class runs in two modes chosen by the isSchool extra: city mode loads
 * cached cities from the local database and filters them as the search box changes, while school
 * mode asks OrgApi for schools by zone id and coordinates. All loading goes through
 * SelectProvinceListTask, whose numeric type picks the job and whose result label tells onSuccess
 * how to render it. The GPS button locates the device and relaunches this screen in the matching
 * mode, and a SelectSchoolEvent on the EventBus either joins the school or closes the screen.
 */
package cn.com.tordavia.joyenglish.ui.student.createclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.SortAdapter;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.entity.common.SchoolEntity;
import cn.com.tordavia.joyenglish.entity.common.SortModel;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.OrgEntity;
import cn.com.tordavia.joyenglish.entity.net.SchoolByZoneEntity;
import cn.com.tordavia.joyenglish.event.SelectSchoolEvent;
import cn.com.tordavia.joyenglish.net.OrgApi;
import cn.com.tordavia.joyenglish.thirdparty.TeacherJoinSchoolTask;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.YesNoDialog;
import cn.com.tordavia.joyenglish.utils.CharacterParser;
import cn.com.tordavia.joyenglish.utils.LocationHelper;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.PinyinComparator;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;
import cn.com.tordavia.joyenglish.widget.SideBar;
import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * @description 学生选择学校
 * 
 */
public class StudentSelectSchoolListActivity extends ProgressActivity implements
		TaskProcessListener, TextWatcher {
	/** 日志 */
	private static final String TAG = StudentSelectSchoolListActivity.class
			.getSimpleName();
	/**
	 * Schools of the current zone, replaced on each schoolList result; the sorted rows are built
	 * from this list.
	 */
	private List<SchoolEntity> schoolList;
	/**
	 * Read from the launching intent; true makes getMenuTitleResId load schools instead of cities.
	 */
	private boolean isSchool = false;// 是否为选择学校
	private boolean isAddSchool = false;// 是否添加学校
	/**
	 * Zone id: taken from the intent in school mode, overwritten with the zone id of each
	 * schoolList result, and handed to the add-school screen.
	 */
	private String idStr;
	private LinearLayout selectCityLl;
	private LinearLayout findCityLl;
	private TextView selectCityTv;

	private ListView provinceListView;
	private SortAdapter adapter;
	private SideBar sideBar;// 右侧A-Z listview
	private EditText findCityEt;
	private TextView dialog;
	/**
	 * Rows currently shown, rebuilt and re-sorted by each setCityListData or setSchoolListData
	 * call; the adapter is built over this list.
	 */
	private List<SortModel> SourceDateList;
	/**
	 * Coordinates kept as strings, read from the intent only in school mode and passed unchanged
	 * to the school lookup.
	 */
	private String latitude;
	private String longitude;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Cities of the latest load: task type 1 overwrites it with the cache query result, type 0
	 * returns it as is, and onSuccess replaces it with a copy before rendering.
	 */
	private List<OrgEntity> provinceList;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * Forwarded to the city, area and add-school screens, and decides whether a SelectSchoolEvent
	 * joins the school or only closes this screen.
	 */
	private boolean directLogin = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus stops delivering SelectSchoolEvent
		// to a destroyed screen.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this); // push统计代码
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this); // push统计代码

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The launching intent must carry extras, otherwise getExtras() returns null and these
		// reads throw; missing booleans default to false.
		Intent intent = getIntent();
		this.isSchool = intent.getExtras().getBoolean("isSchool");
		this.isAddSchool = intent.getExtras().getBoolean("isAddSchool");
		directLogin = intent.getExtras().getBoolean("directLogin",false);
		// Zone and coordinates only matter in school mode; in city mode these fields stay null.
		if (isSchool) {
			this.idStr = intent.getExtras().getString("idStr");
			this.latitude = intent.getExtras().getString("latitude");
			this.longitude = intent.getExtras().getString("longitude");
		}
		setContentView(R.layout.activity_select_school_list);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.school_city_ll:
			// Opens a fresh copy of this screen in city mode, leaving the current one on the back
			// stack.
			Intent intent = new Intent(StudentSelectSchoolListActivity.this,
					StudentSelectSchoolListActivity.class);
			intent.putExtra("isSchool", false);
			intent.putExtra("isAddSchool", false);
			intent.putExtra("directLogin", directLogin);
			startActivity(intent);
			if (!directLogin) {
				LogUtils.i("SelectSchoolListActivity",String.valueOf(directLogin));
			}
			break;
		case R.id.curr_my_gps:
			// With location enabled, task type 3 fetches the current position and onSuccess
			// relaunches the screen; otherwise the user is asked to turn location on.
			if (LocationHelper.isOpen(mContext)) {
				new SelectProvinceListTask(this, this, this.getDbHelper())
						.execute(3);
			} else {
				showDialog(this);
			}
			break;
		case R.id.add_school_btn:
			Intent addIntent = new Intent(StudentSelectSchoolListActivity.this,
					StudentAddSchoolActivity.class);
			addIntent.putExtra("idStr", idStr);
			addIntent.putExtra("selectCityName", selectCityTv.getText().toString());
			addIntent.putExtra("directLogin", directLogin);
			LogUtils.i("SelectSchoolListActivity",String.valueOf(directLogin));
			startActivity(addIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a one-button alert whose button only dismisses it.
	 */
	public void showErr(String err_msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(err_msg);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		builder.show();
	}

	/**
	 * Asks through YesNoDialog whether to open location; request code 100 ties the answer back to
	 * onActivityResult.
	 */
	private void showDialog(BaseActivity context) {
		Intent intent = new Intent(context, YesNoDialog.class);
		intent.putExtra("title", R.string.dlg_title_open_gps);
		intent.putExtra("content", context.getResources().getString(
				R.string.open_my_gps));
		intent.putExtra("type", 700001);
		context.startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed answer to the location prompt starts the location service; nothing
		// retries the lookup, so the user presses the GPS button again.
		if (requestCode == 100
				&& resultCode == Activity.RESULT_OK) {
			LocationHelper.startLocationService(mContext);
		}
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		// Closes the loading progress shown before a task started.
		super.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// Codes 190 and 191 get a message dialog and the exception is marked processed; other
		// failures pass through untouched here.
		if (params.length > 1 && (params[1] instanceof AppException)) {
			if (((AppException) params[1]).getCode() == 190) {
				showErr("没有找到对应区域");
				((AppException) params[1]).setProcessed(true);
			} else if (((AppException) params[1]).getCode() == 191) {

				showErr("定位失败");
				((AppException) params[1]).setProcessed(true);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] is the payload and params[1] an array whose first element is the label the
		// task gave SuccessfulTaskResult; that label picks the branch.
		if (params != null) {
			Object[] otherParams = (Object[]) params[1];
			if ("provinceList".equalsIgnoreCase((String) otherParams[0])) {
				// Copies the payload; a non-empty list reveals the search bar and fills the list,
				// an empty one only shows a toast.
				provinceList = new ArrayList<OrgEntity>(
						(List<OrgEntity>) params[0]);
				if (provinceList.size() != 0) {
					findCityLl.setVisibility(View.VISIBLE);
					setCityListData(provinceList);
				} else {
					showToast("加载城市信息失败");
				}
			} else if ("schoolList".equalsIgnoreCase((String) otherParams[0])) {
				@SuppressWarnings("rawtypes")
				ApiDataEntity<SchoolByZoneEntity> schoolByZone = (ApiDataEntity) params[0];
				schoolList = schoolByZone.getData().getSchoolList();
				// The returned zone id replaces idStr, so the add-school button sends the zone
				// actually shown in selectCityTv.
				idStr = String.valueOf(schoolByZone.getData().getZone().getId());
				selectCityLl.setVisibility(View.VISIBLE);
				selectCityTv.setText(schoolByZone.getData().getZone()
						.getName());

				setSchoolListData(schoolList);
			} else if ("local".equalsIgnoreCase((String) otherParams[0])) {
				Location location = (Location) params[0];
				Intent intent = new Intent(this,
						StudentSelectSchoolListActivity.class);
				// A missing fix or an exact zero coordinate falls back to city mode. For example
				// 31.2, 121.4 becomes isSchool true with latitude "31.2", longitude "121.4" and an
				// empty idStr, so the new screen runs task type 2.
				if (location == null||location.getLatitude()==0||location.getLongitude()==0) {
					intent.putExtra("isSchool", false);
				} else {
					intent.putExtra("isSchool", true);
					intent.putExtra("latitude",  String.valueOf(location.getLatitude()));
					intent.putExtra("longitude",  String.valueOf(location.getLongitude()));
					intent.putExtra("idStr", "");
				}
				intent.putExtra("directLogin", directLogin);
				startActivity(intent);
				// Finishing makes the relaunched screen take this one's place instead of stacking
				// on it.
				finish();
			}
		}
	}

	private void setCityListData(final List<OrgEntity> date) {
		// Builds sort rows, orders them by PinyinComparator, then rebinds the adapter, item clicks
		// and side bar to the new list.
		SourceDateList = filledCityData(date);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		provinceListView.setAdapter(adapter);

		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				final Context context = view.getContext();
				// Selecting a city opens the area list with that city's id and name.
				OrgEntity orgEntity = ((SortModel) adapter.getItem(position))
						.getOrgData();
				Intent intent = new Intent(context,
						StudentSelectAreaListActivity.class);
				intent.putExtra("idStr", orgEntity.getId().toString());
				intent.putExtra("cityName", orgEntity.getName());
				intent.putExtra("isAddSchool", isAddSchool);
				intent.putExtra("directLogin", directLogin);
				context.startActivity(intent);
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					provinceListView.setSelection(position);
				}

			}
		});
	}

	/**
	 * 为ListView填充城市数据
	 * 
	 * @param date
	 * @return
	 */
	private List<SortModel> filledCityData(List<OrgEntity> date) {
		// Entries with an empty name are dropped. The sort letter is the first character of
		// namePy, or of the pinyin from CharacterParser when namePy is empty, uppercased; anything
		// outside A-Z becomes "#". For example namePy "shanghai" gives "S", and a namePy starting
		// with "3" gives "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (OrgEntity org : date) {
			if (StringUtils.isNotEmpty(org.getName())) {
				SortModel sortModel = new SortModel();
				sortModel.setOrgData(org);
				// 汉字转换成拼音
				String sortString = null;
				String pinyin = null;
				if (StringUtils.isNotEmpty(org.getNamePy())) {
					sortString = org.getNamePy().substring(0, 1).toUpperCase();
				} else {
					pinyin = characterParser.getSelling(org.getName());
					sortString = pinyin.substring(0, 1).toUpperCase();
				}

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
				LogUtils.d(TAG,
						sortModel.getOrgData().getName()
								+ sortModel.getOrgData().getNamePy()
								+ sortModel.getOrgData().getNameAB());
				mSortList.add(sortModel);
			}

		}
		return mSortList;

	}

	private void setSchoolListData(List<SchoolEntity> date) {
		// Same flow as setCityListData, but rows carry SchoolEntity and clicks open
		// StudentAddClassActivity.
		SourceDateList = filledData(date);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		provinceListView.setAdapter(adapter);

		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				SchoolEntity schoolEntity = ((SortModel) adapter
						.getItem(position)).getSchoolData();
				Intent intent = new Intent(StudentSelectSchoolListActivity.this, StudentAddClassActivity.class);
				intent.putExtra("isAdd", true);
				// Concatenation turns the numeric id into a string extra.
				String schoolid = "" + schoolEntity.getId();
				String schooltype = schoolEntity.getTypeId();

				intent.putExtra("schoolid", schoolid);
				intent.putExtra("schooltype", schooltype);
				intent.putExtra("schoolname", schoolEntity.getName());
				// A failure reading the flag is swallowed, so the extra is simply absent and the
				// class screen starts anyway.
				try{
					boolean preMiddleFlag = schoolEntity.isPreMiddleFlag();
					intent.putExtra("preMiddleFlag", preMiddleFlag);
				}catch (Exception e) {
					
				}
				startActivity(intent);
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					provinceListView.setSelection(position);
				}

			}
		});
	}

	/**
	 * 为ListView填充学校数据
	 * 
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(List<SchoolEntity> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		// Same letter rules as filledCityData: empty names skipped, first letter of namePy or of
		// generated pinyin, "#" outside A-Z.
		for (SchoolEntity school : date) {
			if (StringUtils.isNotEmpty(school.getName())) {
				SortModel sortModel = new SortModel();
				sortModel.setSchoolData(school);
				// 汉字转换成拼音
				String sortString = null;
				String pinyin = null;
				if (StringUtils.isNotEmpty(school.getNamePy())) {
					sortString = school.getNamePy().substring(0, 1)
							.toUpperCase();
				} else {
					pinyin = characterParser.getSelling(school.getName());
					sortString = pinyin.substring(0, 1).toUpperCase();
				}

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}

				mSortList.add(sortModel);
			}

		}
		return mSortList;

	}

	// 这里添加选择学校的bus
	public void onEventMainThread(SelectSchoolEvent event) {

		// Direct-login users join the chosen school right away behind a loading dialog; others
		// just close this screen.
		if (event.getDirectLogin()) {
			super.showLoadingDialog();
			new TeacherJoinSchoolTask(this).execute(event.getmSchoolEntity()
					.getId());
		} else {
			finish();
		}
	}

	@Override
	protected void renderPage() {

	}

	@Override
	protected int getMenuTitleResId() {
		// Besides returning the title, this starts the first load: school mode runs task type 2
		// with zone and coordinates, city mode runs type 1 with an empty query.
		super.showLoadingDialog();
		if (isSchool == true) {
			new SelectProvinceListTask(this, this, this.getDbHelper())
					.execute(2, idStr,
							latitude, longitude);
			return R.string.pageMenu_select_school;
		} else {
			new SelectProvinceListTask(this, this, this.getDbHelper())
					.execute(1, "");
		}
		return R.string.pageMenu_select_province;
	}

	@Override
	protected void initContentView(View contentView) {
		selectCityLl = (LinearLayout) contentView
				.findViewById(R.id.select_city_ll);
		selectCityLl.setVisibility(View.GONE);
		findCityLl = (LinearLayout) contentView.findViewById(R.id.find_city_ll);
		findCityLl.setVisibility(View.GONE);
		selectCityTv = (TextView) contentView
				.findViewById(R.id.select_school_location);

		contentView.findViewById(R.id.school_city_ll).setOnClickListener(this);
		contentView.findViewById(R.id.curr_my_gps).setOnClickListener(this);
		contentView.findViewById(R.id.add_school_btn).setOnClickListener(this);
		findCityEt = (EditText) contentView.findViewById(R.id.find_city_et);
		provinceListView = (ListView) contentView
				.findViewById(R.id.teacher_select_class_lv);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) contentView.findViewById(R.id.select_school_pinyin_sidrbar);
		dialog = (TextView) contentView.findViewById(R.id.select_school_pinyin_dialog);
		sideBar.setTextView(dialog);
		findCityEt.addTextChangedListener(this);
	}

	/**
	 * Job shared by every load in this screen. params[0] selects the work: 0 returns the current
	 * provinceList, 1 queries cached cities by the text in params[1], 2 looks up schools, 3 gets
	 * the current location. Each result is labeled for onSuccess.
	 */
	class SelectProvinceListTask extends BusinessTask {
		private OrgApi orgApi = new OrgApi();
		private DatabaseHelper mDbHelper;

		protected SelectProvinceListTask(BaseActivity context,
				TaskProcessListener processListener, DatabaseHelper mDbHelper) {
			super(context, processListener);
			this.mDbHelper = mDbHelper;
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
			int taskType = (Integer) params[0];
			SuccessfulTaskResult successfulTaskResult = null;
			if (taskType == 0) {// 返回当前城市列表
				successfulTaskResult = new SuccessfulTaskResult(provinceList,
						"provinceList");
			} else if (taskType == 1) {// 按输入内容获取城市
				String idStr = (String) params[1];
				// Writes the shared provinceList field directly; onSuccess then replaces it with a
				// copy.
				provinceList = UserDbUtils.findCityListCache(mDbHelper.getCityListloadDao(),idStr);
				successfulTaskResult = new SuccessfulTaskResult(provinceList,
						"provinceList");
			} else if (taskType == 2) {// 按区域获取学校
				String idStr = (String) params[1];
				// The request uses the activity's idStr, latitude and longitude fields, not
				// params[1].
				ApiDataEntity schoolList = orgApi.findSchoolByLocation(
						mContext, StudentSelectSchoolListActivity.this.idStr,
						latitude, longitude);
				successfulTaskResult = new SuccessfulTaskResult(schoolList,
						"schoolList");
			} else if (taskType == 3) {// 获取定位
				Location location = LocationHelper
						.getCurrentLocationNew(mContext);
				successfulTaskResult = new SuccessfulTaskResult(location,
						"local");
			}
			// A type outside 0 to 3 leaves the result null.
			return successfulTaskResult;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each change runs a new type 1 query with the whole current text; clearing the box
		// queries with the empty string, as the initial city load does.
		new SelectProvinceListTask(this, this, this.getDbHelper()).execute(
				1, s.toString());
	}

}
