/*
 * Renders one list row holding up to two textbook choices, and stores the one the user taps as the
 * current textbook. The constructor reads the user config row once and parses its current-textbook
 * JSON to remember the selected id. renderEntity shows the divider on the first row only and
 * passes slots 1 and 2 of the container to renderView, which highlights the slot whose id matches
 * and registers this binder for clicks. onClick takes the textbook from the tapped view's tag,
 * writes it back as JSON, nulls the advanced suite and always finishes the activity.
 */
package cn.com.tordavia.joyenglish.core.course.textbook.viewbinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.JsonHelper;
import cn.com.tordavia.joyenglish.core.course.MultiEntityContainer;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * @Desc 全部教材选择显示
 */
public class AllTextbookViewBinder extends EntityViewBinder implements View.OnClickListener {
    private BaseActivity context;
    /**
     * Stays null when no config row exists, and equalsIgnoreCase(null) returns false, so then no
     * slot is highlighted.
     */
    private String textbookId;

    public AllTextbookViewBinder(BaseActivity context) {
        this.context = context;
        UserConfigBean uconfig = UserDbUtils.getUserConfig(context.getDbHelper().getUserConfigDao());
        if (uconfig != null) {
            TextbookEntity entity = JsonHelper.getEntityFromJson(context, uconfig.getCurTextbook(), TextbookEntity.class);
            textbookId = entity.getId();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
        MultiEntityContainer<TextbookEntity> entity = (MultiEntityContainer<TextbookEntity>) wrapEntity.getData();

        /**教材分割线**/
        if (wrapEntity.getSn() == 1) {
            v.findViewById(R.id.img_adapter_select_textbook_div1).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.img_adapter_select_textbook_div1).setVisibility(View.GONE);
        }

        /**选择教材**/
        this.renderView(v.findViewById(R.id.adapter_select_textbook_i1), entity.get(1));
        // Each row carries at most two textbooks, keyed 1 and 2; a null slot is handled inside
        // renderView.
        this.renderView(v.findViewById(R.id.adapter_select_textbook_i2), entity.get(2));
    }

    private void renderView(View v, TextbookEntity entity) {
        if (entity != null) {
            TextView textView = (TextView) v.findViewById(R.id.text_adapter_select_content);
            //当前选中的教材使用选中背景
            if (entity.getId().equalsIgnoreCase(textbookId)) {
                textView.setBackgroundResource(R.drawable.shape_unit_ischeck_text);
            } else {
                textView.setBackgroundResource(R.drawable.shape_unit_text);
            }
            textView.setText(entity.getSimpleName());
            ImageView imageView = (ImageView) v.findViewById(R.id.img_adapter_select_content);
            super.displayUriImage(imageView, entity.getImageUrl());
            EntityViewBinder.viewOnClickListener(v, entity, this);
            v.setVisibility(View.VISIBLE);
        } else {
            EntityViewBinder.viewOnClickListener(v, null);
            // INVISIBLE keeps the empty slot's layout space, unlike GONE.
            v.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
        // The caller's emptyUri and onFail are ignored, so a missing or failed cover both show the
        // same fixed background.
        return super.getDisplayImageOptions(onLoading, R.drawable.course_background_320400, R.drawable.course_background_320400);
    }

    @Override
    public void onClick(View v) {
        TextbookEntity entity = (TextbookEntity) v.getTag();
        RuntimeExceptionDao<UserConfigBean, Integer> dao = context.getDbHelper().getUserConfigDao();
        UserConfigBean uconfig = UserDbUtils.getUserConfig(dao);
        // Without a config row or a tagged textbook nothing is written, yet the activity still
        // finishes below.
        if (uconfig != null && entity != null) {
            try {
                //设置当前教材
                UserDbUtils.updateUserConfig(context.getDbHelper(), "curTextbook", JsonUtils.toJSONString(entity));
                //清空高级教材集合
                UserDbUtils.updateUserConfig(context.getDbHelper(), "advancedSuite", null);
            } catch (AppException e) {
                // On a failed update the error is shown as a toast and the screen still closes.
                e.makeToast(context);
            }
        }
        context.finish();

    }

}
