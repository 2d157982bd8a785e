/*
 * Builds the "more" menu of the main screen: it shows or hides rows and red-dot badges by the
 * logged-in user's role and by flags stored through SpfUtils, and sends each row's click to its
 * own activity. The fragment is an EventBus subscriber from onCreate to onDestroy, so its three
 * onEventMainThread handlers can refresh the class-notice and bind-parent badges later. The
 * check-update row marks the update badge read, shows a loading dialog and runs LoadServerInfoTask
 * with this fragment as listener. onSuccess, onFailed and onComplete then handle the result.
 * onSuccess also reads results tagged "getParents", the tag the inner task attaches.
 */
package cn.com.tordavia.joyenglish.ui.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.autoupdate.LoadServerInfoTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.ParentEntity;
import cn.com.tordavia.joyenglish.entity.common.ServerInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.event.BindParentEvent;
import cn.com.tordavia.joyenglish.event.MessageTeacherAccountUpdateNewButtonEvent;
import cn.com.tordavia.joyenglish.event.MessageUpdateNewButtonEvent;
import cn.com.tordavia.joyenglish.event.MoreButtonRedEvent;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.ui.dialog.AutoupdateDialog;
import cn.com.tordavia.joyenglish.ui.dialog.OneBtnDialog;
import cn.com.tordavia.joyenglish.ui.exchange.ExchangeCenterActivity;
import cn.com.tordavia.joyenglish.ui.more.CleanCourseCacheActivity;
import cn.com.tordavia.joyenglish.ui.more.MoneyRankListActivity;
import cn.com.tordavia.joyenglish.ui.more.MoreAboutJoyEnglish;
import cn.com.tordavia.joyenglish.ui.more.MoreMsgSetterActivity;
import cn.com.tordavia.joyenglish.ui.more.MyClassmateActivity;
import cn.com.tordavia.joyenglish.ui.more.ParentsUserInfoActivity;
import cn.com.tordavia.joyenglish.ui.more.RankListActivity;
import cn.com.tordavia.joyenglish.ui.more.UserFeedbackActivity;
import cn.com.tordavia.joyenglish.ui.more.UserInfoActivity;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherClassActivity;
import cn.com.tordavia.joyenglish.ui.vip.MyGrowthPathActivity;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.SystemUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多
 */
public class MainMoreFragment extends BaseFragment implements TaskProcessListener, View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties the subscription to the fragment's
        // lifetime. EventBus picks which onEventMainThread overload to call from the posted
        // event's type.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the bus holds no reference to the fragment, so no badge update reaches it
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private ImageView ivMyGrouthPath;
    private View rlMyGrouthPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init fills the fields that the click handler, the event handlers and onSuccess read
        // later, so it must run before any of them can fire.
        View view = inflater.inflate(R.layout.frag_main_more, container, false);
        init(view);
        initMyGrouthPath(view);
        return view;
    }

    /**
     * Only a student with VIP flag 1 sees the growth-path row and gets its click listener. Flag 2
     * and non-students hide it. Any other flag value leaves both views at their layout visibility
     * with no listener.
     */
    private void initMyGrouthPath(View view) {
        ivMyGrouthPath = (ImageView) view.findViewById(R.id.iv_my_grouth_path);
        rlMyGrouthPath = view.findViewById(R.id.rl_my_grouth_path);
        if (mApp.getLoginUserEntity().isStudent()) {
            if (ConfigHelper.getVipFlag() == 1) {
                ivMyGrouthPath.setVisibility(View.VISIBLE);
                rlMyGrouthPath.setVisibility(View.VISIBLE);

                rlMyGrouthPath.setOnClickListener(this);
            } else if (ConfigHelper.getVipFlag() == 2) {
                ivMyGrouthPath.setVisibility(View.GONE);
                rlMyGrouthPath.setVisibility(View.GONE);
            }
        } else {
            ivMyGrouthPath.setVisibility(View.GONE);
            rlMyGrouthPath.setVisibility(View.GONE);
        }
    }

    /**
     * Set in init and updated later by onSuccess, onClick and the EventBus handlers, so those
     * callbacks need init to have run.
     */
    private View iv_bindparent;
    private View img_new_update;
    private View img_new_class;

    private void init(View root) {
        // 积分兑换
        View layout3 = root.findViewById(R.id.layout_frag_main_more_3);
        View line3 = root.findViewById(R.id.line3);
        layout3.setOnClickListener(this);

        img_new_class = root.findViewById(R.id.img_new_class);
        // Parents skip this block entirely, so their class badge keeps the visibility set in the
        // layout.
        if (mApp.getLoginUserEntity().isTeacher() || mApp.getLoginUserEntity().isStudent()) {// 老师或学生身份
            // The "classs_new" value is stored per user under the wxId. A value of "1" means the
            // class notice was read.
            String class_new = SpfUtils.getString(mContext, "classs_new", String.valueOf(mApp.getLoginUserEntity()
                    .getWxId()));
            if ("1".equals(class_new)) {
                img_new_class.setVisibility(View.GONE); // 已读显隐藏
            } else {
                // 有班级时显示最新通知
                if (mApp.getLoginUserEntity().getClassId() != null
                        && mApp.getLoginUserEntity().getClassId().length > 0) {
                    // Shown only if the user has at least one class. For example, a classId array
                    // of length 0 falls through to GONE.
                    img_new_class.setVisibility(View.VISIBLE);
                } else {
                    img_new_class.setVisibility(View.GONE);
                }
            }
        }
        // 检查更新
        img_new_update = root.findViewById(R.id.img_new_update);

        // If no new-version record exists, the update badge is left at its layout visibility.
        String newVersion = SpfUtils.getString(mContext, "has_new_version");
        // 有新版本记录时，按该版本的红点是否已读决定显隐
        if (!TextUtils.isEmpty(newVersion)) {
            // The read flag is keyed by version plus login wxId. For newVersion "2.1" and wxId 7
            // the key is "2.1_7", so reading one version's badge does not hide the badge for a
            // later version or for another user. onClick writes the same key.
            String isUpdate = SpfUtils.getString(mContext, "mainactivity_more_red_button", new StringBuilder(
                    String.valueOf(newVersion)).append("_").append(AppContext.getLoginWxId()).toString());
            if ("1".equalsIgnoreCase(isUpdate)) {
                img_new_update.setVisibility(View.GONE);
            } else {
                img_new_update.setVisibility(View.VISIBLE);
            }
        }
        // 我的信息
        root.findViewById(R.id.layout_frag_main_more_4).setOnClickListener(this);
        // 家长
        if (mApp.getLoginUserEntity().isParents()) {
            // 隐藏 成绩排行 积分排行 我的同学 消息通知 线段
            root.findViewById(R.id.layout_frag_main_more_1).setVisibility(View.GONE);
            // Parents lose rows 1, 2, 5 and 8 and their separator images. Those rows never get a
            // click listener because only the else branch sets them.
            root.findViewById(R.id.layout_frag_main_more_2).setVisibility(View.GONE);
            root.findViewById(R.id.layout_frag_main_more_5).setVisibility(View.GONE);
            root.findViewById(R.id.layout_frag_main_more_8).setVisibility(View.GONE);

            root.findViewById(R.id.image_frag_main_more_1).setVisibility(View.GONE);
            root.findViewById(R.id.image_frag_main_more_2).setVisibility(View.GONE);
            root.findViewById(R.id.image_frag_main_more_3).setVisibility(View.GONE);
            root.findViewById(R.id.image_frag_main_more_4).setVisibility(View.GONE);
            root.findViewById(R.id.image_frag_main_more_5).setVisibility(View.GONE);
        } else {
            // 成绩排行
            root.findViewById(R.id.layout_frag_main_more_1).setOnClickListener(this);
            // 积分排行
            root.findViewById(R.id.layout_frag_main_more_2).setOnClickListener(this);
            // 我的同学
            root.findViewById(R.id.layout_frag_main_more_5).setOnClickListener(this);
            // Row 8 opens the message-notification settings; see its case in onClick.
            root.findViewById(R.id.layout_frag_main_more_8).setOnClickListener(this);
        }
        // 清空缓存
        root.findViewById(R.id.layout_frag_main_more_6).setOnClickListener(this);
        // 意见反馈
        root.findViewById(R.id.layout_frag_main_more_7).setOnClickListener(this);
        // 检查更新
        root.findViewById(R.id.layout_frag_main_more_9).setOnClickListener(this);
        // 关于
        root.findViewById(R.id.layout_frag_main_more_10).setOnClickListener(this);

        TextView tvTitle = (TextView) root.findViewById(R.id.text_activity_menuname);
        tvTitle.setText(R.string.more);
        TextView text_more_classmate = (TextView) root.findViewById(R.id.text_more_classmate);

        if (AppContext.getInstance().getLoginUserEntity().isTeacher()) {
            // Teachers see this row labelled as class applications, and onClick sends them to
            // TeacherClassActivity instead of the classmates list.
            text_more_classmate.setText(R.string.pageMenu_myclass_apply);
        } else {
            text_more_classmate.setText(R.string.pageMenu_my_classmates);
        }
        // 版本号
        String currentVersion = SystemUtils.getApkVersion(mContext);
        ((TextView) root.findViewById(R.id.text_main_more_version)).setText(currentVersion);
        ((TextView) root.findViewById(R.id.text_current_version)).setText(new StringBuilder(String.valueOf(super
                .getResources().getString(R.string.app_name))).append(" ").append(currentVersion).toString());

        // 绑定家长图标显示
        iv_bindparent = root.findViewById(R.id.iv_bindparent);
        // isBind stays null if the lookup throws, because the catch below is empty. A null value
        // counts as "not bound" in the checks that follow.
        String isBind = null;
        try {
            if (mApp.getLoginUserEntity().isStudent()) {// 学生
                isBind = SpfUtils.getString(getActivity(), "parent_is_bind",
                        new StringBuilder(String.valueOf(AppContext.getLoginWxId())).toString());
                if (!"1".equals(isBind)) {
                    iv_bindparent.setVisibility(View.VISIBLE);
                } else {
                    iv_bindparent.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }

        // For a student, a non-empty parent list on the login entity hides the icon no matter what
        // the stored flag says. Only when that list is null or empty does the stored
        // "parent_is_bind" flag decide.
        if (mApp.getLoginUserEntity().isStudent()) {
            List<ParentEntity> parent = mApp.getLoginUserEntity().getParent(); // 学生
            if (parent != null && parent.size() > 0) {
                iv_bindparent.setVisibility(View.GONE);
            } else {
                if (!"1".equals(isBind)) {
                    iv_bindparent.setVisibility(View.VISIBLE);
                } else {
                    iv_bindparent.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Most targets start from the clicked view's context. The growth-path case uses mContext,
        // and rows 6, 7 and 8 use the fragment's own startActivity.
        final Context context = v.getContext();
        switch (v.getId()) {
        case R.id.layout_frag_main_more_1: // 成绩排行
            Intent rankIntent = new Intent(context, RankListActivity.class);
            // Both ranking screens receive the current wxId as the "wxId" extra. This may differ
            // from the login wxId used for the stored flags.
            rankIntent.putExtra("wxId", AppContext.getCurrentWxId());
            context.startActivity(rankIntent);
            break;
        case R.id.layout_frag_main_more_2: // 积分排行
            Intent moneyIntent = new Intent(context, MoneyRankListActivity.class);
            moneyIntent.putExtra("wxId", AppContext.getCurrentWxId());
            context.startActivity(moneyIntent);
            break;
        case R.id.layout_frag_main_more_3: // 积分兑换
            Intent intent = new Intent(context, ExchangeCenterActivity.class);
            context.startActivity(intent);
            break;
        case R.id.layout_frag_main_more_4: // 我的信息
            if (mApp.getLoginUserEntity().isParents()) {
                Intent parentsinfo = new Intent(context, ParentsUserInfoActivity.class);
                context.startActivity(parentsinfo);
            } else {
                Intent userinfo = new Intent(context, UserInfoActivity.class);
                context.startActivity(userinfo);
                // Only non-parents reach here. Opening their own info stores "1" under
                // "unreadUser" for the login wxId.
                SpfUtils.saveString(mContext, "unreadUser", "1",
                        new StringBuilder(String.valueOf(AppContext.getLoginWxId())).toString());
            }
            break;

        // This click only arrives when initMyGrouthPath attached the listener, that is, for a
        // student with VIP flag 1.
        case R.id.rl_my_grouth_path:
            Intent intentPath = new Intent(mContext, MyGrowthPathActivity.class);
            mContext.startActivity(intentPath);
            break;

        case R.id.layout_frag_main_more_5: // 我的同学
            if (AppContext.getInstance().getLoginUserEntity().isTeacher()) {
                Intent myclass = new Intent(context, TeacherClassActivity.class);
                // Teachers open the class screen with flagInt 4. Other roles reach the classmates
                // list.
                myclass.putExtra("flagInt", 4);
                context.startActivity(myclass);
            } else {
                Intent mycourse = new Intent(context, MyClassmateActivity.class);
                context.startActivity(mycourse);
            }
            break;
        case R.id.layout_frag_main_more_6: // 清空缓存
            Intent cleanIntent = new Intent(context, CleanCourseCacheActivity.class);
            startActivity(cleanIntent);
            break;

        case R.id.layout_frag_main_more_7: // 意见反馈
            Intent feedbackIntent = new Intent(context, UserFeedbackActivity.class);
            startActivity(feedbackIntent);
            break;

        case R.id.layout_frag_main_more_8: // 消息通知
            Intent msgSetterIntent = new Intent(context, MoreMsgSetterActivity.class);
            startActivity(msgSetterIntent);
            break;

        case R.id.layout_frag_main_more_10: // 关于
            Intent intentAbout = new Intent(context, MoreAboutJoyEnglish.class);
            context.startActivity(intentAbout);
            break;

        case R.id.layout_frag_main_more_9: // 检查更新

            // Writing "1" under the same version_wxId key that init reads keeps the update badge
            // hidden the next time the view is built, until a different version is recorded.
            String newVersion = SpfUtils.getString(mContext, "has_new_version");
            if (!TextUtils.isEmpty(newVersion)) {
                SpfUtils.saveString(mContext, "mainactivity_more_red_button", "1",
                        new StringBuilder(String.valueOf(newVersion)).append("_").append(AppContext.getLoginWxId()).toString());
            }
            img_new_update.setVisibility(View.GONE);
            // Other subscribers learn from this event that the update red dot was cleared.
            EventBus.getDefault().post(new MoreButtonRedEvent());
            // The dialog must be shown before the task starts, because onComplete closes it
            // through closeLoadingProgress.
            mContext.showLoadingDialog();
            new LoadServerInfoTask(mContext, this).execute();
            break;

        default:
            break;
        }
    }

    /**
     * 用户绑定家长的接口
     */
    class MoreUserIsBingParentsTask extends BusinessTask {

        /**
         * Fetches the user's parents through UserApi.findMyParent and returns the list tagged
         * "getParents". onSuccess then uses that list to show or hide the bind-parent icon.
         */
        private UserApi userApi = new UserApi();

        protected MoreUserIsBingParentsTask(BaseActivity context, TaskProcessListener processListener) {
            super(context, processListener);
        }

        @Override
        protected TaskResult doTask(Object... params) throws AppException {
            ApiListEntity<UserEntity> apiListEntity = userApi.findMyParent(MainMoreFragment.this.mContext);
            // The second argument is the tag onSuccess reads from params[1] to tell this result
            // apart from the "serverInfo" one.
            return new SuccessfulTaskResult(apiListEntity.getDataList(), "getParents");
        }

    }

    @Override
    public void onComplete(Object... params) throws AppException {
        // Closes the loading dialog opened by the check-update click.
        mContext.closeLoadingProgress();
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        // A failed server-info request is reported as "already the latest version" in a one-button
        // dialog, not as an error.
        Intent intent = new Intent(mContext, OneBtnDialog.class);
        intent.putExtra("content", "当前已是最新版本~");
        startActivity(intent);
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // Expected shape: params[0] is the payload and params[1] is an Object[] whose first
        // element is the type tag. For example, ("serverInfo") with a ServerInfoEntity opens
        // AutoupdateDialog with it as the "data" extra.
        if (params != null) {
            Object[] objects = (Object[]) params[1];
            String type = (String) objects[0];
            if ("getParents".equals(type)) {
                ArrayList<UserEntity> parentsData = (ArrayList<UserEntity>) params[0];
                // An empty parent list shows the bind-parent icon and any non-empty one hides it,
                // matching the entity check in init.
                if (parentsData.size() > 0) {
                    iv_bindparent.setVisibility(View.GONE);
                } else {
                    iv_bindparent.setVisibility(View.VISIBLE);
                }
            } else if ("serverInfo".equals(type)) {
                ServerInfoEntity serverInfoEntity = (ServerInfoEntity) params[0];
                Intent intent = new Intent(mContext, AutoupdateDialog.class);
                intent.putExtra("data", serverInfoEntity);
                startActivity(intent);
            }

        }
    }

    /**
     * 
     * 更新班级新消息红点
     * 
     * @param event
     */
    public void onEventMainThread(MessageUpdateNewButtonEvent event) {

        // If the notice is unread, the badge always becomes visible. A null classId shows it, and
        // a non-null array always passes length >= 0, so the GONE branch is never taken.
        String class_new = SpfUtils.getString(mContext, "classs_new",
                String.valueOf(mApp.getLoginUserEntity().getWxId()));
        if ("1".equals(class_new)) {
            img_new_class.setVisibility(View.GONE); // 已读显隐藏
        } else {
            if (mApp.getLoginUserEntity().getClassId() == null) {
                img_new_class.setVisibility(View.VISIBLE);
            } else {
                if (mApp.getLoginUserEntity().getClassId() != null
                        && mApp.getLoginUserEntity().getClassId().length >= 0) {
                    img_new_class.setVisibility(View.VISIBLE);
                } else {
                    img_new_class.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 
     * 老师账号更新班级新消息红点
     * 
     * @param event
     */
    public void onEventMainThread(MessageTeacherAccountUpdateNewButtonEvent event) {

        // Teacher variant: when unread, a null classId hides the badge and any non-null array,
        // even an empty one, shows it.
        String class_new = SpfUtils.getString(mContext, "classs_new",
                String.valueOf(mApp.getLoginUserEntity().getWxId()));
        if ("1".equals(class_new)) {
            img_new_class.setVisibility(View.GONE); // 已读显隐藏
        } else {
            if (mApp.getLoginUserEntity().getClassId() != null && mApp.getLoginUserEntity().getClassId().length >= 0) {
                img_new_class.setVisibility(View.VISIBLE);
            } else {
                img_new_class.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 
     * 绑定家长，更新绑定家长图标
     * 
     * @param event
     */
    public void onEventMainThread(BindParentEvent event) {

        // Re-reads only the stored "parent_is_bind" flag for the login wxId, without the entity's
        // parent list that init consults. If the read throws, the icon keeps its current state.
        try {
            String isBind = SpfUtils.getString(getActivity(), "parent_is_bind",
                    new StringBuilder(String.valueOf(AppContext.getLoginWxId())).toString());
            if (!"1".equals(isBind)) {
                iv_bindparent.setVisibility(View.VISIBLE);
            } else {
                iv_bindparent.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }
}
