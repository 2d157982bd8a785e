/*
 * Works like the homepage work row, but the author name and avatar come from the parent's current
 * baby instead of from the work entity.
 */
package cn.com.tordavia.joyenglish.core.homepage.viewbinder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class ParentsPartworkViewBinder extends HomepagePartworkViewBinder {

    public ParentsPartworkViewBinder(BaseActivity context, RecordPlayListener playListener) {
        super(context, playListener);
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
        // The parent render runs first, then its name and avatar are overwritten. getCurrentBaby
        // must not be null, and an empty baby avatar falls back to the default face.
        super.renderEntity(v, wrapEntity);
        //发布人
        BabyEntity baby = AppContext.getInstance().getCurrentBaby();
        TextView textView = (TextView) v.findViewById(R.id.text_adapter_homepage_datalist_name);
        textView.setText(baby.getName());
        //头像
        ImageView myClassImageView = (ImageView) v.findViewById(R.id.iv_avatar_new);
        if (!TextUtils.isEmpty(baby.getAvatar())) {
            super.displayUriImage(myClassImageView, baby.getAvatar());
        } else {
            myClassImageView.setImageResource(R.drawable.widget_dface);
        }
    }

}
