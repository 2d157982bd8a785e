/*
 * Loads the suites for one suite type and shows up to nine of them as buttons in three rows of
 * three. The suite whose id matches suiteId is selected, or the first one if none matches.
 * Selecting a suite highlights its button and starts LoadAllBookTask, which fills the shared
 * adapter with that suite's books. Any earlier book load is cancelled first, and tapping a button
 * repeats the same selection path.
 */
package cn.com.tordavia.joyenglish.ui.statistic;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.course.SuiteModel;
import cn.com.tordavia.joyenglish.core.stats.AllBookViewBinder;
import cn.com.tordavia.joyenglish.core.stats.LoadAllBookSuiteTask;
import cn.com.tordavia.joyenglish.core.stats.LoadAllBookTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookSuiteEntity;
import cn.com.tordavia.joyenglish.ui.fragment.ProgressFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：词本选择界面
 *
 */
public class StatsSelectBookFragment extends ProgressFragment implements TaskProcessListener, View.OnClickListener {

    /**
     * Buttons per row. It sets both the row thresholds and the column used for each index.
     */
    private final static int suits_per_line = 3;
    /**
     * Replaced on every selection and cancelled before a new one starts.
     */
    private LoadAllBookTask loadBookTask;
    private LoadAllBookSuiteTask loadSuiteTask;
    private WrapEntityListAdapter adapter;
    private int selectSuiteIndex;
    private View suitsLayout1;
    private View suitsLayout2;
    private View suitsLayout3;

    private ListView listView;
    /**
     * Suite models in button order, so a button's tag indexes this list directly.
     */
    private List<SuiteModel> suiteList = new ArrayList<SuiteModel>();

    private String suiteId;
    private String bookId;

    private int suiteType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.frag_stats_selectbook);

        suiteId = getArguments().getString("suiteId");
        bookId = getArguments().getString("bookId");
        suiteType = getArguments().getInt("suiteType");

        View vContent = getContentView();
        suitsLayout1 = vContent.findViewById(R.id.layout_select_textbook_suits1);
        // All nine buttons share this fragment's onClick, which reads their tag.
        suitsLayout1.findViewById(R.id.text_select_study_suit1).setOnClickListener(this);
        suitsLayout1.findViewById(R.id.text_select_study_suit2).setOnClickListener(this);
        suitsLayout1.findViewById(R.id.text_select_study_suit3).setOnClickListener(this);

        suitsLayout2 = vContent.findViewById(R.id.layout_select_textbook_suits2);
        suitsLayout2.findViewById(R.id.text_select_study_suit1).setOnClickListener(this);
        suitsLayout2.findViewById(R.id.text_select_study_suit2).setOnClickListener(this);
        suitsLayout2.findViewById(R.id.text_select_study_suit3).setOnClickListener(this);

        suitsLayout3 = vContent.findViewById(R.id.layout_select_textbook_suits3);
        suitsLayout3.findViewById(R.id.text_select_study_suit1).setOnClickListener(this);
        suitsLayout3.findViewById(R.id.text_select_study_suit2).setOnClickListener(this);
        suitsLayout3.findViewById(R.id.text_select_study_suit3).setOnClickListener(this);

        loadSuiteTask = new LoadAllBookSuiteTask(mContext, this);
        // The fragment is passed as the listener, and its onSuccess handles the suite list.
        loadSuiteTask.execute(suiteType);

        listView = (ListView) vContent.findViewById(R.id.list_view);
        adapter = new WrapEntityListAdapter(mContext, R.layout.adapter_stats_select_book);
        // The binder gets bookId and suiteType to mark book rows.
        adapter.setViewBinder(new AllBookViewBinder(mContext, bookId, suiteType));
        listView.setAdapter(adapter);
    }

    @Override
    public void onComplete(Object... args) throws AppException {
        // Swaps the progress view for the content once a task reports completion.
        super.showContent();
    }

    @Override
    public void onFailed(Object... args) throws AppException {

    }

    @Override
    public void onSuccess(Object... aParams) throws AppException {
        // With no result or an empty list, nothing is selected and no book load starts.
        if (aParams == null) return;
        // This local list shadows the field, which is why the field is reached through
        // this.suiteList below.
        List<TextbookSuiteEntity> suiteList = (List<TextbookSuiteEntity>) aParams[0];
        if (suiteList.isEmpty()) return;

        // Rows are revealed by count. For example, 2 suites show one row (3 buttons), 4 show two
        // rows (6 buttons), and 7 show three rows (9 buttons). At 7 or more, all three rows show
        // and buttonTotal is 9.
        int buttonTotal = suits_per_line;
        if (suiteList.size() <= suits_per_line) {
            suitsLayout1.setVisibility(View.VISIBLE);
            suitsLayout2.setVisibility(View.GONE);
            suitsLayout3.setVisibility(View.GONE);
            buttonTotal = suits_per_line;
        } else if (suiteList.size() <= 2 * suits_per_line) {
            suitsLayout1.setVisibility(View.VISIBLE);
            suitsLayout2.setVisibility(View.VISIBLE);
            suitsLayout3.setVisibility(View.GONE);
            buttonTotal = 2 * suits_per_line;
        } else {
            suitsLayout1.setVisibility(View.VISIBLE);
            suitsLayout2.setVisibility(View.VISIBLE);
            suitsLayout3.setVisibility(View.VISIBLE);
            buttonTotal = 3 * suits_per_line;
        }

        // Defaults to the first suite when no id matches suiteId.
        selectSuiteIndex = 0;

        this.suiteList.clear();
        // Caps the loop at the visible buttons. For example, 11 suites fill 9 buttons and the last
        // two are not shown.
        for (int i = 0; i < Math.min(buttonTotal, suiteList.size()); i++) {
            TextbookSuiteEntity entity = suiteList.get(i);
            SuiteModel suite = null;

            // Indexes 0–2 go to row one, 3–5 to row two and 6–8 to row three.
            if (i < suits_per_line) suite = createSuitsBtn(entity, suitsLayout1, i);
            else if (i < 2 * suits_per_line) suite = createSuitsBtn(entity, suitsLayout2, i);
            else if (i < 3 * suits_per_line) suite = createSuitsBtn(entity, suitsLayout3, i);

            if (suite != null) this.suiteList.add(suite);


            // Matched without regard to case; if several ids match, the last one wins.
            if (entity.getId().equalsIgnoreCase(suiteId)) {
                selectSuiteIndex = i;
            }
        }
        selectSuite(selectSuiteIndex);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the models so no button reference outlives the fragment.
        suiteList.clear();
        selectSuiteIndex = 0;
        // Stops the suite and book loads so they do not outlive the fragment.
        if (loadSuiteTask != null) {
            loadSuiteTask.cancel(true);
            loadSuiteTask = null;
        }
        cancelLoadTask();
    }

    private void cancelLoadTask() {
        // Cancels only a running load, but clears the field either way.
        if (loadBookTask != null && !loadBookTask.isCancelled()) {
            loadBookTask.cancel(true);
        }
        loadBookTask = null;
    }

    private void selectSuite(int index) {
        // Stops the previous book load so only the latest selection's load keeps filling the
        // adapter.
        cancelLoadTask();

        SuiteModel suite = suiteList.get(index);

        for (SuiteModel suite1 : suiteList) {
            // Highlighting compares ids, so every button sharing the selected id turns green.
            if (suite.getEntity().getId().equalsIgnoreCase(suite1.getEntity().getId())) {
                suite1.getButton().setBackground(getResources().getDrawable(R.drawable.shape_button_green_with_border));
            } else {
                suite1.getButton().setBackground(getResources().getDrawable(R.drawable.selector_button_suits));
            }
        }

        // The task is handed the adapter directly, so the book list updates without going through
        // onSuccess.
        loadBookTask = new LoadAllBookTask(mContext, adapter, suite);
        loadBookTask.execute(suite.getEntity().getId());
    }


    private SuiteModel createSuitsBtn(TextbookSuiteEntity entity, View layout, int index) {
        SuiteModel suite = null;
        // The column is index mod 3. For example, index 4 gives column 1, the second button of row
        // two.
        switch (index % suits_per_line) {
            case 0: {
                suite = createSuiteModel(entity, layout, R.id.text_select_study_suit1, index);
                break;
            }
            case 1: {
                suite = createSuiteModel(entity, layout, R.id.text_select_study_suit2, index);
                break;
            }
            case 2: {
                suite = createSuiteModel(entity, layout, R.id.text_select_study_suit3, index);
                break;
            }
        }
        return suite;
    }

    private SuiteModel createSuiteModel(TextbookSuiteEntity entity, View layout, int viewId, int index) {
        TextView button = (TextView) layout.findViewById(viewId);
        button.setVisibility(View.VISIBLE);
        // The tag records the suite's index, which onClick passes back to selectSuite.
        button.setTag(index);
        button.setText(entity.getSimpleName());
        return new SuiteModel(entity, button);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_select_study_suit1 || v.getId() == R.id.text_select_study_suit2 || v.getId() == R.id.text_select_study_suit3) {
            selectSuite((Integer) v.getTag());
        }
    }
}
