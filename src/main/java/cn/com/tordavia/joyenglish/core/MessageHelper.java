/*
 * Stores incoming push messages and turns them into system notifications. receiveMessage parses
 * the JSON on a background thread and saves a MessageBean through the DAO from getDbHelper. It
 * then posts a MessageUpdateEvent on the default EventBus and calls sendNotification.
 * sendNotification picks a target screen from the message type, applies the user's notice filter,
 * and notifies only when the message belongs to the logged-in user. The int arrays are sets of
 * type codes tested with checkType; the static database helper and last-sound timestamp are shared
 * by every caller.
 */
package cn.com.tordavia.joyenglish.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.db.MessageBean;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.db.MessageDao;
import cn.com.tordavia.joyenglish.entity.common.JsonMessageEntity;
import cn.com.tordavia.joyenglish.entity.common.JsonMsgNoticeEntity;
import cn.com.tordavia.joyenglish.event.MessageUpdateEvent;
import cn.com.tordavia.joyenglish.ui.MessageNoticeActivity;
import cn.com.tordavia.joyenglish.ui.RecommendCourseActivity;
import cn.com.tordavia.joyenglish.ui.exchange.ExchangeCenterActivity;
import cn.com.tordavia.joyenglish.ui.more.FeedbackListActivity;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;
import cn.com.tordavia.joyenglish.ui.pk.PkResultActivity;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherApplyClassHistoryActivity;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.greenrobot.event.EventBus;

public abstract class MessageHelper {
    private static final String TAG = MessageHelper.class.getSimpleName();

    /**
     * Each array below is a set of message type codes that callers test with checkType, so one
     * code may appear in several sets.
     */
    public static final int[] LIST_NOTICE_TYPE = {2,
            1};

    public static final int[] LIST_MSG_TYPE = {15,
            32, 31,
            14, 13, 42,
            31, 32, 21,
            41, 22};

    public static final int[] NOTICE_TYPES = {15,
            32, 31,
            14, 2, 13,
            1, 42};

    public static final int[] PARENTS_TYPES = {2,
            1, 22, 41,
            31, 32, 42};

    public static final int[] PARENTS_NOTICE_TYPES = {22, 41,
            31, 32};

    public static final int[] TEACHER_TYPES = {12,
            11};

    public static final int[] PK_TYPES = {21, 22};

    public static final int[] NORMAL_TYPES = {15,
            21, 14,
            2, 32,
            31, 13,
            1, 22, 42};

    public static final int[] ALL_TYPES = {12,
            11, 15,
            14, 2,
            13, 1,
            32, 31,
            21, 22, 42};

    public static final int[] TJKJ_NOTICE_TYPES = {50};

    /**
     * Linear scan that stops at the first element equal to type. An empty array gives false, and
     * duplicates in the array change nothing. Example: checkType(21, PK_TYPES) is true and
     * checkType(12, PK_TYPES) is false.
     */
    public static boolean checkType(int type, int[] types) {
        boolean flag = false;
        for (int t : types) {
            if (t == type) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * True when the DAO reports at least one unread message of type 1, 2 or 42; the count itself
     * is discarded.
     */
    public static boolean countUnread(final MessageDao msgDao) {
        int num = msgDao.countUnread(new int[]{1, 2, 42});
        return num > 0;
    }

    /**
     * Same check as countUnread, but for type 50 only.
     */
    public static boolean countUnread_tjkj(final MessageDao msgDao) {
        int num = msgDao.countUnread(new int[]{50});
        return num > 0;
    }

    /**
     * Returns at once, because parsing, storing, event posting and notifying run on a thread from
     * AppContext.executeThread. Null or empty json is ignored. Any exception is logged rather than
     * thrown, so a bad payload drops only that message.
     */
    public static void receiveMessage(final String json) {
        AppContext.executeThread(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JsonMessageEntity entity = JsonUtils.parseObject(json,
                                JsonMessageEntity.class);
                        if (null != entity) {
                            // The owner is the login code at receipt, and sendNotification
                            // compares it again with the current login code before showing
                            // anything. The raw json is kept so type-specific fields can be
                            // reparsed later.
                            MessageBean msg = new MessageBean();
                            msg.setOwner(AppContext.getInstance().getLoginCode());
                            msg.setJson(json);
                            msg.setApplyId(entity.getApplyId());
                            msg.setContent(entity.getContent());
                            msg.setCreateTime(entity.getTime());
                            msg.setType(entity.getType());
                            msg.setBizId(entity.getBusiId());
                            msg.setTitle(entity.getTitle());
                            // Saved before the event and the notification, so both receive the
                            // stored bean; sendNotification uses entity.getId() as both the
                            // notification id and the PendingIntent request code.
                            getDbHelper().getMessageDao().save(msg);
                            // 发布更新事件
                            EventBus.getDefault().post(new MessageUpdateEvent(msg));
                            // 发送通知
                            sendNotification(msg, entity);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, e);
                    }
                }
            }
        });
    }

    /**
     * Milliseconds of the last notification that played a sound. It starts at 0, so the first
     * notification always sounds.
     */
    private static long lastNotifyTimestamp;

    /**
     * Builds an Intent whose target depends on the message type, sets sendType when the message
     * should be shown, then posts an auto-cancel notification. A type that matches no branch
     * leaves sendType false and shows nothing.
     */
    private static void sendNotification(MessageBean entity, JsonMessageEntity jsonMsg) {
        if (null != entity) {
            Intent notifyIntent = new Intent();
            boolean sendType = false;
            String mSystemMsgSetter = "", mTeacherMsgSetter = "", mOtherMsgSetter = "";
            // The notice filter is a comma-separated list. Token 1 mutes type 1; token 2 mutes
            // types 2, 11 to 15, 31, 32 and the non-feedback branch of 42; token 3 mutes types 21,
            // 22 and 41. Example: "1,3" silences types 1, 21, 22 and 41, while type 2 still
            // notifies. Unknown tokens are ignored, and a null config mutes nothing.
            UserConfigBean uconfig = UserDbUtils.getUserConfig(getDbHelper().getUserConfigDao());
            if (uconfig != null && StringUtils.isNotEmpty(uconfig.getNoticeFilter())) {
                String str = uconfig.getNoticeFilter();
                String[] strlist = str.split(",");
                for (int i = 0; i < strlist.length; i++) {
                    if ("1".equals(strlist[i])) {
                        mSystemMsgSetter = "1";
                    } else if ("2".equals(strlist[i])) {
                        mTeacherMsgSetter = "2";
                    } else if ("3".equals(strlist[i])) {
                        mOtherMsgSetter = "3";
                    }
                }
            }
            // These default to the stored message's title and content; types 2 and 42 replace them
            // with the sender name and content from the reparsed JSON.
            String title = entity.getTitle();
            String content = entity.getContent();
            if (entity.getType() == 21
                    || entity.getType() == 22) {
                // PK消息
                if (StringUtils.isEmpty(mOtherMsgSetter)) {
                    sendType = true;
                    try {
                        notifyIntent.putExtra("pkId", jsonMsg.getBusiId());
                        notifyIntent.setClass(AppContext.getInstance(), PkResultActivity.class);
                    } catch (Exception e) {
                    }
                }
            } else if (entity.getType() == 50) {
                // Type 50 ignores the notice filter and is shown only when the logged-in user is a
                // student.
                if (AppContext.getInstance().getLoginUserEntity().isStudent()) {
                    sendType = true;
                    notifyIntent.putExtra("busiId", entity.getBizId());
                    notifyIntent.setClass(AppContext.getInstance(), RecommendCourseActivity.class);
                }
            } else if (entity.getType() == 42) {
                // Type 42 splits on msgType. A value of 1 always notifies and opens the feedback
                // list, whatever the filter says. Any other value is handled like a type 2 notice
                // and is muted by filter token 2. A parse failure is printed, and sendType keeps
                // whatever value it had reached.
                try {
                    JsonMessageEntity system = JsonUtils.parseObject(entity.getJson(),
                            JsonMessageEntity.class);
                    if (system != null && system.getMsgType() != null
                            && system.getMsgType().intValue() == 1) {
                        sendType = true;
                        notifyIntent.putExtra("busiId", entity.getBizId());
                        notifyIntent.setClass(AppContext.getInstance(), FeedbackListActivity.class);
                    } else if (StringUtils.isEmpty(mTeacherMsgSetter)) {
                        sendType = true;
                        JsonMsgNoticeEntity jsonEntity = JsonUtils.parseObject(entity.getJson(),
                                JsonMsgNoticeEntity.class);
                        title = jsonEntity.getSenderName();
                        content = jsonEntity.getContent();
                        notifyIntent.setClass(AppContext.getInstance(),
                                MessageNoticeActivity.class);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            } else if (entity.getType() == 12
                    || entity.getType() == 11) {
                if (StringUtils.isEmpty(mTeacherMsgSetter)) {
                    // 当老师分班时进入老师分班申请列表中
                    sendType = true;
                    notifyIntent.setClass(AppContext.getInstance(),
                            TeacherApplyClassHistoryActivity.class);
                }
            } else if (entity.getType() == 1) {
                if (StringUtils.isEmpty(mSystemMsgSetter)) {
                    sendType = true;
                    notifyIntent.setClass(AppContext.getInstance(), MessageNoticeActivity.class);
                }
            } else if (entity.getType() == 2) {
                if (StringUtils.isEmpty(mTeacherMsgSetter)) {
                    sendType = true;
                    try {
                        JsonMsgNoticeEntity jsonEntity = JsonUtils.parseObject(entity.getJson(),
                                JsonMsgNoticeEntity.class);
                        title = jsonEntity.getSenderName();
                        content = jsonEntity.getContent();
                        notifyIntent.setClass(AppContext.getInstance(),
                                MessageNoticeActivity.class);
                    } catch (AppException e) {
                        LogUtils.e(TAG, e.getDescp(AppContext.getInstance()));
                    }
                }
            } else if (entity.getType() == 15
                    || entity.getType() == 14
                    || entity.getType() == 13) {
                if (StringUtils.isEmpty(mTeacherMsgSetter)) {
                    sendType = true;
                    notifyIntent.setClass(AppContext.getInstance(), MessageNoticeActivity.class);
                }
            } else if (entity.getType() == 31
                    || entity.getType() == 32) {
                if (StringUtils.isEmpty(mTeacherMsgSetter)) {
                    sendType = true;
                    notifyIntent.setClass(AppContext.getInstance(), PartWorkCommentActivity.class);
                    notifyIntent.putExtra("id", Integer.valueOf(jsonMsg.getBusiId()));
                }
            } else if (entity.getType() == 41) {
                if (StringUtils.isEmpty(mOtherMsgSetter)) {
                    sendType = true;
                    notifyIntent.setClass(AppContext.getInstance(), ExchangeCenterActivity.class);
                    notifyIntent.putExtra("type", 1);
                    notifyIntent.putExtra("id", jsonMsg.getBusiId());
                }
            }

            // Requires that some branch accepted the message, that a user is logged in, and that
            // the owner matches the current login code, ignoring case.
            if (sendType && AppContext.getInstance().isLogin()
                    && entity.getOwner().equalsIgnoreCase(AppContext.getInstance().getLoginCode())) {
                // Using the message id as request code keeps each message's PendingIntent
                // separate; FLAG_UPDATE_CURRENT replaces the extras only when the same id is seen
                // again.
                PendingIntent appIntent = PendingIntent.getActivity(
                        AppContext.getInstance(),
                        entity.getId(),
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                final Notification myNoti = new Notification();
                myNoti.flags = Notification.FLAG_AUTO_CANCEL;
                myNoti.icon = R.drawable.le_logo;
                myNoti.tickerText = entity.getTitle();
                // Sound plays at most once per 2 seconds, and the timestamp moves only when sound
                // plays. Example: messages at 0 s, 1.5 s and 2.5 s give sound, lights, sound,
                // because 2.5 minus 0 exceeds 2.
                if (System.currentTimeMillis() - lastNotifyTimestamp > 2 * 1000) {
                    lastNotifyTimestamp = System.currentTimeMillis();
                    myNoti.defaults = Notification.DEFAULT_SOUND;
                } else {
                    myNoti.defaults = Notification.DEFAULT_LIGHTS;
                }
                myNoti.setLatestEventInfo(AppContext.getInstance(), title, content, appIntent);
                NotificationManager notificationManager = (NotificationManager) AppContext
                        .getInstance()
                        .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                // Because the notification id is the message id, notifying the same message again
                // replaces its earlier entry instead of adding one.
                notificationManager.notify(entity.getId(), myNoti);
            }
        }
    }

    /**
     * Cached helper shared by all callers; it is replaced when null or closed.
     */
    private static DatabaseHelper mDbHelper;

    /**
     * Synchronized so that only one thread at a time checks and replaces the cached helper,
     * including the background thread from receiveMessage. A closed helper is dropped and a new
     * one is fetched from OpenHelperManager.
     */
    public static synchronized DatabaseHelper getDbHelper() {
        if (null == mDbHelper || !mDbHelper.isOpen()) {
            // 获取帮助对象
            mDbHelper = (DatabaseHelper) OpenHelperManager.getHelper(AppContext.getInstance(),
                    DatabaseHelper.class);
        }
        return mDbHelper;
    }
}
