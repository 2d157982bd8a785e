/*
 * Handles taps on part-work rows: a tap opens the comment screen for that work, and a long press
 * is left unhandled.
 */
package cn.com.tordavia.joyenglish.core.partwork.ranklist.listener;

import android.content.Intent;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.listener.EntityAdapterClickListener;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;

public class PartWorkClickListener extends EntityAdapterClickListener {

    public PartWorkClickListener(BaseActivity context) {
        super(context);
    }

    @Override
    protected void redirectToPage(WrapDataEntity entity) throws AppException {
        // The wrapped data must be a PartWorkEntity; any other type fails this cast with a
        // ClassCastException.
        PartWorkEntity partWork = (PartWorkEntity) entity.getData();

        Intent intent = new Intent(context, PartWorkCommentActivity.class);

        // The comment screen receives the work's id under the "id" extra.
        intent.putExtra("id", partWork.getId());

        context.startActivity(intent);
    }

    @Override
    protected boolean ItemLongRedirectToPage(WrapDataEntity entity) throws AppException {
        // Returning false reports the long press as not handled, so nothing is opened.
        return false;
    }
}
