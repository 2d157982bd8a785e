/*
 * Shows one user's business card, whose id comes from the launching intent's "wxId" extra, and
 * adapts it to whether that user is the logged-in one. onCreate registers on the EventBus and
 * builds the title-bar certificate button, initContentView binds the card's views, and renderPage
 * starts the load whose result onSuccess draws. onSuccess also handles certificate results, so it
 * branches on a flag string in its second parameter. Shared fields such as wxId, works and
 * cardPraise link the loaded data to later clicks, bus events and the playback hooks inherited
 * from MultiFilePlayActivity.
 */
package cn.com.tordavia.joyenglish.ui.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.more.task.UserBusinessCardPraiseTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.LoadAudioFileTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.task.PraisePartWorkTask;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadRecordFileTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.core.user.task.UserBusinessCardTask;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.more.BusinessCardEntity;
import cn.com.tordavia.joyenglish.event.MessageUpdateEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.MessageNoticeActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.exchange.ExchangeCenterActivity;
import cn.com.tordavia.joyenglish.ui.partwork.MultiFilePlayActivity;
import cn.com.tordavia.joyenglish.ui.pk.PkCenterActivity;
import cn.com.tordavia.joyenglish.ui.vip.GenerateCertificateDialogActivity;
import cn.com.tordavia.joyenglish.ui.vip.NotVIPDialog;
import cn.com.tordavia.joyenglish.ui.vip.UpGradeToVIPActivity;
import cn.com.tordavia.joyenglish.ui.vip.VIPDetailActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CertificateDetailEntity;
import cn.com.tordavia.joyenglish.ui.vip.task.GenerateMyCertificateTask;
import cn.com.tordavia.joyenglish.utils.DateUtils;

import com.daimajia.androidanimations.library.attention.PulseAnimator;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 名片
 */
public class UserBusinessCardActivity extends MultiFilePlayActivity {

    /**
     * Title over the works section; onSuccess fills it, and onClick passes its text to the work
     * list as the "menu" extra.
     */
    private TextView partworkNameText;
    /**
     * 赞计数
     */
    private TextView zanCountText;

    /**
     * 赞Image
     */
    private ImageView zanImg;
    /**
     * 积分
     */
    private TextView moneyText;

    /**
     * 学校积分
     */
    private TextView schoolMoneyText;

    /**
     * 今日积分
     */
    private TextView todayPointsText;

    /**
     * 头像
     */
    private ImageView avatarImg;

    /**
     * 姓名
     */
    private TextView nameText;

    /**
     * 性别
     */
    private ImageView sexImg;
    /**
     * 首页平均成绩 中的图片
     */
    private ImageView avgScoreImg;

    /**
     * Shown instead of avgScoreImg when the average is missing or zero.
     */
    private TextView noAvgScoreText;

    /**
     * 班级
     */
    private TextView classText;

    /**
     * 总分
     */
    private TextView pointsText;

    /**
     * 坚持天数
     */
    private TextView totalDaysText;

    /**
     * 今日通过
     */
    private TextView todayPassText;

    /**
     * 总阅读时间
     */
    private TextView readingSecondsText;

    /**
     * Badge for unread messages; set by checkAllUnread and by MessageUpdateEvent events of any
     * type except 21.
     */
    private ImageView unreadImg;

    /**
     * 总阅读数
     */
    private TextView readingNumText;

    /**
     * 总通过数
     */
    private TextView passNumText;

    /**
     * 我的作品播放区域
     */
    private View worksPlayLayout;

    /**
     * Tap target for praising the shown work; onSuccess attaches the listener only while the work
     * is not yet praised.
     */
    private View workZanLayout;

    /**
     * 我的作品标题
     */
    private TextView workTitleText;

    /**
     * 我的作品打分
     */
    private ImageView workScoreImg;
    /**
     * Praise icon of the shown work; PraisePartWorkTask receives it so the task can update it.
     */
    private ImageView workZanImg;
    /**
     * 我的作品赞计数
     */
    private TextView workZanCountText;

    /**
     * 我的作品时间
     */
    private TextView workTimeText;

    /**
     * 我的作品
     */
    private PartWorkEntity works;

    /**
     * Message icon; clickable and visible only on the viewer's own card, and left invisible (not
     * gone) on other cards.
     */
    private ImageView msgImg;

    /**
     * Badge for unread PK messages; checkAllUnread and MessageUpdateEvent events of type 21 toggle
     * it.
     */
    private View unreadPkImg;

    /**
     * 我的作品布局
     */
    private View myWorksLayout;

    /**
     * Card praise area; it gets its click listener only after the card data has arrived in
     * onSuccess.
     */
    private View zanLayout;

    /**
     * Whether the viewer has praised this card; onSuccess sets it from the loaded data, and once
     * true it makes onEventMainThread(BusinessCardEntity) ignore further events.
     */
    private boolean cardPraise = false;

    /**
     * Both texts show evaluation strings from the loaded card, or the no-data string when the
     * entity's value is null.
     */
    private TextView tv_order_of_merit;
    private TextView tv_order_of_merit_out;

    /**
     * Title-bar button reused from the base layout (id useful_text) as the certificate button;
     * onClick removes its listener while a certificate is generated, and onSuccess restores it.
     */
    private TextView tvRightTitle;

    /**
     * VIP upgrade entry and crown image; their visibility depends on ConfigHelper.getVipFlag() and
     * on whether the card is the viewer's own.
     */
    private View rlVip;
    private ImageView iv_vip;

    /**
     * Id of the user whose card is shown; each own-card check compares it with the logged-in
     * user's id.
     */
    private int wxId;
    /**
     * The card owner's VIP flag, false until the card loads or when the entity's flag is null;
     * forwarded to MyWorkListActivity.
     */
    private boolean mVipFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras or getExtras() returns null and this line throws; a missing
        // "wxId" key reads as 0. It is read first because later setup compares it with the
        // logged-in user.
        wxId = super.getIntent().getExtras().getInt("wxId");
        super.setContentView(R.layout.activity_user_business_card);


        // Needed for the two onEventMainThread handlers below to receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // initRightMenu must run before the branches below, since it looks up tvRightTitle, rlVip
        // and iv_vip, which are used right away.
        initRightMenu();
        // On the viewer's own card, config value 1 keeps the certificate button that initRightMenu
        // made visible, value 2 hides it and both VIP views, and any other value leaves them as
        // the layout had them. Other users' cards always hide all three.
        if (wxId == mApp.getLoginUserEntity().getWxId()) {
            if (ConfigHelper.getVipFlag() == 1) {
                tvRightTitle.setVisibility(View.VISIBLE);
            } else if (ConfigHelper.getVipFlag() == 2) {
                tvRightTitle.setVisibility(View.GONE);
                rlVip.setVisibility(View.GONE);
                iv_vip.setVisibility(View.GONE);
            }

        } else {
            tvRightTitle.setVisibility(View.GONE);
            rlVip.setVisibility(View.GONE);
            iv_vip.setVisibility(View.GONE);

        }
    }

    /**
     * Turns the shared title-bar text view into a certificate button with a left icon, and binds
     * the VIP views that onCreate and onSuccess toggle.
     */
    private void initRightMenu() {
        tvRightTitle = (TextView) findViewById(R.id.useful_text);
        tvRightTitle.setText(getResources().getString(R.string.vip_certificate));
        tvRightTitle.setBackground(getResources().getDrawable(R.drawable.shape_vip_user_certificate_button));
        tvRightTitle.setTextColor(getResources().getColor(R.color.white));
        // The horizontal padding uses interval_tiny and the vertical padding interval_mini,
        // converted from dimension floats to int pixels.
        tvRightTitle.setPadding((int)getResources().getDimension(R.dimen.interval_tiny), (int)getResources().getDimension(R.dimen.interval_mini),
                (int)getResources().getDimension(R.dimen.interval_tiny), (int)getResources().getDimension(R.dimen.interval_mini));
        tvRightTitle.setVisibility(View.VISIBLE);

        tvRightTitle.setOnClickListener(this);

        Drawable rightCertificateIcon = getResources().getDrawable(R.drawable.vip_generate_ivon);
        // setCompoundDrawables draws nothing without bounds, so the icon gets bounds at its
        // minimum size.
        rightCertificateIcon.setBounds(0, 0, rightCertificateIcon.getMinimumWidth(), rightCertificateIcon.getMinimumHeight());
        tvRightTitle.setCompoundDrawables(rightCertificateIcon, null, null, null);
        tvRightTitle.setCompoundDrawablePadding(10);

        rlVip = findViewById(R.id.rl_vip);
        rlVip.setOnClickListener(this);
        iv_vip = (ImageView) findViewById(R.id.iv_vip);

    }


    /**
     * Binds every card view from the inflated content and sets which sections are interactive;
     * pkListView, msgImg and the message layout are active only on the viewer's own card.
     */
    @Override
    protected void initContentView(View contentView) {
        partworkNameText = (TextView) contentView.findViewById(R.id.text_partwork_menuname);

        this.avatarImg = (ImageView) contentView.findViewById(R.id.img_usercard_avatar);
        // The avatar is always clickable here; onClick opens VIP pages only for the owner, and
        // onSuccess removes this listener on other users' cards when they have a nonzero average.
        avatarImg.setOnClickListener(this);
        this.zanCountText = (TextView) contentView.findViewById(R.id.text_usercard_zancount);
        this.zanImg = (ImageView) contentView.findViewById(R.id.img_usercard_zan);




        this.moneyText = (TextView) contentView.findViewById(R.id.text_usercard_money);
        this.schoolMoneyText = (TextView) contentView.findViewById(R.id.text_usercard_smoney);

        this.todayPointsText = (TextView) contentView.findViewById(R.id.text_usercard_today_points);


        this.nameText = (TextView) contentView.findViewById(R.id.text_usercard_name);
        this.sexImg = (ImageView) contentView.findViewById(R.id.img_usercard_sex);
        this.classText = (TextView) contentView.findViewById(R.id.text_usercard_classname);
        this.pointsText = (TextView) contentView.findViewById(R.id.text_usercard_points);


        this.totalDaysText = (TextView) contentView.findViewById(R.id.text_usercard_totaldays);
        this.todayPassText = (TextView) contentView.findViewById(R.id.text_usercard_today_pass);

        this.readingSecondsText = (TextView) contentView.findViewById(R.id.text_usercard_readingseconds);

        unreadImg = (ImageView) contentView.findViewById(R.id.usercard_msg_unread);

        this.readingNumText = (TextView) contentView.findViewById(R.id.text_usercard_readingnum);
        this.passNumText = (TextView) contentView.findViewById(R.id.text_usercard_passnum);
        this.noAvgScoreText = (TextView) contentView.findViewById(R.id.text_usercard_no_avgscore);
        this.avgScoreImg = (ImageView) contentView.findViewById(R.id.img_usercard_avgscore);

        this.worksPlayLayout = contentView.findViewById(R.id.layout_usercard_worksplay);
        this.workTitleText = (TextView) contentView.findViewById(R.id.text_usercard_works_title);
        this.workScoreImg = (ImageView) contentView.findViewById(R.id.img_usercard_works_score);
        workZanImg = (ImageView) contentView.findViewById(R.id.img_usercard_works_zan);
        workZanLayout = contentView.findViewById(R.id.layout_usercard_works_zan);
        this.workZanCountText = (TextView) contentView.findViewById(R.id.text_usercard_works_zancount);
        this.workTimeText = (TextView) contentView.findViewById(R.id.text_usercard_works_time);

        View pkListView = contentView.findViewById(R.id.layout_usercard_pklist);

        msgImg = (ImageView) contentView.findViewById(R.id.img_usercard_msg);

        if (wxId == mApp.getLoginUserEntity().getWxId()) {
            pkListView.setOnClickListener(this);
            pkListView.setVisibility(View.VISIBLE);

            msgImg.setOnClickListener(this);
            msgImg.setVisibility(View.VISIBLE);

            View messageView = contentView.findViewById(R.id.layout_usercard_msg);
            messageView.setOnClickListener(this);
        } else {
            pkListView.setVisibility(View.GONE);
            // Listeners are cleared explicitly so other users' cards never open the PK or message
            // screens.
            pkListView.setOnClickListener(null);

            msgImg.setOnClickListener(null);
            msgImg.setVisibility(View.INVISIBLE);
        }

        myWorksLayout = contentView.findViewById(R.id.layout_usercard_myworks);
        zanLayout = contentView.findViewById(R.id.layout_usercard_zan);

        // myPlayButton comes from the base class; the play animation hooks below search it for the
        // loading bar.
        myPlayButton = (ViewGroup) contentView.findViewById(R.id.layout_usercard_play);

        unreadPkImg = contentView.findViewById(R.id.usercard_pk_unread);
        tv_order_of_merit = (TextView) contentView.findViewById(R.id.tv_order_of_merit);
        tv_order_of_merit_out = (TextView) contentView.findViewById(R.id.tv_order_of_merit_out);
    }

    /**
     * Runs the base handling first, then routes taps by view id; several of these views only get
     * this listener after onSuccess has run.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.useful_text:
                // A null VIP flag on the logged-in user counts as not VIP, and a non-VIP viewer
                // gets NotVIPDialog with type 1. The certificate listener is removed after the
                // task starts so a second tap cannot launch another task before onSuccess puts it
                // back.
                if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
                    new GenerateMyCertificateTask(this, this, 1).execute();
                    tvRightTitle.setOnClickListener(null);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, NotVIPDialog.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
            case R.id.rl_vip:
                Intent intent1 = new Intent();
                intent1.setClass(this, UpGradeToVIPActivity.class);
                startActivity(intent1);
                break;
            case R.id.layout_usercard_pklist:
                Intent intent = new Intent(this, PkCenterActivity.class);
                // Opens the PK center for the current login id, not for wxId; this layout is only
                // clickable on the viewer's own card anyway.
                intent.putExtra("wxId", AppContext.getCurrentWxId());
                startActivity(intent);
                break;
            case R.id.layout_usercard_myworks:
                Intent myWorkListIntent = new Intent(mContext, MyWorkListActivity.class);

                myWorkListIntent.putExtra("wxId", this.wxId);
                // Besides the owner id, the work list gets the owner's VIP flag and the title text
                // set in onSuccess.
                myWorkListIntent.putExtra("mVipFlag", mVipFlag);
                myWorkListIntent.putExtra("menu", partworkNameText.getText());
                startActivity(myWorkListIntent);
                break;
            case R.id.layout_usercard_works_zan:
                // works is non-null here because onSuccess attaches this listener only after
                // storing a work. The local praise flag is set after the task starts, so a repeat
                // tap breaks out at this check instead of praising twice.
                if (works.getPraiseFlag() != null && works.getPraiseFlag()) {
                    break;
                }
                new PraisePartWorkTask(this, workZanImg, workZanCountText).execute(works.getId());
                works.setPraiseFlag(true);
                break;
            case R.id.layout_usercard_msg:
                Intent msgIntent = new Intent(this, MessageNoticeActivity.class);
                startActivity(msgIntent);
                break;
            case R.id.text_usercard_money:
                Intent moneyExchangeIntent = new Intent(this, ExchangeCenterActivity.class);
                // Points and school points open the same exchange screen on tabs 1 and 2; their
                // listeners are set only on the viewer's own card.
                moneyExchangeIntent.putExtra("tab", 1);
                startActivity(moneyExchangeIntent);
                break;
            case R.id.text_usercard_smoney:
                Intent schoolMoneyIntent = new Intent(this, ExchangeCenterActivity.class);
                schoolMoneyIntent.putExtra("tab", 2);
                startActivity(schoolMoneyIntent);
                break;
            case R.id.layout_usercard_zan:
                // Praises the card owner; the tap stays possible after praising, as this case does
                // not check cardPraise.
                new UserBusinessCardPraiseTask(this).execute(wxId);
                break;
            case R.id.img_usercard_avatar:
                // The avatar opens VIP pages only when the config VIP flag is not 2 and the card
                // is the viewer's own: VIP viewers see details, others the upgrade screen.
                if (ConfigHelper.getVipFlag() != 2) {
                    if (wxId == mApp.getLoginUserEntity().getWxId()) {
                        if (mApp.getLoginUserEntity().getVipFlag() != null && mApp.getLoginUserEntity().getVipFlag()) {
                            Intent intent2 = new Intent();
                            intent2.setClass(this, VIPDetailActivity.class);
                            startActivity(intent2);
                        } else {
                            Intent intent2 = new Intent();
                            intent2.setClass(this, UpGradeToVIPActivity.class);
                            startActivity(intent2);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume so the badges catch up with messages read elsewhere while this
        // screen was hidden.
        checkAllUnread();
    }

    /**
     * Counts unread messages in the local database for two groups of types, {21, 22} for the PK
     * badge and {1, 2, 42} for the message badge, and shows a badge when its count is above zero.
     * It only runs on the viewer's own card.
     */
    private void checkAllUnread() {
        if (mApp.getLoginUserEntity().getWxId() == wxId) {
            int unReadCount = super.getDbHelper().getMessageDao().countUnread(new int[]{21, 22});
            this.setUnread(unreadPkImg, unReadCount > 0);
            unReadCount = super.getDbHelper().getMessageDao().countUnread(new int[]{1, 2, 42});
            this.setUnread(unreadImg, unReadCount > 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the bus would otherwise keep delivering to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives message updates on the main thread; a type of exactly 21 drives the PK badge and
     * any other type drives the message badge, visible while the message is unread.
     */
    public void onEventMainThread(MessageUpdateEvent event) {
        if (event.getBean().getType() == 21) {
            this.setUnread(unreadPkImg, !event.getBean().isRead());
        } else {
            this.setUnread(unreadImg, !event.getBean().isRead());
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden badge takes no layout space.
     */
    private void setUnread(View img, boolean visible) {
        if (visible) {
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a praise result from a bus event only while cardPraise is false and the event
     * carries a non-null flag. A true flag switches to the praised icon and pulses it at scale
     * 1.2; the count is updated either way, then cardPraise turns true so later events are
     * ignored.
     */
    public void onEventMainThread(BusinessCardEntity entity) {
        if (entity.getPraiseFlag() != null && !cardPraise) {
            if (entity.getPraiseFlag()) {
                zanImg.setImageResource(R.drawable.zan_p);

                PulseAnimator animator = new PulseAnimator(1.2f);
                animator.prepare(zanImg);
                animator.animate();
            }
            zanCountText.setText(entity.getPraiseCount() + "");

            cardPraise = true;
        }
    }


    /**
     * Starts the card load for wxId, passing this activity twice, the same way onClick builds
     * GenerateMyCertificateTask; onSuccess tells the card result apart by its "userinfo" flag.
     */
    @Override
    protected void renderPage() {
        new UserBusinessCardTask(this, this).execute(wxId);
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        if (params != null) {
            Object[] others = (Object[]) params[1];
            if (others != null) {
                String flag = (String) others[0];
                if ("generate".equals(flag)) {
                    CertificateDetailEntity certificateDetailEntity = (CertificateDetailEntity) params[0];
                    // A null certificate shows NotVIPDialog with type 9 instead. Both branches
                    // restore the button listener that onClick removed.
                    if (certificateDetailEntity != null) {
                        Intent intent = new Intent();
                        intent.setClass(this, GenerateCertificateDialogActivity.class);
                        intent.putExtra("entity", certificateDetailEntity);
                        startActivity(intent);
                        tvRightTitle.setOnClickListener(this);
                    } else {
                        Intent intent = new Intent(this, NotVIPDialog.class);
                        intent.putExtra("type", 9);
                        startActivity(intent);
                        tvRightTitle.setOnClickListener(this);
                    }

                } else if ("userinfo".equals(flag)) {
                    BusinessCardEntity entity = (BusinessCardEntity) params[0];
                    // A null praise flag counts as not praised, which also leaves the event
                    // handler free to apply a later praise result.
                    cardPraise = null == entity.getPraiseFlag() ? false : entity.getPraiseFlag().booleanValue();

                    if (!TextUtils.isEmpty(entity.getAvatar())) {
                        ImageLoaderHelper.displayImage(avatarImg, entity.getAvatar());
                    } else {
                        avatarImg.setImageResource(R.drawable.widget_dface);
                    }

                    if (cardPraise) {
                        zanImg.setImageResource(R.drawable.zan_p);
                    } else {
                        zanImg.setImageResource(R.drawable.zan);
                    }

                    nameText.setText(entity.getName());
                    sexImg.setImageResource(entity.getSex() == 1 ? R.drawable.user_sex_man : R.drawable.user_sex_woman);
                    // Nulls in school, grade or class become empty strings, so a missing grade
                    // gives school plus class with nothing between them.
                    classText.setText((entity.getSchoolName() == null ? "" : entity.getSchoolName()) + (entity.getGradeName() == null ? "" : entity.getGradeName()) + (entity.getClassName() == null ? "" : entity.getClassName()));

                    EntityViewBinder.setPraiseCountValue(zanCountText, entity.getPraiseCount());
                    pointsText.setText(entity.getPoints() + "");

                    totalDaysText.setText(entity.getTotalDays() + "");
                    // The value is divided as milliseconds down to whole minutes with integer
                    // division, so 150000 gives 150 seconds and then 2.
                    readingSecondsText.setText((entity.getReadingSeconds() / 1000 / 60) + "");
                    readingNumText.setText(entity.getReadingNum() + "");

                    passNumText.setText(entity.getPassNum() + "");
                    todayPassText.setText(entity.getTodayChallengeNum() + "");

                    todayPointsText.setText(entity.getIncrementPoint() + "");

                    if (entity.getEvaluation() != null) {
                        tv_order_of_merit.setText(entity.getEvaluation());
                    } else {
                        tv_order_of_merit.setText(getResources().getString(R.string.bsinesscard_no_data));
                    }
                    if (entity.getEvaluationExtra() != null) {
                        tv_order_of_merit_out.setText(entity.getEvaluationExtra());
                    } else {
                        tv_order_of_merit_out.setText(getResources().getString(R.string.bsinesscard_no_data));
                    }


                    boolean isSelf = (wxId == mApp.getLoginUserEntity().getWxId()) ? true : false;
                    moneyText.setText("" + entity.getMoney());
                    moneyText.setVisibility(View.VISIBLE);

                    // Point totals are shown on every card but are only clickable on the viewer's
                    // own card; other cards get no listener from this code.
                    if (isSelf) {
                        moneyText.setOnClickListener(this);
                    }

                    if (mApp.hasSchoolMoney()) {
                        schoolMoneyText.setText(entity.getSchoolMoney() + "");
                        schoolMoneyText.setVisibility(View.VISIBLE);

                        if (isSelf) {
                            schoolMoneyText.setOnClickListener(this);
                        }

                    } else {
                        schoolMoneyText.setVisibility(View.GONE);
                    }

                    // The card's VIP flag goes to the work list, whatever the average.
                    mVipFlag = entity.getVipFlag() != null && entity.getVipFlag();
                    // On the viewer's own card with config value 1, a VIP viewer sees the gold
                    // crown with the upgrade entry hidden, and a non-VIP viewer sees the plain
                    // crown with the upgrade entry shown. Value 2 hides both.
                    if (isSelf) {
                        if (ConfigHelper.getVipFlag() == 1) {
                            if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
                                iv_vip.setBackgroundResource(R.drawable.vip_yes_crown);
                                iv_vip.setVisibility(View.VISIBLE);
                                rlVip.setVisibility(View.GONE);
                            } else {
                                iv_vip.setBackgroundResource(R.drawable.vip_no_crown);
                                iv_vip.setVisibility(View.VISIBLE);
                                rlVip.setVisibility(View.VISIBLE);
                            }
                        } else if (ConfigHelper.getVipFlag() == 2) {
                            iv_vip.setVisibility(View.GONE);
                            rlVip.setVisibility(View.GONE);
                        }
                    }

                    // A null average shows the no-score text; a zero average also shows it, and
                    // writes "0" only when the user has passed something, otherwise the text keeps
                    // its current content.
                    if (entity.getAverageScore() != null) {
                        float avgScore = entity.getAverageScore();

                        if (avgScore == 0) {
                            avgScoreImg.setVisibility(View.GONE);
                            noAvgScoreText.setVisibility(View.VISIBLE);

                            if (entity.getPassNum() > 0) {
                                noAvgScoreText.setText("0");
                            }

                        } else {
                            // Stays 0 when the eval start flag is neither 1 nor 2, and that 0 is
                            // then passed to setImageResource.
                            int avgScoreResId = 0;

                            if (wxId == mApp.getLoginUserEntity().getWxId()) {
                                // With eval flag 1 one rank image set is used. With flag 2 the VIP
                                // set is chosen when the viewing user is VIP, and otherwise the
                                // non-VIP set.
                                if (ConfigHelper.getEvalStartFlag() == 1) {
                                    avgScoreResId = EvalHelper.getInstance().getScoreRankResId(avgScore);
                                } else if (ConfigHelper.getEvalStartFlag() == 2) {
                                    if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
                                        avgScoreResId = EvalHelper.getInstance().getScoreRankResIdVIP(avgScore);
                                    } else {
                                        avgScoreResId = EvalHelper.getInstance().getScoreRankResIdNotVIP(avgScore);
                                    }
                                }
                                avgScoreImg.setImageResource(avgScoreResId);
                                avgScoreImg.setVisibility(View.VISIBLE);
                                noAvgScoreText.setVisibility(View.GONE);
                            } else {
                                // Only on another user's card with a nonzero average are the VIP
                                // views hidden and the avatar made unclickable here.
                                iv_vip.setVisibility(View.GONE);
                                rlVip.setVisibility(View.GONE);
                                avatarImg.setOnClickListener(null);
                                if (ConfigHelper.getEvalStartFlag() == 1) {
                                    avgScoreResId = EvalHelper.getInstance().getScoreRankResId(avgScore);
                                } else if (ConfigHelper.getEvalStartFlag() == 2) {
                                    // For another user's card, the VIP image set is used if either
                                    // the viewer or the card owner is VIP; only when neither is
                                    // does it fall back to the non-VIP set.
                                    if (mApp.getLoginUserEntity().getVipFlag() != null && mApp.getLoginUserEntity().getVipFlag()) {
                                        avgScoreResId = EvalHelper.getInstance().getScoreRankResIdVIP(avgScore);
                                    } else if (entity.getVipFlag() != null && entity.getVipFlag()) {
                                        avgScoreResId = EvalHelper.getInstance().getScoreRankResIdVIP(avgScore);
                                    } else {
                                        avgScoreResId = EvalHelper.getInstance().getScoreRankResIdNotVIP(avgScore);
                                    }
                                }
                                avgScoreImg.setImageResource(avgScoreResId);
                                avgScoreImg.setVisibility(View.VISIBLE);
                                noAvgScoreText.setVisibility(View.GONE);
                            }


                        }
                    } else {
                        avgScoreImg.setVisibility(View.GONE);
                        noAvgScoreText.setVisibility(View.VISIBLE);
                    }

                    // A work needs a non-null id to be shown; it is kept in works so the praise
                    // click can reach it.
                    if (entity.getWorks() != null && entity.getWorks().getId() != null) {
                        works = entity.getWorks();

                        worksPlayLayout.setVisibility(View.VISIBLE);
                        workTitleText.setText(works.getTitle());

                        // The work's score badge follows the same rules as the average: eval flag
                        // 1 uses one set, and flag 2 picks the VIP set by the viewer's status, or
                        // for other cards by the viewer's or the owner's.
                        int workEvaluationResId = 0;
                        if (wxId == mApp.getLoginUserEntity().getWxId()) {
                            if (ConfigHelper.getEvalStartFlag() == 1) {
                                workEvaluationResId = EvalHelper.getInstance().getScoreRankResId(works.getScore());
                            } else if (ConfigHelper.getEvalStartFlag() == 2) {
                                if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
                                    workEvaluationResId = EvalHelper.getInstance().getScoreRankResIdVIP(works.getScore());
                                } else {
                                    workEvaluationResId = EvalHelper.getInstance().getScoreRankResIdNotVIP(works.getScore());
                                }
                            }
                        } else {
                            if (ConfigHelper.getEvalStartFlag() == 1) {
                                workEvaluationResId = EvalHelper.getInstance().getScoreRankResId(works.getScore());
                            } else if (ConfigHelper.getEvalStartFlag() == 2) {
                                if (mApp.getLoginUserEntity().getVipFlag() != null && mApp.getLoginUserEntity().getVipFlag()) {
                                    workEvaluationResId = EvalHelper.getInstance().getScoreRankResIdVIP(works.getScore());
                                } else if (entity.getVipFlag() != null && entity.getVipFlag()) {
                                    workEvaluationResId = EvalHelper.getInstance().getScoreRankResIdVIP(works.getScore());
                                } else {
                                    workEvaluationResId = EvalHelper.getInstance().getScoreRankResIdNotVIP(works.getScore());
                                }
                            }
                        }
                        workScoreImg.setImageResource(workEvaluationResId);

                        // A work that is already praised loses its praise listener, so only
                        // unpraised works can be tapped.
                        if (works.getPraiseFlag() != null && works.getPraiseFlag()) {
                            workZanImg.setImageResource(R.drawable.zan_p);

                            workZanLayout.setOnClickListener(null);
                        } else {
                            workZanLayout.setOnClickListener(this);
                            workZanImg.setImageResource(R.drawable.zan);
                        }
                        EntityViewBinder.setPraiseCountValue(workZanCountText, works.getPraiseCount());

                        // getTime() is used as epoch milliseconds and turned into a description
                        // relative to now.
                        workTimeText.setText(DateUtils.getTimeDescForCurrent(new Date(works.getTime())));
                        // Each load sets a new play listener that fetches the audio with
                        // LoadRecordFileTask before the base class plays it.
                        myPlayButton.setOnClickListener(new RecordPlayListener(this, player) {
                            @Override
                            protected LoadAudioFileTask getAudioFileTask(BaseActivity context, TaskProcessListener listener) {
                                return new LoadRecordFileTask(context, listener);
                            }
                        });
                        // The work is marked single before being registered with the base class's
                        // play button.
                        works.setSingle(true);
                        super.addMyPlaybutton(works, myPlayButton);
                    } else {
                        worksPlayLayout.setVisibility(View.GONE);
                        // Clearing the listener stops the hidden play button from starting
                        // playback when the user has no work.
                        myPlayButton.setOnClickListener(null);
                    }
                    // Own cards use the "my work" title string; other cards join the owner's name
                    // with a suffix string.
                    if (wxId == mApp.getLoginUserEntity().getWxId()) {
                        partworkNameText.setText(R.string.pageMenu_mywork);
                    } else {
                        partworkNameText.setText(entity.getName() + super.getResources().getString(R.string.post_partwork_text));
                    }

                    // Both listeners are set only once the card data has loaded, so these areas
                    // ignore taps before then.
                    myWorksLayout.setOnClickListener(this);
                    zanLayout.setOnClickListener(this);
                }
            }
        }

        // Called on every path, including an unrecognized flag, so the page always leaves its
        // loading state.
        super.showContent();
    }

    /**
     * The play icon inside the given parent; the two animation hooks below toggle its visibility.
     */
    @Override
    protected ImageView getPlayButtonFromViewGroup(View playButtonParentView) {
        return (ImageView) playButtonParentView.findViewById(R.id.img_usercard_play);
    }


    /**
     * Ends the loading look by showing the play icon again and hiding the loading bar, which is
     * always looked up in myPlayButton rather than the view passed in.
     */
    @Override
    protected void stopPlayButtonAnimation(View playButton) {
        playButton.setVisibility(View.VISIBLE);

        View pgb = (View) myPlayButton.findViewById(R.id.probar_usercard_loading);
        pgb.setVisibility(View.GONE);
    }

    /**
     * Ignores progress and swaps the play icon for the indeterminate loading bar inside
     * myPlayButton.
     */
    @Override
    protected void startPlayButtonAnimation(View playButton, int progress) {
        playButton.setVisibility(View.GONE);

        View pgb = (View) myPlayButton.findViewById(R.id.probar_usercard_loading);
        pgb.setVisibility(View.VISIBLE);
    }

    /**
     * Returns no progress bar, as the hooks above handle loading with their own probar view.
     */
    @Override
    protected View getProgressBarFromViewGroup(View playButtonParentView) {
        return null;
    }


    @Override
    protected View getMaskFromViewGroup(View playButtonParentView) {
        return null;
    }

    /**
     * The card is loaded through renderPage instead, so no paged data task is supplied.
     */
    @Override
    protected BusinessTask getDataLoadTask(String dataKey, Integer pageIndex, Integer orderFlag) {
        return null;
    }

    /**
     * Resource id of the screen title string.
     */
    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_user_biz_card;
    }
}
