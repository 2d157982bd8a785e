package cn.com.tordavia.joyenglish.event;

import android.view.View;

/**
 * 携带要分享的界面控件的事件
 */
public class ShareViewEvent {
    /**
     * The view is held by reference, so it stays alive as long as this event does.
     */
    private View shareView;

    public ShareViewEvent(View data){
        this.shareView = data;
    }

    public View getShareView() {
        return shareView;
    }

    public void setShareView(View shareView) {
        this.shareView = shareView;
    }
}
