/*
 * Click listener that praises a work at most once. On click it checks the wrapped PartWorkEntity's
 * praise flag and, if the work is not yet praised, starts PraisePartWorkTask with the work id,
 * handing it the like icon and count found inside the clicked view.
 */
package cn.com.tordavia.joyenglish.core.more.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.task.PraisePartWorkTask;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 作品点赞事件
 */
public class MorePraiseWorkListener implements View.OnClickListener {
    private WrapDataEntity wrapEntity;

    public MorePraiseWorkListener(WrapDataEntity wrapEntity) {
        this.wrapEntity = wrapEntity;
    }

    @Override
    public void onClick(View v) {
        PartWorkEntity entity = (PartWorkEntity) wrapEntity.getData();
        // 仅在未点赞时执行点赞
        if (!Boolean.TRUE.equals(entity.getPraiseFlag())) {
            ImageView imageView = (ImageView) v.findViewById(R.id.img_adapter_chal_ranklist_zan);
            TextView textView = (TextView) v.findViewById(R.id.text_adapter_chal_ranklist_zancount);
            new PraisePartWorkTask((BaseActivity) (v.getContext()), imageView, textView).execute(entity.getId());
            // The flag is set as soon as the task starts, not when it succeeds, so a second click
            // on the same item sends no second request.
            entity.setPraiseFlag(true);
        }
    }
}
