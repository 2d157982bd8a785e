/*
 * Renders one selectable grade in a list and reports taps to a Handler. renderEntity shows the
 * grade's name and id and styles the name as selected or unselected from the entity's check flag.
 * A single click listener, built once in the constructor, is attached to each name view. It posts
 * the tapped GradeEntity, with a message code that depends on whether the grade has progress.
 */
package cn.com.tordavia.joyenglish.core.user.viewbinder;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.GradeEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GradeListBinder extends EntityViewBinder {

    private View.OnClickListener clickListener;

    public GradeListBinder(final Handler handler) {

        this.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GradeEntity entity = (GradeEntity) v.getTag();
                Message msg = new Message();
                // Any non-zero progress sends what 1, and a progress of exactly 0 sends what 2, so
                // the handler can treat the two kinds of grade differently.
                if (entity.getProgress() != 0) {
                    msg.what = 1;
                } else {
                    msg.what = 2;
                }
                msg.obj = entity;
                handler.sendMessage(msg);
            }
        };
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
        GradeEntity entity = (GradeEntity) wrapEntity.getData();

        TextView textView = (TextView) v.findViewById(R.id.item_selected_name);
        textView.setText(entity.getName());

        TextView textId = (TextView) v.findViewById(R.id.item_selected_id);
        // Concatenating with an empty string turns the id into a String before it reaches setText;
        // for example, id 7 is shown as "7".
        textId.setText("" + entity.getId());

        // The check flag only switches the background shape and text colour. Selection state
        // itself is kept on the entity, not in the view.
        if (entity.getCheckFlag()) {
            textView.setBackgroundResource(R.drawable.shape_grade_is_selected);
            textView.setTextColor(textView.getResources().getColor(R.color.green_light2));
        } else {
            textView.setBackgroundResource(R.drawable.shape_grade_not_selected);
            textView.setTextColor(textView.getResources().getColor(R.color.light_gray2));
        }
        viewOnClickListener(textView, entity, this.clickListener);
    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
        // Keeps the caller's loading image but uses the course background for an empty URI and for
        // a failed load.
        return super.getDisplayImageOptions(onLoading, R.drawable.course_background, R.drawable.course_background);
    }
}
