/*
 * Renders one homepage work row: title, relative publish time, praise and comment counts, author,
 * rounded duration, avatar, praise state, a "new" badge, play button, recommend toggle, share
 * button and a heard marker. Clicks split three ways. The info area opens the comment screen
 * through clickListener, the play area goes to the supplied RecordPlayListener, and praise,
 * recommend and share go to this class's onClick, which starts background tasks or the share
 * dialog. Every handler reads the PartWorkEntity back from the clicked view's tag, so views must
 * be registered through viewOnClickListener with the entity. Badge and play-button artwork follow
 * the sex of the current baby for parents, or of the logged-in user otherwise.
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
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.ShareToDialog0;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;
import cn.com.tordavia.joyenglish.utils.DateUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.math.BigDecimal;
import java.util.Date;

public class HomepagePartworkViewBinder extends EntityViewBinder implements View.OnClickListener {

    private BaseActivity context;
    /**
     * Opens PartWorkCommentActivity with the work's id and title; it is built once and shared by
     * all rows.
     */
    private View.OnClickListener clickListener;
    /**
     * Receives clicks on the play area; playback itself is handled outside this class.
     */
    private RecordPlayListener playListener;

    public HomepagePartworkViewBinder(BaseActivity context, RecordPlayListener playListener) {
        this.context = context;
        this.playListener = playListener;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the tag to PartWorkEntity, so it only works on views tagged with the
                // entity.
                PartWorkEntity entity = (PartWorkEntity) v.getTag();
                Intent intent = new Intent(context, PartWorkCommentActivity.class);
                intent.putExtra("id", entity.getId());
                intent.putExtra("title", entity.getTitle());
                context.startActivity(intent);
            }
        };
    }

    /**
     * Keeps the caller's loading image but uses the default face for empty and failed avatar URIs.
     */
    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
        return super.getDisplayImageOptions(onLoading, R.drawable.widget_dface, R.drawable.widget_dface);
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
        // 初始化展示数据
        PartWorkEntity entity = (PartWorkEntity) wrapEntity.getData();
        //标题
        TextView textView = (TextView) v.findViewById(R.id.text_adapter_homepage_datalist_title);
        textView.setText(entity.getTitle());
        //发布时间
        textView = (TextView) v.findViewById(R.id.text_adapter_hp_datalist_time);
        long time = entity.getTime();
        // The entity time is used as epoch milliseconds for Date and shown relative to now.
        textView.setText(DateUtils.getTimeDescForCurrent(new Date(time)));
        //赞数
        textView = (TextView) v.findViewById(R.id.text_adapter_homepage_datalist_zan);
        textView.setText(entity.getPraiseCount() + "");
        //评论数
        textView = (TextView) v.findViewById(R.id.text_adapter_homepage_datalist_pinglu);
        textView.setText(entity.getCommentCount() + "");
        //发布人
        textView = (TextView) v.findViewById(R.id.text_adapter_homepage_datalist_name);
        textView.setText(entity.getName());
        //秒
        textView = (TextView) v.findViewById(R.id.text_adapter_homepage_duration);
        // Duration is held in milliseconds. It is rounded half-up to whole seconds and shown with
        // a trailing double quote, for example 2500 ms becomes 3" and 2499 ms becomes 2".
        double miao = entity.getDurationVal() / 1000.0;

        // 四舍五入到整秒
        BigDecimal b = new BigDecimal(miao);
        miao = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();


        textView.setText(String.format("%d\"", (int) miao));

        //头像
        ImageView myClassImageView = (ImageView) v.findViewById(R.id.iv_avatar_new);
        if (!TextUtils.isEmpty(entity.getAvatar())) {
            super.displayUriImage(myClassImageView, entity.getAvatar());
        } else {
            myClassImageView.setImageResource(R.drawable.widget_dface);
        }
        //设置点赞
        View praiseLayout = v.findViewById(R.id.layout_homepage_datalist_praise);
        ImageView imageView = (ImageView) v.findViewById(R.id.img_adapter_homepage_datalist_zan);
        // A null praise flag counts as not praised. The listener is attached either way, so a
        // praised row can still be clicked.
        if (entity.getPraiseFlag() != null && entity.getPraiseFlag()) {
            imageView.setImageResource(R.drawable.zan_p);
        } else {
            imageView.setImageResource(R.drawable.zan);
        }
        viewOnClickListener(praiseLayout, entity, this);


        //new  图标
        View newImg = v.findViewById(R.id.img_adapter_hp_newwork);
        if (entity.getNewFlag() != null && entity.getNewFlag()) {
            viewVisibility(newImg, View.VISIBLE);
            // Parents get the badge matched to the current baby's sex and others to the logged-in
            // user's. Sex 2 selects the girl artwork and any other value the boy artwork.
            if (AppContext.getInstance().isParent() != null && AppContext.getInstance().isParent()) {
                if (AppContext.getInstance().
                        getCurrentBaby().getSex() == 2) {
                    newImg.setBackgroundResource(
                            R.drawable.vip_voice_uptodata_girl);
                } else {
                    newImg.setBackgroundResource(
                            R.drawable.vip_voice_uptodata_boy);
                }
            } else {
                if (AppContext.getInstance().
                        getLoginUserEntity().getSex() == 2) {
                    newImg.setBackgroundResource(
                            R.drawable.vip_voice_uptodata_girl);
                } else {
                    newImg.setBackgroundResource(
                            R.drawable.vip_voice_uptodata_boy);
                }
            }

        } else {
            viewVisibility(newImg, View.GONE);
        }

        //播放
        View layout = v.findViewById(R.id.layout_adapter_homepage_play);
        // This check unboxes isParent() directly, so the play background needs it to be non-null,
        // as well as a current baby for parents.
        if (AppContext.getInstance().isParent()) {
            if (AppContext.getInstance().getCurrentBaby().getSex() == 2) {
                layout.setBackgroundResource(R.drawable.vip_voice_girl);
            } else {
                layout.setBackgroundResource(R.drawable.vip_voice_boy);
            }
        } else {
            if (AppContext.getInstance().getLoginUserEntity().getSex() == 2) {
                layout.setBackgroundResource(R.drawable.vip_voice_girl);
            } else {
                layout.setBackgroundResource(R.drawable.vip_voice_boy);
            }
        }
        viewOnClickListener(layout, entity, playListener);
        //点击内容区域
        View infoAreaLayout = v.findViewById(R.id.layout_adapter_homepage_datalist_infoarea);
        viewOnClickListener(infoAreaLayout, entity, clickListener);

        //进度
        View probar = v.findViewById(R.id.probar_adapter_homepage);
        // Hides the progress bar, resets the voice icon to the f3 frame and clears its tag, so no
        // playback state stays on the row after a new bind.
        viewVisibility(probar, View.GONE);
        //播放动画
        ImageView voiceImage = (ImageView) v.findViewById(R.id.img_adapter_homepage_voice);
        imageResourceId(voiceImage, R.drawable.voice_playing_f3);
        voiceImage.setTag(null);
        //推荐
        ImageView tuijianImg = (ImageView) v.findViewById(R.id.img_adapter_recommended);
        // Not every layout has the recommend icon, so this block only runs where it exists.
        // Teachers see it with a click handler and the second line shown. For others the icon is
        // removed and its listener cleared, while line2 becomes INVISIBLE and keeps its space.
        if (tuijianImg != null) {
            View line2 = v.findViewById(R.id.layout_homepage_data_line2);

            if (AppContext.getInstance().getLoginUserEntity().isTeacher()) {
                tuijianImg.setVisibility(View.VISIBLE);
                viewOnClickListener(tuijianImg, entity, this);
                line2.setVisibility(View.VISIBLE);
                if (entity.getRecommendFlag() != null && entity.getRecommendFlag()) {
                    tuijianImg.setImageResource(R.drawable.tuijian_p);
                } else {
                    tuijianImg.setImageResource(R.drawable.tuijian);
                }
            } else {
                tuijianImg.setVisibility(View.GONE);
                tuijianImg.setOnClickListener(null);
                line2.setVisibility(View.INVISIBLE);
            }
        }

        // 分享
        View ll_share = v.findViewById(R.id.ll_share);
        viewOnClickListener(ll_share, entity, this);

        ImageView iv_have_heard = (ImageView) v.findViewById(R.id.iv_have_heard);//小蓝点
        // Reads a stored string keyed by the work id, also passing the login wxId. Only the value
        // "1" shows the blue dot.
        String val = SpfUtils.getString(context, entity.getId() + "", AppContext.getInstance().getLoginWxId() + "");
        System.out.println("id==" + entity.getId());
        if ("1".equals(val)) {
            iv_have_heard.setVisibility(View.VISIBLE);
        } else {
            iv_have_heard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_homepage_datalist_praise) {
            PartWorkEntity partWorkEntity = (PartWorkEntity) v.getTag();
            // The icon and count views are looked up inside the clicked praise layout, so both
            // must be its descendants. The task gets the work id and the current praise flag.
            PraisePartWorkTask task = new PraisePartWorkTask(context,
                    (ImageView) v.findViewById(R.id.img_adapter_homepage_datalist_zan),
                    (TextView) v.findViewById(R.id.text_adapter_homepage_datalist_zan)
            );
            task.execute(partWorkEntity.getId(), partWorkEntity.getPraiseFlag());
        } else if (v.getId() == R.id.img_adapter_recommended) {
            ChangeRecommendedStateTask task = new ChangeRecommendedStateTask(context);
            // The task gets the clicked view itself, whose tag holds the entity.
            task.execute(v);
        } else if (v.getId() == R.id.ll_share) {
            // 分享
            Intent intent = new Intent(context, ShareToDialog0.class);
            PartWorkEntity partWorkEntity = (PartWorkEntity) v.getTag();
            int id = partWorkEntity.getId();
            intent.putExtra("id", id + "");
            // Share extras come from the current baby, so a current baby must exist for this
            // click. The work id is sent as a string.
            BabyEntity baby = AppContext.getInstance().getCurrentBaby();
            intent.putExtra("avatar", baby.getAvatar());
            intent.putExtra("sharedWxId", baby.getWxId() + "");

            context.startActivity(intent);
        }
    }

}
