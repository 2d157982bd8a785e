/*
 * ORMLite row keeping a teacher's notice draft text keyed by login code; because loginCode is a
 * unique column, the database rejects a second row for the same code, so a later draft has to
 * update the existing row.
 */
package cn.com.tordavia.joyenglish.core.db;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Desc 老师最近编辑的通知草稿, one row per login.
 */
@DatabaseTable(tableName = "teacher_notice")
public class TeacherNoticeBean extends JoyEnglishEntity {
	/**自增长字段**/
	@DatabaseField(generatedId = true)
	private Integer id;

	/**登录唯一码**/
	@DatabaseField(unique = true)
	private String loginCode;

	/**通知内容**/
	@DatabaseField
	private String content;

	public Integer getId() {
		return id;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// The draft content is left out of the output.
		return String.format("{'id':%d, 'loginCode':'%s'}", id, loginCode);
	}

}
