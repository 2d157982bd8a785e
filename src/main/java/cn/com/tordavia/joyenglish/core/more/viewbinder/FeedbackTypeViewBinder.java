/*
 * Renders one selectable feedback type and reports taps back to the feedback screen. The selected
 * type id is fixed at construction and this binder never changes it. Rows are checked by comparing
 * their id to it, and a tap hands the tapped FeedbackTypeEntity to
 * UserFeedbackActivity.selectType, which decides what happens next.
 */
package cn.com.tordavia.joyenglish.core.more.viewbinder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.FeedbackTypeEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.more.UserFeedbackActivity;

/**
 * @ClassName: FeedbackTypeViewBinder
 * @Description: 反馈类型绑定器
 */
public class FeedbackTypeViewBinder extends EntityViewBinder implements View.OnClickListener {

    private UserFeedbackActivity context;
    private int selectType;//选择的类型

    public FeedbackTypeViewBinder(UserFeedbackActivity context, int selectType) {
        this.context = context;
        this.selectType = selectType;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {

        //类型实体
        FeedbackTypeEntity entity = (FeedbackTypeEntity) wrapEntity.getData();
        //选择框
        CheckBox cbx = (CheckBox) v.findViewById(R.id.cbx_adapter_feedback_type);
        // Exact id match: with selectType 3, only rows whose id is 3 are checked and all others
        // are cleared.
        if (entity.getId() == selectType) {//选择类型
            cbx.setChecked(true);
        } else {//非选择类型
            cbx.setChecked(false);
        }

        //名称
        TextView nameText = (TextView) v.findViewById(R.id.text_adapter_feedback_type);
        textValue(nameText, entity.getName());

        //监听器
        v.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Expects the row's tag to be its WrapDataEntity; renderEntity does not set it, so the row
        // must already carry the wrapper.
        WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
        FeedbackTypeEntity entity = (FeedbackTypeEntity) wrapEntity.getData();
        context.selectType(entity);
    }
}
