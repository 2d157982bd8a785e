/*
 * Background thread that reports the JPush registration ID to the server through the login API,
 * using the current login token. On success it starts the shared JPushHelper timer that runs
 * AliasTagsTask repeatedly.
 */
package cn.com.tordavia.joyenglish.jpush;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.util.Timer;

class ChannelIdThread extends Thread {
    private final String jpushRegId;

    ChannelIdThread(String jpushRegId) {
        this.jpushRegId = jpushRegId;
    }

    @Override
    public void run() {
        try {
            DefaultApiEntity res = AppContext.getInstance().getLoginApi().setChannelId(AppContext.getInstance(), AppContext.getInstance().getLoginToken(), this.jpushRegId);
            // The timer is created only while JPushHelper.timer is null, so a later successful
            // report does not start a second retry loop.
            if (res.isOk() && JPushHelper.timer == null) {
                // The first attempt runs after 100 ms, then again every 10,000 ms until the
                // callback cancels the timer.
                JPushHelper.timer = new Timer();
                Timer tmpTimer = JPushHelper.timer;
                // retry setting alias and tags until JPush accepts them
                JPushHelper.timer.scheduleAtFixedRate(new AliasTagsTask(this, this.jpushRegId, tmpTimer), 100L, 10000L);
            }
        } catch (Exception e) {
            // Network or API failures are only logged. No timer starts, so alias and tags stay
            // unset until resumePush runs again.
            LogUtils.e("setRegistrationId", e);
        }

    }
}
