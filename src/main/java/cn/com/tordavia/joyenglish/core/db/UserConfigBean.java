/*
 * ORMLite maps this class to the user_config table, one row of string settings per login.
 * loginCode is unique, so a login has at most one row, and id is generated by the database. The
 * textbook fields hold JSON text; AllTextbookViewBinder writes curTextbook as a serialized
 * textbook and sets advancedSuite to null on every selection.
 */
package cn.com.tordavia.joyenglish.core.db;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Desc 用户配置表
 */
@DatabaseTable(tableName = "user_config")
public class UserConfigBean extends JoyEnglishEntity {
    /**自增长字段**/
    @DatabaseField(generatedId = true)
    private Integer id;

    /**登录唯一码**/
    @DatabaseField(unique = true)
    private String loginCode;

    /**当前教材数据**/
    @DatabaseField
    private String curTextbook;

    /**当前高级教材数据**/
    @DatabaseField
    private String curAdvanced;

    /**教材集合**/
    @DatabaseField
    private String textbookSuite;

    /**高级教材集合**/
    @DatabaseField
    private String advancedSuite;

    /**公告过滤ID集合**/
    @DatabaseField
    private String noticeFilter;

    /**
     * Null until the row has been inserted and given its generated key.
     */
    public Integer getId() {
        return id;
    }

    public String getLoginCode() {
        return loginCode;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }


    /**
     * JSON of the current textbook, parsed back into a textbook entity when the selection screen
     * opens.
     */
    public String getCurTextbook() {
        return curTextbook;
    }

    public void setCurTextbook(String curTextbook) {
        this.curTextbook = curTextbook;
    }


    public String getCurAdvanced() {
        return curAdvanced;
    }

    public void setCurAdvanced(String curAdvanced) {
        this.curAdvanced = curAdvanced;
    }

    public String getTextbookSuite() {
        return textbookSuite;
    }

    public void setTextbookSuite(String textbookSuite) {
        this.textbookSuite = textbookSuite;
    }

    public String getAdvancedSuite() {
        return advancedSuite;
    }

    public void setAdvancedSuite(String advancedSuite) {
        this.advancedSuite = advancedSuite;
    }

    public String getNoticeFilter() {
        return noticeFilter;
    }

    public void setNoticeFilter(String noticeFilter) {
        this.noticeFilter = noticeFilter;
    }

    @Override
    public String toString() {
        // Only id and loginCode are printed; a null id prints as null through %d.
        return String.format("{'id':%d, 'loginCode':'%s'}", id, loginCode);
    }

}
