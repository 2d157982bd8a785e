package cn.com.tordavia.joyenglish.event;

/**
 * 服务器图片地址改变，更新本地界面上的图片的事件
 */
public class ShareWorkUpdateImageEvent {
    String updateImageUrl;

    /**
     * The field is package-private, so code in this package can also read or set it directly.
     */
    public ShareWorkUpdateImageEvent(String data){
        this.updateImageUrl = data;
    }

    public String getUpdateImageUrl() {
        return updateImageUrl;
    }

    public void setUpdateImageUrl(String updateImageUrl) {
        this.updateImageUrl = updateImageUrl;
    }
}
