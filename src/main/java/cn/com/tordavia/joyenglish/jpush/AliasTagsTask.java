/*
 * Timer task that sends the logged-in user's WxId as the alias and the user's tags to JPush. It
 * passes the timer on to AliasTagsCallback, so a successful result stops further runs.
 */
package cn.com.tordavia.joyenglish.jpush;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.jpush.android.api.JPushInterface;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

class AliasTagsTask extends TimerTask {
    final ChannelIdThread owner;
    private final String jpushRegId;
    private final Timer tmpTimer;

    AliasTagsTask(ChannelIdThread owner, String jpushRegId, Timer tmpTimer) {
        this.owner = owner;
        this.jpushRegId = jpushRegId;
        this.tmpTimer = tmpTimer;
    }

    @Override
    public void run() {
        LogUtils.e("@@@@@@@@@", "" + AppContext.getInstance().getLoginUserEntity().getTags());
        // The login user is read again on each run, so tags changed between retries are sent. The
        // tags are copied into a new HashSet for the call.
        JPushInterface.setAliasAndTags(AppContext.getInstance(), AppContext.getInstance().getLoginUserEntity().getWxId() + "", new HashSet(AppContext.getInstance().getLoginUserEntity().getTags()), new AliasTagsCallback(this, this.jpushRegId, this.tmpTimer));
    }
}
