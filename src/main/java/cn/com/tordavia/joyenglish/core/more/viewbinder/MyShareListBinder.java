/*
 * Renders one of the user's shared recordings: title, screenshot, score rank, share date, praise
 * and comment counts, and, for users who are not students, a recommend control. Every render
 * resets the item to its idle play look (mask and progress hidden, play icon restored). The play
 * area is wired to the RecordPlayListener given at construction, which takes over playback.
 * Praising starts PraisePartWorkTask with the praise icon and count views found under the tapped
 * area. Recommending goes through this class's onClick, which starts ChangeRecommendedStateTask
 * with the tapped control, whose tag is the entity.
 */
package cn.com.tordavia.joyenglish.core.more.viewbinder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.more.task.ChangeRecommendedStateTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.task.PraisePartWorkTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * @ClassName: MyShareListBinder
 * @Description: 我的分享绑定器
 */
public class MyShareListBinder extends EntityViewBinder implements View.OnClickListener {

    private BaseActivity context;
    private RecordPlayListener playListener;

    public MyShareListBinder(BaseActivity context, RecordPlayListener playListener) {
        this.context = context;
        this.playListener = playListener;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {

        //分享实体
        final PartWorkEntity myShareEntity = (PartWorkEntity) wrapEntity.getData();

        //标题
        v.setTag(myShareEntity);
        TextView tvMyWorkTitle = (TextView) v.findViewById(R.id.item_more_myshare_title);
        tvMyWorkTitle.setText(myShareEntity.getTitle());

        // 当显示播放按钮布局时，添加播放事件监听器
        View viewGroup1 = v.findViewById(R.id.layout_more_myshare_list_play);
        WrapDataEntity wrapEntity1 = new WrapDataEntity(myShareEntity);
        // The play area is tagged with a fresh WrapDataEntity around the same entity, and the
        // entity is also handed to viewOnClickListener together with the play listener.
        viewGroup1.setTag(wrapEntity1);
        viewOnClickListener(viewGroup1, myShareEntity, this.playListener);

        //截图
        ImageView imgPartPic = (ImageView) v.findViewById(R.id.img_adapter_textbook_url);
        // With no image URL, the fallback picture is chosen by the part's type id through
        // EvalHelper; otherwise the URL is loaded through ImageLoaderHelper.
        if (StringUtils.isEmpty(myShareEntity.getImageUrl())) {
            // 默认图像
            imgPartPic.setImageResource(EvalHelper.getInstance().getPartTypeBackgroundResId(
                    myShareEntity.getTypeId()));
        } else {
            // 载入图像
            ImageLoaderHelper.displayImage(imgPartPic, myShareEntity.getImageUrl());
        }

        //评级
        ImageView ivScore = (ImageView) v.findViewById(R.id.item_more_myshare_score);
        // The numeric score is mapped to a rank image by EvalHelper, not shown as a number.
        ivScore.setImageResource(EvalHelper.getInstance().getScoreRankResId(myShareEntity.getScore()));

        //播放背景
        ImageView bgView = (ImageView) v.findViewById(R.id.img_more_myshare_list_bg);
        imageBackgroundResId(bgView, R.drawable.ic_audio_play_bg);

        // 取消播放状态
        View maskView = v.findViewById(R.id.img_more_myshare_list_mask);
        // These resets run on every render, so a reused row that was playing another item always
        // starts in the idle state.
        maskView.setVisibility(View.GONE);
        View probar = v.findViewById(R.id.probar_more_myshare_list);
        probar.setVisibility(View.GONE);

        //声音
        ImageView playView = (ImageView) v.findViewById(R.id.img_more_myshare_list_play);
        imageBackgroundResId(playView, R.drawable.ic_audio_play);

        //时间相关
        Date dt = new Date(myShareEntity.getShareTime().longValue());
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(dt);
        Date now = new Date();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, hence the +1; the label then indexes CHINESE_NUMBER with
        // month - 1, so a March share (MONTH 2) gives month 3, index 2, followed by 月.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        TextView txtDay = (TextView) v.findViewById(R.id.item_more_myshare_day);
        TextView txtMonth = (TextView) v.findViewById(R.id.item_more_myshare_month);
        TextView txtYear = (TextView) v.findViewById(R.id.item_more_myshare_year);
        txtDay.setText(Integer.toString(day));
        txtMonth.setText(new StringBuilder(String.valueOf(
                EvalHelper.CHINESE_NUMBER[month - 1])).append("月").toString());
        // Date.getYear counts from 1900 in the default time zone, and only equality matters: a
        // share from any other year shows the four-digit year plus 年, and same-year shares hide
        // the year view.
        if (dt.getYear() != now.getYear()) {
            // 如果不是当前年份，显示年份
            txtYear.setText(new StringBuilder(String.valueOf(
                    Integer.toString(year))).append("年").toString());
            txtYear.setVisibility(View.VISIBLE);
        } else {
            txtYear.setVisibility(View.GONE);
        }

        //点赞
        ViewGroup viewGroup2 = (ViewGroup) v.findViewById(R.id.img_mysharelist_zan_ll);
        ImageView imgPraise = (ImageView) viewGroup2.findViewById(R.id.img_mysharelist_zan);
        // The praise area is tagged with the whole row view, while the click handler searches the
        // clicked praise area itself for the icon and count views.
        viewGroup2.setTag(v);
        // An already praised item shows zan_p with no listener and the area disabled; otherwise
        // zan with an enabled click handler, so a reused row never keeps the wrong state.
        if (Boolean.TRUE.equals(myShareEntity.getPraiseFlag())) {
            imgPraise.setImageResource(R.drawable.zan_p);
            viewGroup2.setOnClickListener(null);
            viewGroup2.setEnabled(false);
        } else {
            imgPraise.setImageResource(R.drawable.zan);
            viewOnClickListener(viewGroup2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is checked again at tap time, so if it has become true by then, no
                    // praise task starts.
                    if (!Boolean.TRUE.equals(myShareEntity.getPraiseFlag())) {
                        ImageView imgPraise = (ImageView) v.findViewById(R.id.img_mysharelist_zan);
                        TextView textPraiseCount = (TextView) v.findViewById(R.id.text_mysharelist_zancount);
                        new PraisePartWorkTask(context, imgPraise, textPraiseCount).execute(myShareEntity.getId());
                    }
                }
            });
            viewGroup2.setEnabled(true);
        }

        TextView txtPraiseCount = (TextView) v.findViewById(R.id.text_mysharelist_zancount);
        // A null count shows "0" rather than failing on toString; the comment count below follows
        // the same rule.
        txtPraiseCount.setText(myShareEntity.getPraiseCount() == null ? "0" : myShareEntity.getPraiseCount().toString());

        //评论
        TextView txtCommentCount = (TextView) v.findViewById(R.id.item_more_myshare_comment_count);
        txtCommentCount.setText(myShareEntity.getCommentCount() == null ? "0" : myShareEntity.getCommentCount().toString());


        //推荐
        ViewGroup viewGroup3 = (ViewGroup) v.findViewById(R.id.item_more_myshare_vw_recommended);
        // Students never see the recommend control; for everyone else the entity is stored as its
        // tag, which is how ChangeRecommendedStateTask gets the item through the view.
        if (AppContext.getInstance().getLoginUserEntity().isStudent()) {//学生
            viewGroup3.setVisibility(View.GONE);
        } else {//老师
            viewGroup3.setTag(myShareEntity);
            ImageView imgRecommended = (ImageView) viewGroup3.findViewById(R.id.item_share_img_recommended);
            TextView tvRecommended = (TextView) viewGroup3.findViewById(R.id.item_share_tv_recommended_desc);
            // A true flag shows recommended_btn1 with 推荐成功; false or null shows recommended_btn2
            // with 点击推荐.
            if (Boolean.TRUE.equals(myShareEntity.getRecommendFlag())) {
                imgRecommended.setImageResource(R.drawable.recommended_btn1);
                tvRecommended.setText("推荐成功");
            } else {
                imgRecommended.setImageResource(R.drawable.recommended_btn2);
                tvRecommended.setText("点击推荐");
            }
            viewGroup3.setOnClickListener(this);
        }
    }

    /**
     * 重写读取图片的参数
     */
    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,
                                                         Integer emptyUri, Integer onFail) {
        // No loading image, with widget_dface for empty and failed URLs; the caller's three
        // arguments are ignored.
        return super.getDisplayImageOptions(null, R.drawable.widget_dface,
                R.drawable.widget_dface);
    }


    @Override
    public void onClick(View v) {
        // Only the recommend control is given this listener in renderEntity, and the id check
        // keeps any other view from starting the task.
        if (v.getId() == R.id.item_more_myshare_vw_recommended) {
            ChangeRecommendedStateTask concernEvent = new ChangeRecommendedStateTask(this.context);
            concernEvent.execute(v);
        }
    }
}
