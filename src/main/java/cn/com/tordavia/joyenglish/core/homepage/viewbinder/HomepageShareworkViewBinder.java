/*
 * Renders one shared-work row in the class list: title, relative time, praise and comment counts,
 * author, rounded duration, avatar, praise state, play button and recommend toggle. The whole row
 * opens the comment screen using an Integer id tag. Praise and recommend clicks go to this class's
 * onClick with the entity as tag, and play clicks go to the supplied RecordPlayListener. Unlike
 * the homepage binder, a row that is already praised gets no praise listener, and the recommend
 * icon is always shown.
 */
package cn.com.tordavia.joyenglish.core.homepage.viewbinder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.more.task.ChangeRecommendedStateTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.task.PraisePartWorkTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;
import cn.com.tordavia.joyenglish.utils.DateUtils;

import java.math.BigDecimal;
import java.util.Date;

public class HomepageShareworkViewBinder extends EntityViewBinder implements View.OnClickListener {

    private BaseActivity context;
    private RecordPlayListener playListener;


    public HomepageShareworkViewBinder(BaseActivity context, RecordPlayListener playListener) {
        this.context = context;
        this.playListener = playListener;
    }


    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {

        // 初始化展示数据
        PartWorkEntity entity = (PartWorkEntity) wrapEntity.getData();
        //标题
        TextView titleView = (TextView) v.findViewById(R.id.text_adapter_myclass_share_title);
        titleView.setText(entity.getTitle());

        View clickLayout = v.findViewById(R.id.layout_myclass_partwork);
        // Tags the row with the int id, boxed as Integer; onClick unboxes it, so the tag must
        // never be null.
        clickLayout.setTag(entity.getId());
        clickLayout.setOnClickListener(this);
        //发布时间
        titleView = (TextView) v.findViewById(R.id.text_adapter_homepage_share_datalist_time);
        titleView.setText(DateUtils.getTimeDescForCurrent(new Date(entity.getTime())));
        //赞数
        titleView = (TextView) v.findViewById(R.id.text_adapter_homepage_share_datalist_zan);
        titleView.setText(entity.getPraiseCount() + "");
        //评论数
        titleView = (TextView) v.findViewById(R.id.text_adapter_homepage_share_datalist_pinglu);
        titleView.setText(entity.getCommentCount() + "");
        //发布人
        titleView = (TextView) v.findViewById(R.id.text_adapter_homepage_share_datalist_name);
        titleView.setText(entity.getName());
        //时长
        titleView = (TextView) v.findViewById(R.id.text_adapter_homepage_share_duration);
        // Milliseconds are rounded half-up to whole seconds, for example 1500 becomes 2".
        BigDecimal b = new BigDecimal(entity.getDurationVal() / 1000.0);
        double miao = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        titleView.setText(String.format("%d\"", (int) miao));
        //头像
        ImageView myClassImageView = (ImageView) v.findViewById(R.id.img_adapter_homepage_share_datalist_avatar);
        if (!TextUtils.isEmpty(entity.getAvatar())) {
            super.displayUriImage(myClassImageView, entity.getAvatar());
        } else {
            myClassImageView.setImageResource(R.drawable.widget_dface);
        }
        //设置点赞
        View praiseLayout = v.findViewById(R.id.layout_homepage_share_datalist_praise);
        ImageView imageView = (ImageView) v.findViewById(R.id.img_adapter_homepage_share_datalist_zan);
        // Once praised, the listener is removed, so the row cannot be praised again from here. A
        // null flag counts as not praised.
        if (entity.getPraiseFlag() != null && entity.getPraiseFlag()) {
            imageView.setImageResource(R.drawable.zan_p);
            praiseLayout.setOnClickListener(null);
        } else {
            imageView.setImageResource(R.drawable.zan);
            viewOnClickListener(praiseLayout, entity, this);
        }
        //播放
        View layout = v.findViewById(R.id.layout_adapter_homepage_share_play);
        // Only sex 2 or 1 sets a background. Any other value leaves the background the view
        // already had.
        if (AppContext.getInstance().getLoginUserEntity().getSex() == 2) {
            layout.setBackgroundResource(R.drawable.vip_voice_girl);
        } else {
            if (AppContext.getInstance().getLoginUserEntity().getSex() == 1) {
                layout.setBackgroundResource(R.drawable.vip_voice_boy);
            }
        }
        viewOnClickListener(layout, entity, playListener);
        //推荐按钮
        ImageView tuijianImg = (ImageView) v.findViewById(R.id.img_adapter_recommended);
        viewOnClickListener(tuijianImg, entity, this);
        // Boolean.TRUE.equals treats a null recommend flag as not recommended.
        if (Boolean.TRUE.equals(entity.getRecommendFlag())) {
            tuijianImg.setImageResource(R.drawable.tuijian_p);
        } else {
            tuijianImg.setImageResource(R.drawable.tuijian);
        }


        //进度
        View probar = v.findViewById(R.id.probar_adapter_homepage_share);
        // Resets progress and the voice frame, clearing the icon's tag, so old playback state does
        // not show.
        viewVisibility(probar, View.GONE);
        //播放动画
        ImageView voiceImage = (ImageView) v.findViewById(R.id.img_adapter_homepage_share_voice);
        imageResourceId(voiceImage, R.drawable.voice_playing_f3);
        voiceImage.setTag(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_myclass_partwork) {
            Intent intent = new Intent(context, PartWorkCommentActivity.class);
            int id = (int) v.getTag();
            intent.putExtra("id", id);
            context.startActivity(intent);
        } else if (v.getId() == R.id.img_adapter_recommended) {
            ChangeRecommendedStateTask task = new ChangeRecommendedStateTask(context);
            task.execute(v);
        } else if (v.getId() == R.id.layout_homepage_share_datalist_praise) {
            PartWorkEntity partWorkEntity = (PartWorkEntity) v.getTag();
            PraisePartWorkTask task = new PraisePartWorkTask(context,
                    (ImageView) v.findViewById(R.id.img_adapter_homepage_share_datalist_zan),
                    (TextView) v.findViewById(R.id.text_adapter_homepage_share_datalist_zan)
            );
            // Only the id is passed; the task also gets the icon and count views found inside the
            // praise layout.
            task.execute(partWorkEntity.getId());
        }
    }

}
