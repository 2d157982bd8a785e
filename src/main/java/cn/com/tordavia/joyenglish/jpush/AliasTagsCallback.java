/*
 * JPush callback for the alias-and-tags request. On result code 0 it records the registration ID
 * in AppContext and cancels the timer, which stops the periodic AliasTagsTask runs. Any other code
 * is only logged, so the next timer tick retries.
 */
package cn.com.tordavia.joyenglish.jpush;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;
import java.util.Timer;

class AliasTagsCallback implements TagAliasCallback {
    final AliasTagsTask owner;
    private final String jpushRegId;
    private final Timer tmpTimer;

    AliasTagsCallback(AliasTagsTask owner, String jpushRegId, Timer tmpTimer) {
        this.owner = owner;
        this.jpushRegId = jpushRegId;
        this.tmpTimer = tmpTimer;
    }

    @Override
    public void gotResult(int retCode, String alias, Set<String> tags) {
        LogUtils.e("[JPush.setAliasAndTags]", retCode + "");
        if (retCode == 0) {
            // Storing the ID makes JPushHelper.setRegistrationId skip this same ID on later calls.
            AppContext.getInstance().setJPushRegId(this.jpushRegId);
            if (this.tmpTimer != null) {
                this.tmpTimer.cancel();
            }
        }
    }
}
