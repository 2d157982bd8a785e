/*
 * Lets the user pick a city, then a school, from lists sorted by pinyin initial, with a letter
 * side bar for jumping through them. In city mode the screen loads cities from a local cache and
 * reruns the query on each edit of the search box. In school mode it asks the server for schools
 * by zone id and coordinates. Loads run in SelectProvinceListTask, and the results come back
 * through onSuccess tagged "provinceList", "schoolList" or "local". Choosing a school posts a
 * SelectSchoolEvent, which either closes the selection screens or, in the direct-login flow,
 * starts a teacher join task.
 */
package cn.com.tordavia.joyenglish.ui.register;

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
 * Acts as its own task listener and search-box watcher, so each SelectProvinceListTask it starts
 * reports back through onSuccess, onFailed and onComplete here.
 */
public class SelectSchoolListActivity extends ProgressActivity implements TaskProcessListener, TextWatcher {
    private static final String TAG = SelectSchoolListActivity.class
            .getSimpleName();

    private PinyinComparator pinyinComparator;
    /**
     * Rows of the current list; each load rebuilds them and sorts them with pinyinComparator, and
     * the adapter reads from them.
     */
    private List<SortModel> SourceDateList;

    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ListView provinceListView;

    private CharacterParser characterParser;
    private LinearLayout findCityLl;
    private LinearLayout selectCityLl;

    /**
     * Written both by the background task during city searches and by onSuccess, which replaces it
     * with a copy of the returned list.
     */
    private List<OrgEntity> provinceList;
    private List<SchoolEntity> schoolList;

    private TextView selectCityTv;

    private EditText findCityEt;

    /**
     * Zone id used for school lookups. It is set from the intent, then replaced by the zone id the
     * server returns with the school list, and it is passed on to AddSchoolActivity.
     */
    private String idStr;
    /**
     * Coordinates as decimal strings, read from the intent only in school mode; in city mode they
     * stay null.
     */
    private String latitude;
    private String longitude;
    /**
     * True shows schools for the given zone and location; false shows the city list.
     */
    private boolean isSchool = false;
    private boolean isAddSchool = false;
    /**
     * Forwarded to every screen this one opens. It also decides whether choosing a school finishes
     * the screen or starts the join task.
     */
    private boolean directLogin = false;
    // Set only while this screen posts a SelectSchoolEvent, so the join runs in the posting screen.
    private static SelectSchoolListActivity sPostingActivity;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed screen stops receiving
        // SelectSchoolEvent.
        EventBus.getDefault().unregister(this);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        Intent intent = super.getIntent();
        // getExtras() is dereferenced directly, so the launching intent must carry extras; a
        // missing isSchool or isAddSchool key reads as false.
        isSchool = intent.getExtras().getBoolean("isSchool");
        isAddSchool = intent.getExtras().getBoolean("isAddSchool");
        directLogin = intent.getExtras().getBoolean("directLogin", false);

        // Only school mode reads the location extras, so in city mode idStr, latitude and
        // longitude stay null.
        if (isSchool) {
            idStr = intent.getExtras().getString("idStr");
            latitude = intent.getExtras().getString("latitude");
            longitude = intent.getExtras().getString("longitude");
        }

        super.setContentView(R.layout.activity_select_school_list);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Reopens this screen in city mode so a different city can be chosen.
            case R.id.school_city_ll: {
                Intent intent = new Intent(this, SelectSchoolListActivity.class);
                intent.putExtra("isSchool", false);
                intent.putExtra("isAddSchool", false);
                intent.putExtra("directLogin", directLogin);
                startActivity(intent);
                // In the direct-login flow this screen stays on the back stack, still registered
                // for SelectSchoolEvent; otherwise the new screen replaces it.
                if (!directLogin){
                    LogUtils.i("SelectSchoolListActivity",String.valueOf(directLogin));
                    finish();
                }
            }
            break;
            case R.id.curr_my_gps:
                // With location enabled, task type 3 fetches a fix and onSuccess reopens the
                // screen. Otherwise the user is asked to turn location on.
                if (LocationHelper.isOpen(mContext)) {
                    new SelectProvinceListTask(this, this, getDbHelper()).execute(3);
                } else {
                    showDialog(this);
                }
                break;
            case R.id.add_school_btn:
                Intent intent = new Intent(this, AddSchoolActivity.class);
                // The add-school screen receives the current zone id and the city name shown in
                // the header.
                intent.putExtra("idStr", idStr);
                intent.putExtra("selectCityName", selectCityTv.getText().toString());
                intent.putExtra("directLogin", directLogin);
                LogUtils.i("SelectSchoolListActivity",String.valueOf(directLogin));
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows errMsg in a modal alert whose only button just dismisses it.
     */
    public void showErr(String errMsg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage(errMsg);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        dialog.show();
    }

    /**
     * Opens the yes/no dialog under request code 100, which onActivityResult checks before it
     * starts the location service.
     */
    private void showDialog(BaseActivity context) {
        Intent intent = new Intent(context, YesNoDialog.class);
        intent.putExtra("title", R.string.dlg_title_open_gps);
        intent.putExtra("content", context.getResources()
                .getString(R.string.open_my_gps));
        intent.putExtra("type", 700001);
        context.startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed answer to the request-100 dialog starts the location service. No
        // location task is started here, so no fix is fetched until the GPS button is pressed
        // again.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            LocationHelper.startLocationService(mContext);
            return;
        }
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        // Runs when a task finishes and closes the loading progress shown when the load started.
        super.closeLoadingProgress();
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        // Only AppException codes 190 (no matching area) and 191 (location failure) get a message
        // here and are marked processed; other failures are left unprocessed.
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
        // params[0] is the payload, and params[1] is an array whose first element is the tag the
        // task attached to its result; that tag picks the branch below.
        if (null != params) {
            Object[] otherParams = (Object[]) params[1];
            if ("provinceList".equalsIgnoreCase((String) otherParams[0])) {
                provinceList = new ArrayList(((List) params[0]));
                // An empty city list, for example from search text that matches no cached city,
                // shows a toast and leaves the previous rows in the list.
                if(provinceList.size()!=0){
                    findCityLl.setVisibility(View.VISIBLE);
                    setCityListData(provinceList);
                }
                else
                    showToast("加载城市信息失败");
            } else if ("schoolList".equalsIgnoreCase((String) otherParams[0])) {
                ApiDataEntity<SchoolByZoneEntity> schoolByZone = (ApiDataEntity<SchoolByZoneEntity>) params[0];
                schoolList = schoolByZone.getData().getSchoolList();
                // Replaces idStr with the zone the server returned, so a later add-school request
                // uses that zone.
                idStr = String.valueOf(schoolByZone.getData().getZone().getId());

                selectCityLl.setVisibility(View.VISIBLE);
                selectCityTv.setText(schoolByZone.getData().getZone().getName());

                setSchoolListData(schoolList);
            } else if ("local".equalsIgnoreCase((String) otherParams[0])) {
                Location location = (Location) params[0];

                Intent intent = new Intent(this, SelectSchoolListActivity.class);
                // A zero latitude or longitude counts as no fix. For example, (0.0, 116.4) reopens
                // the screen in city mode rather than school mode.
                if (location == null || location.getLatitude() == 0
                        || location.getLongitude() == 0) {
                    intent.putExtra("isSchool", false);
                } else {
                    intent.putExtra("isSchool", true);
                    intent.putExtra("latitude", String.valueOf(location.getLatitude()));
                    intent.putExtra("longitude", String.valueOf(location.getLongitude()));
                    intent.putExtra("idStr", "");
                }
                intent.putExtra("directLogin", directLogin);
                startActivity(intent);
                // The current screen is replaced by the new one whether or not a fix was found.
                finish();
            }
        }
    }

    /**
     * Builds sortable rows from the cities, sorts them, and rebinds the list view with a new
     * adapter, click listener and side-bar listener; each call replaces what the previous load set
     * up.
     */
    private void setCityListData(List<OrgEntity> date) {
        SourceDateList = filledCityData(date);
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(this, SourceDateList);
        provinceListView.setAdapter(adapter);

        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Context context = view.getContext();
                // Reads the row from the current adapter, whose order is the sorted order and not
                // the order the cache returned.
                SortModel sortModel = (SortModel) adapter.getItem(position);
                OrgEntity orgEntity = sortModel.getOrgData();

                Intent intent = new Intent(context, SelectAreaListActivity.class);
                intent.putExtra("idStr", orgEntity.getId().toString());
                intent.putExtra("cityName", orgEntity.getName());
                intent.putExtra("isAddSchool", isAddSchool);
                intent.putExtra("directLogin", directLogin);
                context.startActivity(intent);
                // This screen closes once the area list is opened.
                finish();
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first row whose sort letter matches the touched letter. A result of
                // -1 means no row has that letter, so the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    provinceListView.setSelection(position);
                }

            }
        });
    }

    /**
     * Maps each named city to a row keyed by its pinyin initial; entries with an empty name are
     * dropped.
     */
    private List<SortModel> filledCityData(List<OrgEntity> date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (OrgEntity orgEntity : date) {
            if (!StringUtils.isNotEmpty(orgEntity.getName()))
                continue;

            SortModel sortModel = new SortModel();
            sortModel.setOrgData(orgEntity);

            String namePinyin = orgEntity.getNamePy();
            String sortString="";
            // Stored pinyin is used first; otherwise characterParser converts the name. For
            // example, stored pinyin "beijing" gives "B".
            if (StringUtils.isNotEmpty(namePinyin)) {
                sortString = namePinyin.substring(0, 1).toUpperCase();
            } else {
                String pinyin = characterParser.getSelling(orgEntity.getName());
                sortString = pinyin.substring(0, 1).toUpperCase();
            }
            // Any initial outside A–Z, such as a digit, files the row under "#".
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            LogUtils.d(TAG,sortModel.getOrgData().getName()+sortModel.getOrgData().getNamePy()+sortModel.getOrgData().getNameAB());
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * Works like setCityListData but for schools, except that a tap posts a selection event
     * instead of opening another screen.
     */
    private void setSchoolListData(List<SchoolEntity> date) {
        SourceDateList = filledData(date);
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(this, SourceDateList);
        provinceListView.setAdapter(adapter);

        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                SortModel sortModel = (SortModel) adapter.getItem(position);
                SchoolEntity schoolEntity = sortModel.getSchoolData();

                // Marks this instance as the poster while post() runs. For a post made on the main
                // thread, EventBus delivers onEventMainThread synchronously, so receivers can tell
                // which screen posted the event. The finally block clears the mark even if a
                // subscriber throws.
                sPostingActivity = SelectSchoolListActivity.this;
                try {
                    EventBus.getDefault().post(new SelectSchoolEvent(schoolEntity, directLogin));
                } finally {
                    sPostingActivity = null;
                }
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    provinceListView.setSelection(position);
                }

            }
        });
    }

    /**
     * Applies the same rule as filledCityData to schools: empty names are skipped, and the sort
     * letter is the pinyin initial or "#".
     */
    private List<SortModel> filledData(List<SchoolEntity> date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (SchoolEntity schoolEntity : date) {
            if (!StringUtils.isNotEmpty(schoolEntity.getName()))
                continue;

            SortModel sortModel = new SortModel();
            sortModel.setSchoolData(schoolEntity);

            String namePinyin = schoolEntity.getNamePy();
            String sortString = "";
            if (StringUtils.isNotEmpty(namePinyin)) {
                sortString = namePinyin.substring(0, 1).toUpperCase();
            } else {
                String pinyin = characterParser.getSelling(schoolEntity.getName());
                sortString = pinyin.substring(0, 1).toUpperCase();
            }
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }
    /**
     * Receives every SelectSchoolEvent while registered, including events posted by other
     * instances of this screen on the back stack.
     */
    public void onEventMainThread(SelectSchoolEvent event) {
        if (event.getDirectLogin()) {
            // In the direct-login flow only the instance that posted the event starts the join,
            // and other stacked instances ignore it. When no poster is recorded, every registered
            // instance starts one.
            if (sPostingActivity != null && sPostingActivity != this) {
                return;
            }
            super.showLoadingDialog();
            new TeacherJoinSchoolTask(this).execute(event.getmSchoolEntity().getId());
        } else {
            // Outside direct login, every instance still registered finishes, closing the whole
            // stack of selection screens.
            finish();
        }
    }

    @Override
    protected void renderPage() {

    }

    /**
     * Besides returning the title, shows the loading dialog and starts the first load: schools by
     * location in school mode, or the full cached city list (empty search text) otherwise.
     */
    @Override
    protected int getMenuTitleResId() {
        int menuTitleInt;
        super.showLoadingDialog();
        if (isSchool) {
            new SelectProvinceListTask(this, this, getDbHelper()).execute(2, idStr, latitude, longitude);
            menuTitleInt = R.string.pageMenu_select_school;
        } else {
            new SelectProvinceListTask(this, this, getDbHelper()).execute(1, "");
            menuTitleInt = R.string.pageMenu_select_province;
        }
        return menuTitleInt;
    }

    @Override
    protected void initContentView(View contentView) {
        selectCityLl = (LinearLayout)contentView.findViewById(R.id.select_city_ll);
        selectCityLl.setVisibility(View.GONE);
        findCityLl = (LinearLayout)contentView.findViewById(R.id.find_city_ll);
        findCityLl.setVisibility(View.GONE);

        selectCityTv = (TextView) contentView.findViewById(R.id.select_school_location);

        contentView.findViewById(R.id.school_city_ll).setOnClickListener(this);
        contentView.findViewById(R.id.curr_my_gps).setOnClickListener(this);
        contentView.findViewById(R.id.add_school_btn).setOnClickListener(this);

        findCityEt = (EditText)contentView.findViewById(R.id.find_city_et);

        provinceListView = (ListView) contentView.findViewById(R.id.teacher_select_class_lv);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) contentView.findViewById(R.id.select_school_pinyin_sidrbar);
        dialog = (TextView) contentView.findViewById(R.id.select_school_pinyin_dialog);
        sideBar.setTextView(dialog);
        // Each edit to the search box now starts a new city query through onTextChanged.
        findCityEt.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change reruns the cache query with the full current text, so typing "sh" runs two
        // queries, first for "s" and then for "sh".
        new SelectProvinceListTask(this, this, getDbHelper()).execute(1, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Runs the loads for this screen. It reads the enclosing activity's idStr, latitude and
     * longitude and writes its provinceList, instead of taking all inputs as parameters.
     */
    class SelectProvinceListTask extends BusinessTask {
        private OrgApi orgApi = new OrgApi();
        private DatabaseHelper mDbHelper;

        protected SelectProvinceListTask(BaseActivity context, TaskProcessListener processListener, DatabaseHelper dbHelper) {
            super(context, processListener);
            mDbHelper = dbHelper;
        }

        // params[0]: 0 cached provinces, 1 city search, 2 schools by location, 3 current location
        @Override
        protected TaskResult doTask(Object... params) throws AppException {
            SuccessfulTaskResult result = null;

            // params[0] must be a boxed Integer; an unknown type leaves result null.
            int taskType = (int) params[0];
            if (taskType == 0) {
                result = new SuccessfulTaskResult<List<OrgEntity>>(provinceList, "provinceList");
            } else if (taskType == 1) {
                String text = (String) params[1];
                // The cache lookup filters by the search text, and the result is also stored in
                // the activity's provinceList.
                provinceList = UserDbUtils.findCityListCache(mDbHelper.getCityListloadDao(), text);
                result = new SuccessfulTaskResult<List<OrgEntity>>(provinceList, "provinceList");
            } else if (taskType == 2) {
                String s = (String) params[1];
                // The request uses the activity's idStr, latitude and longitude fields, not the
                // values passed in params.
                ApiDataEntity<SchoolByZoneEntity> schoolList = orgApi.findSchoolByLocation(mContext,
                        idStr, latitude, longitude);
                result = new SuccessfulTaskResult(schoolList, "schoolList");
            } else if (taskType == 3) {
                Location location = LocationHelper.getCurrentLocationNew(mContext);
                // The location may be null; onSuccess treats null or zero coordinates as no fix.
                result = new SuccessfulTaskResult(location, "local");
            }

            return result;
        }
    }
}
