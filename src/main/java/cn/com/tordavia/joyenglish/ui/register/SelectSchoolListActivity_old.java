/*
 * Screen that walks the user from province to city or county to school and reports the chosen or
 * newly created school. Each step runs as its own instance of this activity. The launch intent's
 * flags pick which list the background task fetches. Province and city lists use an organisation
 * adapter whose item click opens the next step. The school list is split into primary and middle
 * schools and shown sorted by pinyin initial, with a letter side bar. A pick, or a newly created
 * school, is posted as a SelectSchoolEvent on the default EventBus before the activity finishes.
 */
package cn.com.tordavia.joyenglish.ui.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.SortAdapter;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.register.viewbinder.OrgListViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.SchoolEntity;
import cn.com.tordavia.joyenglish.entity.common.SortModel;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.OrgEntity;
import cn.com.tordavia.joyenglish.event.SelectSchoolEvent;
import cn.com.tordavia.joyenglish.net.OrgApi;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.CharacterParser;
import cn.com.tordavia.joyenglish.utils.PinyinComparator;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.ValidateUtils;
import cn.com.tordavia.joyenglish.widget.SideBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectSchoolListActivity_old extends ProgressActivity implements TaskProcessListener {

	
    private ListView provinceListView;
    private List<OrgEntity> provinceList;
    private List<OrgEntity> citiesList;
    private List<SchoolEntity> schoolList;
    /**
     * Filled once the school list arrives: typeId "1" goes to the first list and every other
     * typeId goes to the second.
     */
    private List<SchoolEntity> firSchoolList = new ArrayList<SchoolEntity>();
    private List<SchoolEntity> midSchoolList = new ArrayList<SchoolEntity>();
    private WrapEntityListAdapter provinceAdapter = null;
    /**
     * Mode flags read from the intent; both false means school mode, where idStr holds the parent
     * zone id.
     */
    private boolean isProvince = false;
    private boolean isCity = false;
    private String idStr;
    
    private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
    private List<SortModel> SourceDateList;

	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;
    
    private TextView firSchoolTv;
    private TextView midSchoolTv;
    private EditText newSchoolEt;
    private TextView newSchoolTv;
    private LinearLayout schoolTypeLl;
    
    /**
     * 1 or 2, set by the type toggle, and sent with a new-school request so the server and the
     * local entity get the shown type.
     */
    private Integer schoolType = 1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.activity_select_orglist);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// isCity and idStr are read only when isProvince is false, so in province mode isCity
		// keeps its default false.
		isProvince = intent.getExtras().getBoolean("isProvince");
		if (!isProvince) 
		{
			isCity = intent.getExtras().getBoolean("isCity");
			idStr = intent.getExtras().getString("idStr");
		}
	}
	
	@Override
	protected void renderPage() {
	}

	@Override
	protected int getMenuTitleResId() {
		// Must run first: the mode flags below and in initContentView come from this call.
		onNewIntent(this.getIntent());
		int nemuTitleId = R.string.pageMenu_select_province;
		super.showLoadingDialog();
		// Each branch passes a task type as the first parameter, and the id to query as the second
		// for the city and school lists.
		if (isProvince) {
			new SelectProvinceListTask(this, this).execute(Integer.valueOf(1));
			nemuTitleId = R.string.pageMenu_select_province;
		}
		else if (isCity)
		{
			new SelectProvinceListTask(this, this).execute(Integer.valueOf(2),idStr);
			nemuTitleId = R.string.pageMenu_select_city;
		}
		else 
		{
			new SelectProvinceListTask(this, this).execute(Integer.valueOf(3),idStr);
			nemuTitleId = R.string.pageMenu_select_school;
		}
		return nemuTitleId;
	}

	@Override
	protected void initContentView(View contentView) {
		
		schoolTypeLl = (LinearLayout)contentView.findViewById(R.id.school_type_ll);
		schoolTypeLl.setVisibility(View.GONE);
		firSchoolTv = (TextView)contentView.findViewById(R.id.school_type_firschool);
		firSchoolTv.setOnClickListener(this);
		midSchoolTv = (TextView)contentView.findViewById(R.id.school_type_midschool);
		midSchoolTv.setOnClickListener(this);
		newSchoolEt = (EditText)contentView.findViewById(R.id.school_new_school_et);
		newSchoolTv = (TextView)contentView.findViewById(R.id.school_new_school_btn);
		newSchoolTv.setOnClickListener(this);
		provinceListView = (ListView) contentView.findViewById(R.id.teacher_select_class_lv);
		

		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		
		sideBar = (SideBar)contentView.findViewById(R.id.select_school_pinyin_sidrbar);
		dialog = (TextView) contentView.findViewById(R.id.select_school_pinyin_dialog);
        sideBar.setTextView(dialog);
        // 省或市列表使用机构列表适配器，学校列表使用拼音侧边栏
        if (!isProvince == isCity)
		{
			// Reached when the expression is true: province mode (true, false gives false ==
			// false) and city mode (false, true gives true == true); school mode (false, false)
			// uses the side bar instead.
			sideBar.setVisibility(View.GONE);
			provinceAdapter = new WrapEntityListAdapter(mContext, R.layout.item_spinner_org);
			provinceAdapter.setViewBinder(new OrgListViewBinder(this));
			provinceListView.setAdapter(provinceAdapter);
			// Drills down one level: a province opens city mode with the province id, and a city
			// opens school mode with that city's id; the current step then finishes, so Back skips
			// it.
			provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int i, long l) {
					Context context = view.getContext();
					WrapDataEntity wrapEntity = (WrapDataEntity) view.getTag();
					OrgEntity orgEntity = (OrgEntity) wrapEntity.getData();
					Intent intent = new Intent(context,
							SelectSchoolListActivity_old.class);
					intent.putExtra("isProvince", false);
					if (isProvince)
					{
						intent.putExtra("isCity",  true);
					}
					else
					{
						intent.putExtra("isCity",  false);
					}
					intent.putExtra("idStr",  orgEntity.getId().toString());
					context.startActivity(intent);
					finish();
				}
			});
		} else {
			sideBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.school_type_firschool:
			// Marks primary school as selected by swapping the two buttons' colours, then rebuilds
			// the list from the primary subset.
			schoolType = 1;
			firSchoolTv.setText("小学");
			firSchoolTv.setTextColor(getResources().getColor(R.color.white));
			firSchoolTv.setBackgroundResource(R.color.green_complete);
			
			midSchoolTv.setText("初中");
			midSchoolTv.setTextColor(getResources().getColor(R.color.green_complete));
			midSchoolTv.setBackgroundResource(R.color.transparent);
			setSchoolListData(firSchoolList);
			break;
		case R.id.school_type_midschool:
			schoolType = 2;
			firSchoolTv.setText("小学");
			firSchoolTv.setTextColor(getResources().getColor(R.color.green_complete));
			firSchoolTv.setBackgroundResource(R.color.white);
			
			midSchoolTv.setText("初中");
			midSchoolTv.setTextColor(getResources().getColor(R.color.white));
			midSchoolTv.setBackgroundResource(R.color.green_complete);
			setSchoolListData(midSchoolList);
			break;
		case R.id.school_new_school_btn:
			String newSchool = newSchoolEt.getText().toString();
			// An empty name or one that fails the Chinese-name check stays on screen with an error
			// dialog; only a valid name starts task type 4.
			if (StringUtils.isEmpty(newSchool))
			{
				showErr("请输入学校名称.");
			}
			else if (ValidateUtils.isChinaName(newSchool))
			{
				new SelectProvinceListTask(this, this).execute(Integer.valueOf(4), newSchool);
			}
			else 
			{
				showErr("请输入格式正确的学校名称，只允许输入中文.");
			}
			break;
		default:
			break;
		}
	}
	
	public void showErr(String errMsg){
		// The positive button's listener does nothing; the dialog's default button handling closes
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(errMsg);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		}).create();
		builder.show();
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		// Runs after each task, so the loading dialog opened in getMenuTitleResId closes on
		// success and on failure paths that report completion.
		super.closeLoadingProgress();

	}

	@Override
	public void onFailed(Object... params) throws AppException {
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null)
		{
			// Expects params[0] to hold the fetched data and params[1] an array whose first
			// element is the tag given to SuccessfulTaskResult in doTask.
			Object[] otherParams = (Object[]) params[1];
			if ("provinceList".equalsIgnoreCase((String)otherParams[0]))
			{
				provinceList = new ArrayList<OrgEntity>((List<OrgEntity>) params[0]);
				 provinceAdapter.setListData(provinceList);
			}
			if ("citiesList".equalsIgnoreCase((String)otherParams[0]))
			{
				citiesList = new ArrayList<OrgEntity>((List<OrgEntity>) params[0]);
				provinceAdapter.setListData(citiesList);
			}
			if ("schoolList".equalsIgnoreCase((String)otherParams[0]))
			{
				schoolList = new ArrayList<SchoolEntity>((List<SchoolEntity>) params[0]);
				schoolTypeLl.setVisibility(View.VISIBLE);
				// Only school mode ends here; the adapter is not touched, and an empty result
				// leaves the list blank while the type toggle shows.
				if (schoolList.size() > 0)
				{
					for (SchoolEntity school : schoolList) 
					{
						if ("1".equals(school.getTypeId()))
						{
							firSchoolList.add(school);
							
						}
						else 
						{
							midSchoolList.add(school);
						}
					}
					// Primary schools are shown first, which matches the initial schoolType of 1.
					setSchoolListData(firSchoolList);
				}
				

			}
			if ("newSchool".equalsIgnoreCase((String)otherParams[0]))
			{
				// The new school ends the flow the same way as picking an existing one from the
				// list.
				SchoolEntity schoolEntity = (SchoolEntity) params[0];
				EventBus.getDefault().post(new SelectSchoolEvent(schoolEntity, false));
				finish();
			}
		}
	}
	
	private void setSchoolListData(List<SchoolEntity> date)
	{
		// A fresh SortAdapter and fresh listeners are installed on each type switch, so the click
		// handlers and the side bar always read the current subset.
		SourceDateList = filledData(date);
		
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(SelectSchoolListActivity_old.this, SourceDateList);
		provinceListView.setAdapter(adapter);
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				Context context = view.getContext();
				SortModel sortModel = (SortModel) adapter.getItem(i);
				SchoolEntity schoolEntity = sortModel.getSchoolData();
				EventBus.getDefault().post(new SelectSchoolEvent(schoolEntity, false));
				finish();
			}
		});
		
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no entry starts with the touched letter, so the list keeps its
				// position.
				if(position != -1){
					provinceListView.setSelection(position);
				}
			}
		});
	}

	private List<SortModel> filledData(List<SchoolEntity> date){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(SchoolEntity schoolVo : date){
			// Schools with an empty name are dropped, so the sorted list can be shorter than the
			// input.
			if (!StringUtils.isNotEmpty(schoolVo.getName()))
			{
				continue;
			}
			SortModel sortModel = new SortModel();
			sortModel.setSchoolData(schoolVo);
			//汉字转换成拼音
			String namePinyin = schoolVo.getNamePy();
			String sortString = null;
			// The server-supplied pinyin takes priority; converting the Chinese name through
			// CharacterParser is the fallback. For example, a namePy of "beijing" gives "B".
			if (StringUtils.isNotEmpty(namePinyin))
			{
				sortString = namePinyin.substring(0, 1).toUpperCase();
			}
			else 
			{
				String pinyin = characterParser.getSelling(schoolVo.getName());
				sortString = pinyin.substring(0, 1).toUpperCase();
			}

			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				// Any initial outside A to Z, such as a digit, is grouped under "#".
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}


	/**
	 * Inner so it can read mContext, idStr and schoolType from the activity; schoolType is read
	 * when doTask runs, not when the task is created.
	 */
	class SelectProvinceListTask extends BusinessTask {
        private OrgApi orgApi = new OrgApi();
		protected SelectProvinceListTask(BaseActivity context,
				TaskProcessListener processListener) {
			super(context, processListener);
		}

		@Override
		protected TaskResult doTask(Object... params) throws AppException {
            SuccessfulTaskResult result = null;
            // 1 loads provinces, 2 loads the counties of the city in params[1], 3 loads the
            // schools of the zone in params[1], and 4 creates the school named in params[1].
            int taskType = (Integer)params[0];
            if (taskType == 1)
            {
         	   ArrayList<OrgEntity> provinceList = orgApi.getAllProvince(SelectSchoolListActivity_old.this.mContext);
               result = new SuccessfulTaskResult(provinceList,"provinceList");
            }
            else if (taskType == 2)
            {
               String citesIdStr = (String)params[1];
         	   ArrayList<OrgEntity> citesList = orgApi.findCountyByCity(SelectSchoolListActivity_old.this.mContext, citesIdStr);
               result = new SuccessfulTaskResult(citesList,"citiesList");
            }
            else if (taskType == 3)
            {
               String schoolIdStr = (String)params[1];
         	   ArrayList<SchoolEntity> schoolList = orgApi.findSchoolsByZoneSimple(SelectSchoolListActivity_old.this.mContext, schoolIdStr);
         	  result = new SuccessfulTaskResult(schoolList,"schoolList");
            }
            else if (taskType == 4)
            {
            	String schoolNameStr = (String)params[1];
            	// Uses the activity's idStr as the zone the new school belongs to.
            	ApiDataEntity<SchoolEntity> resuleEntity = orgApi.createNewSchool(SelectSchoolListActivity_old.this.mContext, idStr, schoolNameStr, schoolType);
            	SchoolEntity schoolEntity = resuleEntity.getData();
            	// Copies schoolId into id and fills name and typeId locally, so the posted entity
            	// matches ones from the school list.
            	schoolEntity.setId(schoolEntity.getSchoolId());
            	schoolEntity.setName(schoolNameStr);
            	schoolEntity.setTypeId(schoolType.toString());
         	  result = new SuccessfulTaskResult(schoolEntity,"newSchool");
            }
            // Null for any task type other than 1 to 4.
            return result;
		}
	}
	
    
}
