/*
 * Static entry points for JPush. init starts the SDK. For logged-in users, resumePush resumes
 * delivery and reports the device's registration ID on a ChannelIdThread. stopPush halts delivery,
 * clears the stored ID and interrupts the reporting thread. The timer field is shared with
 * ChannelIdThread, which creates it.
 */
package cn.com.tordavia.joyenglish.jpush;

import cn.com.tordavia.joyenglish.AppContext;
import cn.jpush.android.api.JPushInterface;

import java.util.Timer;

public abstract class JPushHelper {
    private static Thread thread = null;
    /**
     * Package-visible so that ChannelIdThread can create it; once assigned, the shown code never
     * sets it back to null.
     */
    static Timer timer = null;

    public static void init() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(AppContext.getInstance());
    }

    public static void resumePush() {
        if (AppContext.getInstance().isLogin()) {
            JPushInterface.resumePush(AppContext.getInstance());
            setRegistrationId(JPushInterface.getRegistrationID(AppContext.getInstance()));
        }
    }

    private static void setRegistrationId(String jpushRegId) {
        // Skips null IDs and IDs that match the stored one, ignoring case. AliasTagsCallback
        // stores the ID only after JPush accepts the alias and tags.
        if (jpushRegId == null || jpushRegId.equalsIgnoreCase(AppContext.getInstance().getJPushRegId())) {
            return;
        }

        // Interrupts an earlier report that is still running before starting a new one, so only
        // the latest reporting thread is tracked.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            thread = null;
        }
        thread = new ChannelIdThread(jpushRegId);
        AppContext.executeThread(thread);
    }

    public static void stopPush() {
        JPushInterface.stopPush(AppContext.getInstance());
        // Clearing the stored ID means the next resumePush reports the registration ID again, even
        // if it has not changed.
        AppContext.getInstance().clearJPushRegId();
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
