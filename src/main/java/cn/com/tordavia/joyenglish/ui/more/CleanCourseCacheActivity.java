/*
 * Lists cached course units in a grid and lets the user tick and delete them. renderPage scans the
 * unit directory for subfolder names and hands them, with the adapter, to LoadCourseCacheTask. A
 * search box replaces the grid data with database matches. The check-all button and CleanHandler
 * both keep the two delete buttons in step with the ticked rows. The real delete button asks for
 * confirmation before DeleteCourseCacheTask runs with this activity as listener; onSuccess then
 * drops the ticked rows and onComplete closes the loading dialog.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.db.CourseCacheBean;
import cn.com.tordavia.joyenglish.core.more.task.DeleteCourseCacheTask;
import cn.com.tordavia.joyenglish.core.more.task.LoadCourseCacheTask;
import cn.com.tordavia.joyenglish.core.more.viewbinder.CourseCacheViewBinder;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanCourseCacheActivity extends ProgressActivity implements TaskProcessListener {

    private GridView gridView = null;
    private SearchView searchView = null;
    private WrapEntityListAdapter adapter = null;
    /**
     * Check-all toggle; the two delete buttons below swap visibility through changeDeleteBtn.
     */
    private TextView checkallBtn = null;
    private TextView fakeDeleteBtn = null;
    private TextView realDeleteBtn = null;

    /**
     * State applied to every row by the next check-all press; it flips on each press and is not
     * changed by ticking single rows.
     */
    private boolean checkallFlag = false;

    /**
     * Handed to CourseCacheViewBinder so row events can reach the activity; CleanHandler keeps a
     * direct reference back to this activity in its me field.
     */
    protected Handler handler = new CleanHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_clean_course_cache);
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        super.closeLoadingProgress();
    }

    @Override
    public void onFailed(Object... params) throws AppException {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Does nothing on an empty grid, so the flag is not flipped when there is nothing to tick.
        if (v.getId() == R.id.text_course_cache_checkall) {
            List<WrapDataEntity> wrapList = adapter.getListData();
            if (!wrapList.isEmpty()) {
                // On a grid of three rows, the first press ticks all three and shows the real
                // delete button; the next press clears them and brings back the inactive button.
                checkallFlag = !checkallFlag;
                for (WrapDataEntity wrapEntity : wrapList) {
                    CourseCacheBean bean = (CourseCacheBean) wrapEntity.getData();
                    bean.setCheckFlag(checkallFlag);
                }
                // Row views read the bean flags, so they must be redrawn after the beans change.
                adapter.notifyDataSetChanged();
                changeDeleteBtn(checkallFlag);
            }
        } else if (v.getId() == R.id.text_course_cache_realdelete) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_confirm, null);
            TextView dialogtext = (TextView) layout.findViewById(R.id.dialog_text);
            dialogtext.setText("是否确认删除所选课件？");
            dialog.setView(layout);
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoadingDialog();
                    // The whole current list is passed, not only the ticked rows;
                    // showLoadingDialog here pairs with closeLoadingProgress in onComplete.
                    new DeleteCourseCacheTask(CleanCourseCacheActivity.this, CleanCourseCacheActivity.this).execute(adapter.getListData());
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Leaves everything as it is; AlertDialog dismisses itself when a button is
                    // pressed.
                    return;
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        List<WrapDataEntity> dataList = adapter.getListData();
        List<WrapDataEntity> newList = new ArrayList<WrapDataEntity>();
        for (WrapDataEntity wrapEntity : dataList) {
            CourseCacheBean bean = (CourseCacheBean) wrapEntity.getData();
            if (bean.getCheckFlag() == null || bean.getCheckFlag() == false) {
                newList.add(wrapEntity);
            }
        }
        adapter.setListData(newList);
        changeDeleteBtn(false);
    }

    @Override
    protected void renderPage() {
        List<WrapDataEntity> lists = new ArrayList<WrapDataEntity>();
        List<String> units = new ArrayList<String>();
        File dir = new File(FileUtils.getUnitDir(this));
        // When the unit directory is missing, units stays empty and the load task still runs with
        // an empty name list.
        if (null != dir && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            List<File> unitlist = new ArrayList<File>();
            for (File f : files) {
                // Keeps subfolders whose name splits on underscore into more than one part: "12_3"
                // gives two parts and is kept, while "audio" and "12_" give one part (split drops
                // trailing empty parts) and are skipped.
                if (f.isDirectory() && (f.getName().split("[_]").length > 1)) {
                    units.add(f.getName());
                }
            }

        }
        new LoadCourseCacheTask(this, units, adapter).execute();
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_clean_course_cache;
    }

    @Override
    protected void initContentView(View contentView) {
        gridView = (GridView) contentView.findViewById(R.id.grid_view_course_cache);
        searchView = (SearchView) contentView.findViewById(R.id.search_view_course_cache);
        // Each text change and each submit queries the course cache table with the current text
        // and replaces the grid data with the matches, so a search result replaces the list loaded
        // by renderPage; returning true marks the event handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String text) {
                List<CourseCacheBean> blist = UserDbUtils.findCourseCache(getDbHelper().getCourseCacheDao(), text);
                adapter.setListData(blist);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                List<CourseCacheBean> blist = UserDbUtils.findCourseCache(getDbHelper().getCourseCacheDao(), text);
                adapter.setListData(blist);
                return true;
            }
        });
        // Created after the search listener is set; the listener reads the field at call time, so
        // it sees this adapter.
        adapter = new WrapEntityListAdapter(mContext, R.layout.adapter_course_cache);
        adapter.setViewBinder(new CourseCacheViewBinder(handler));
        gridView.setAdapter(adapter);
        checkallBtn = (TextView) contentView.findViewById(R.id.text_course_cache_checkall);
        checkallBtn.setOnClickListener(this);
        // Gets no click listener, so it only stands in for the delete button while nothing is
        // ticked.
        fakeDeleteBtn = (TextView) contentView.findViewById(R.id.text_course_cache_fakedelete);
        realDeleteBtn = (TextView) contentView.findViewById(R.id.text_course_cache_realdelete);
        realDeleteBtn.setOnClickListener(this);
    }

    /**
     * Shows exactly one of the two delete buttons: the real one when flg is true, the inactive one
     * otherwise.
     */
    private void changeDeleteBtn(boolean flg) {
        if (flg) {
            fakeDeleteBtn.setVisibility(View.GONE);
            realDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            fakeDeleteBtn.setVisibility(View.VISIBLE);
            realDeleteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Static nested handler that holds an explicit reference to the activity rather than an
     * implicit outer one.
     */
    static class CleanHandler extends Handler {

        private CleanCourseCacheActivity me;

        public CleanHandler(CleanCourseCacheActivity me) {
            this.me = me;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 800001:
                    checkboxChanged();
                    me.adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        // 根据是否有选中项切换删除按钮
        private void checkboxChanged() {
            // Stops at the first ticked row; if none is found, including on an empty list, the
            // inactive button is shown.
            List<WrapDataEntity> dataList = me.adapter.getListData();
            for (WrapDataEntity wrapEntity : dataList) {
                CourseCacheBean bean = (CourseCacheBean) wrapEntity.getData();
                if (bean.getCheckFlag() != null && bean.getCheckFlag() == true) {
                    me.changeDeleteBtn(true);
                    return;
                }
            }
            me.changeDeleteBtn(false);
        }

    }
}
