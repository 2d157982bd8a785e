/*
 * Click listener that keeps the wrapped list item it was built with and, on each click, reads that
 * item's payload as a PartWorkEntity, so the click fails if the payload is another type.
 */
package cn.com.tordavia.joyenglish.core.more.listener;

import android.view.View;

import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;

/**
 * 是否分享监听事件
 */
public class MoreIsShareListener implements View.OnClickListener {
    private WrapDataEntity wrapEntity;

    public MoreIsShareListener(WrapDataEntity wrapEntity) {
        this.wrapEntity = wrapEntity;
    }

    @Override
    public void onClick(View v) {
        PartWorkEntity data = (PartWorkEntity) wrapEntity.getData();
    }
}
