/*
 * Base fragment that stores the app context and its host activity in onCreate. It reports page
 * start and end to StatisUtils under the class's simple name on resume and pause, and uses the
 * host's database helper.
 */
package cn.com.tordavia.joyenglish.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.utils.StatisUtils;

public abstract class BaseFragment extends Fragment {
    protected String TAG;

    protected AppContext mApp;
    protected BaseActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        mApp = AppContext.getInstance();
        // The cast requires the host to be a BaseActivity. getDbHelper uses this field, so it
        // works only after onCreate.
        mContext = (BaseActivity) getActivity();
    }

    /**
     * 当fragment选中的时候
     */
    public void onChoose() {

    }

    /**
     * 当fragment解除选中的时候
     */
    public void onUnchoose() {

    }

    @Override
    public void onResume() {
        super.onResume();
        StatisUtils.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisUtils.onPageEnd(TAG);
    }

    protected DatabaseHelper getDbHelper() {
        return mContext.getDbHelper();
    }
}
