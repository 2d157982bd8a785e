/*
 * Shows the business card of the user whose wxId comes in the intent extras: avatar, praise state
 * and count, name, sex, school, grade and class, and four counters. renderPage, an override from
 * ProgressActivity, runs UserBusinessCardTask; onSuccess fills the views bound in initContentView,
 * and onComplete shows the content. Taps on the praise area run UserBusinessCardPraiseTask, and a
 * BusinessCardEntity posted on EventBus updates the praise view. On the logged-in user's own card,
 * a message entry and an unread mark for message types 1, 2 and 42 are shown and kept current.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.more.task.UserBusinessCardPraiseTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.core.user.task.UserBusinessCardTask;
import cn.com.tordavia.joyenglish.entity.common.more.BusinessCardEntity;
import cn.com.tordavia.joyenglish.event.MessageUpdateEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.MessageNoticeActivity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;

import com.daimajia.androidanimations.library.attention.PulseAnimator;

import de.greenrobot.event.EventBus;

/**
 * 老师-我的名片
 *
 */
public class TeacherBusinessCardActivity extends ProgressActivity implements TaskProcessListener {

    private ImageView          avatarImg;
    private TextView           zanCountText;
    private ImageView          zanImg;
    private ImageView          msgImg;
    private TextView           nameText;
    private ImageView          sexImg;
    private TextView           classText;
    private TextView           totalPointsText;
    private TextView           loginText;
    private TextView           hudongText;
    private TextView           tuijianText;

    private ImageView          unreadImg;

    /**
     * Holds the id of the card's owner, read from the "wxId" extra; Bundle.getInt returns 0 when
     * the key is absent.
     */
    private int                wxId;
    /**
     * Becomes true once the card is known to be praised or a praise event has been applied, and
     * from then on later praise events are ignored.
     */
    private boolean            cardPraise = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxId = super.getIntent().getExtras().getInt("wxId");

        super.setContentView(R.layout.activity_teacher_business_card);
        // The registration here is paired with the unregister call in onDestroy, so both
        // onEventMainThread handlers receive events only while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void renderPage() {
        UserBusinessCardTask task = new UserBusinessCardTask(this, this);
        task.execute(wxId);
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_user_biz_card;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_usercard_msg:
                Intent intent = new Intent(this, MessageNoticeActivity.class);
                startActivity(intent);
                break;
            // Praise results are not handled in this method; this class changes the praise icon
            // and count only in onSuccess and onEventMainThread(BusinessCardEntity).
            case R.id.layout_usercard_zan:
                UserBusinessCardPraiseTask task = new UserBusinessCardPraiseTask(this);
                task.execute(wxId);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unread count is taken again on every resume, so the mark matches the stored messages
        // after returning from another screen.
        checkAllUnread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each event reflects only its own message. An unread message of these types shows the mark,
     * and a read one hides it even if other unread messages remain, until the next recount in
     * onResume.
     */
    public void onEventMainThread(MessageUpdateEvent event) {
        // message types 1, 2 and 42 count towards the card's unread mark
        if (event.getBean().getType() == 1
                || event.getBean().getType() == 2
                || event.getBean().getType() == 42) {
            setUnread(unreadImg, event.getBean().isRead() ? false : true);
        }
    }

    /**
     * An event with a praise flag of true switches the icon to the pressed image and pulses it at
     * scale 1.2. The count is set either way; for example, flag false with count 5 leaves the icon
     * and shows "5". After one applied event, cardPraise blocks any later ones.
     */
    public void onEventMainThread(BusinessCardEntity event) {
        if (event.getPraiseFlag() == null || cardPraise) { return; }
        if (event.getPraiseFlag()) {
            zanImg.setImageResource(R.drawable.zan_p);
            PulseAnimator pulse = new PulseAnimator(1.2f);
            pulse.prepare(zanImg);
            pulse.animate();
        }
        zanCountText.setText(event.getPraiseCount() + "");
        cardPraise = true;
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        if (params == null) { return; }
        BusinessCardEntity userbiz = (BusinessCardEntity) params[0];
        // A null praise flag counts as not praised.
        cardPraise = userbiz.getPraiseFlag() != null ? userbiz.getPraiseFlag() : false;
        // A null or empty avatar falls back to the default face image.
        if (!TextUtils.isEmpty(userbiz.getAvatar())) {
            ImageLoaderHelper.displayImage(avatarImg, userbiz.getAvatar());
        } else {
            avatarImg.setImageResource(R.drawable.widget_dface);
        }

        if (cardPraise) {
            zanImg.setImageResource(R.drawable.zan_p);
        } else {
            zanImg.setImageResource(R.drawable.zan);
        }

        nameText.setText(userbiz.getName());
        // Sex 1 picks the man icon, and any other value picks the woman icon.
        sexImg.setImageResource(userbiz.getSex() == 1 ? R.drawable.user_sex_man : R.drawable.user_sex_woman);
        // School, grade and class are joined with no separator, and a null part adds nothing; for
        // example, a school "A", a null grade and a class "3" give "A3".
        classText.setText(new StringBuilder().append(userbiz.getSchoolName() == null ? "" : userbiz.getSchoolName())
                .append(userbiz.getGradeName() == null ? "" : userbiz.getGradeName())
                .append(userbiz.getClassName() == null ? "" : userbiz.getClassName()).toString());
        // The count is set through EntityViewBinder here, while the event handler writes the raw
        // number.
        EntityViewBinder.setPraiseCountValue(zanCountText, userbiz.getPraiseCount());
        totalPointsText.setText(userbiz.getPoints() + "");
        loginText.setText(userbiz.getContinueLoginDay() + "");
        hudongText.setText(userbiz.getInteractNum() + "");
        tuijianText.setText(userbiz.getWorksRecommendNum() + "");
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        super.showContent();
    }

    @Override
    public void onFailed(Object... params) throws AppException {}

    /**
     * GONE rather than INVISIBLE, so a hidden mark takes no layout space.
     */
    private void setUnread(View unreadView, boolean unread) {
        if (unread) {
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }

    private void checkAllUnread() {
        // Only the logged-in user's own card counts unread messages; on other cards this method
        // leaves the mark as it is.
        if (mApp.getLoginUserEntity().getWxId() == wxId) {
            // The counted types 1, 2 and 42 match the filter in
            // onEventMainThread(MessageUpdateEvent).
            int count = super.getDbHelper().getMessageDao()
                    .countUnread(new int[] { 1, 2, 42 });
            setUnread(unreadImg, count > 0);
        }
    }

    @Override
    protected void initContentView(View view) {
        avatarImg = (ImageView) view.findViewById(R.id.img_usercard_avatar);
        zanCountText = (TextView) view.findViewById(R.id.text_usercard_zancount);
        zanImg = (ImageView) view.findViewById(R.id.img_usercard_zan);
        msgImg = (ImageView) view.findViewById(R.id.img_usercard_msg);
        unreadImg = (ImageView) view.findViewById(R.id.usercard_msg_unread);
        nameText = (TextView) view.findViewById(R.id.text_usercard_name);
        sexImg = (ImageView) view.findViewById(R.id.img_usercard_sex);
        classText = (TextView) view.findViewById(R.id.text_usercard_classname);
        totalPointsText = (TextView) view.findViewById(R.id.text_usercard_points);
        loginText = (TextView) view.findViewById(R.id.text_usercard_login);
        hudongText = (TextView) view.findViewById(R.id.text_usercard_hudong);
        tuijianText = (TextView) view.findViewById(R.id.text_usercard_tuijian);

        // On the user's own card, both the message icon and its layout get this activity as their
        // listener; on other cards the icon stays INVISIBLE, keeping its space. The praise layout
        // is clickable on every card.
        if (wxId == mApp.getLoginUserEntity().getWxId()) {
            msgImg.setOnClickListener(this);
            msgImg.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_usercard_msg).setOnClickListener(this);
        } else {
            msgImg.setOnClickListener(null);
            msgImg.setVisibility(View.INVISIBLE);
        }
        view.findViewById(R.id.layout_usercard_zan).setOnClickListener(this);
    }
}
