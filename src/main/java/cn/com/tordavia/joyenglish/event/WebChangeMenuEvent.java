package cn.com.tordavia.joyenglish.event;

/**
 * 判断 当前 WEB 页面弹出的菜单栏目
 */
public class WebChangeMenuEvent {
    private String menu;

    /**
     * The menu value is set once here; there is no setter.
     */
    public WebChangeMenuEvent(String pMenu){
        this.menu = pMenu;
    }

    public String getMenu() {
        return menu;
    }
}
