/*
 * Builds the three rank list tabs (week, month, all time) on top of AbstractRankListActivity,
 * which supplies mApp, wxId, usefulText and the popup menu. For users who are not teachers,
 * usefulText becomes a hint button, and the menu action opens RankListHintDialog instead of the
 * inherited popup menu. Whether the tabs carry a class and grade depends on whether the logged-in
 * user is a parent or a student.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.ui.dialog.RankListHintDialog;
import cn.com.tordavia.joyenglish.utils.RankListParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 周月总排行
 *
 */
public class RankListActivity extends AbstractRankListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only users who are not teachers see usefulText. It shows a single blank character over
        // the hint selector drawable and reports its clicks to this activity.
        if (!mApp.getLoginUserEntity().isTeacher()) {
            usefulText.setText(" ");
            usefulText.setBackground(super.getResources().getDrawable(R.drawable.selector_ranklist_hint));
            usefulText.setOnClickListener(this);
            usefulText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void createPopupMenu() {
        // This uses the same role check as onCreate. Non-teachers get the hint dialog, and
        // teachers keep the inherited popup menu.
        if (!mApp.getLoginUserEntity().isTeacher()) {
            Intent intent = new Intent(this, RankListHintDialog.class);
            startActivity(intent);
        } else {
            super.createPopupMenu();
        }
    }

    @Override
    protected List<RankListParams> getTabParams() {
        // rank type 3; time types 1 = week, 2 = month, 3 = all
        List<RankListParams> tabs = new ArrayList<RankListParams>();
        // All three tabs share wxId and rank type 3 and differ only in time type, title and tab
        // view id. List order follows tab_1, tab_2, tab_3.
        RankListParams rw = new RankListParams(wxId, 3);
        rw.setTimeType(1);
        rw.setTabNameResId(R.string.ranklist_week);
        rw.setTabResId(R.id.ranklist_tab_1);
        tabs.add(rw);

        RankListParams rm = new RankListParams(wxId, 3);
        rm.setTimeType(2);
        rm.setTabNameResId(R.string.ranklist_month);
        rm.setTabResId(R.id.ranklist_tab_2);
        tabs.add(rm);

        RankListParams rA = new RankListParams(wxId, 3);
        rA.setTimeType(3);
        rA.setTabNameResId(R.string.ranklist_all);
        rA.setTabResId(R.id.ranklist_tab_3);
        tabs.add(rA);

        // Parents filter by the current baby's class and grade, and get no filter when no baby is
        // selected. Students filter by their own class with no grade. Any other role, such as a
        // teacher, gets neither.
        if (mApp.getLoginUserEntity().isParents()) {
            BabyEntity baby = AppContext.getCurrentBaby();
            if (baby != null) {
                rw.setClassName(baby.getClassName());
                rm.setClassName(baby.getClassName());
                rA.setClassName(baby.getClassName());

                rw.setGradeName(baby.getGradeName());
                rm.setGradeName(baby.getGradeName());
                rA.setGradeName(baby.getGradeName());
            }
        } else if (mApp.getLoginUserEntity().isStudent()) {
            rw.setClassName(mApp.getLoginUserEntity().getClassName());
            rm.setClassName(mApp.getLoginUserEntity().getClassName());
            rA.setClassName(mApp.getLoginUserEntity().getClassName());
        }
        return tabs;
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_rank_list;
    }

}
