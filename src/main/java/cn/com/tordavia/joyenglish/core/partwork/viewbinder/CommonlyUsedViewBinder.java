/*
 * Renders one selectable text entry in a row. When the row is tapped, returns that entry's content
 * to the calling activity as the "content" extra with RESULT_OK and closes the activity, so the
 * host works as a picker.
 */
package cn.com.tordavia.joyenglish.core.partwork.viewbinder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ConfigDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class CommonlyUsedViewBinder extends EntityViewBinder implements View.OnClickListener{

    private BaseActivity context;

    public CommonlyUsedViewBinder(BaseActivity context) {
        this.context = context;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {

        ConfigDataEntity comment = (ConfigDataEntity) wrapEntity.getData();

        TextView commentText = (TextView) v.findViewById(R.id.text_adapter_comment_list);
        commentText.setText(comment.getContent());

        // Every row shares the binder as its click listener, and onClick tells rows apart only
        // through the clicked view's tag.
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked row's tag must be the wrapper whose data is a ConfigDataEntity; renderEntity
        // does not set it, so it has to be on the view already.
        WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
        ConfigDataEntity comment = (ConfigDataEntity) wrapEntity.getData();
        Intent data = new Intent();
        data.putExtra("content",comment.getContent());
        context.setResult(BaseActivity.RESULT_OK, data);
        context.finish();
    }


}
