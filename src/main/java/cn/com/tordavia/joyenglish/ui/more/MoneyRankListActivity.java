/*
 * Builds the tab settings for a points ranking screen on top of AbstractRankListActivity. The
 * platform tab is always included. A school tab is added only when the app reports school points,
 * named from the login user or, failing that, from the current baby. Both tabs then get class
 * names, and for parents grade names too, according to the user's role.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.utils.RankListParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分排行榜
 */
public class MoneyRankListActivity extends AbstractRankListActivity {

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_money_rank_list;
    }

    @Override
    protected List<RankListParams> getTabParams() {
        List<RankListParams> list = new ArrayList<RankListParams>();
        RankListParams p1 = new RankListParams(wxId, 1);
        p1.setTabNameResId(R.string.ranklist_platform);
        p1.setTabResId(R.id.ranklist_tab_1);
        list.add(p1);
        RankListParams p2 = new RankListParams(wxId, 2);
        p2.setTabName(mApp.getLoginUserEntity().getSchoolMoneyName());
        p2.setTabResId(R.id.ranklist_tab_2);
        // p2 is configured even when the school tab is left out; the name falls back to the
        // current baby's when the login user's school points name is empty.
        if (mApp.hasSchoolMoney()) {
            list.add(p2);
            if (TextUtils.isEmpty(p2.getTabName())) {
                p2.setTabName(AppContext.getCurrentBaby().getSchoolMoneyName());
            }
        }

        // Parents take class and grade from the current baby, and nothing is set when no baby is
        // selected; students take only their own class name; other roles get neither.
        if (mApp.getLoginUserEntity().isParents()) {
            BabyEntity babyEntity = AppContext.getCurrentBaby();
            if (null != babyEntity) {
                p1.setClassName(babyEntity.getClassName());
                p2.setClassName(babyEntity.getClassName());

                p1.setGradeName(babyEntity.getGradeName());
                p2.setGradeName(babyEntity.getGradeName());
            }
        } else if (mApp.getLoginUserEntity().isStudent()) {
            p1.setClassName(mApp.getLoginUserEntity().getClassName());
            p2.setClassName(mApp.getLoginUserEntity().getClassName());
        }

        return list;
    }
}
