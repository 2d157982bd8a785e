package cn.com.tordavia.joyenglish.core.db;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Desc 用户课程记录: per-login records of a unit. UserDbUtils clears them by unit
 *       (cleanCourseByUnit) or all of a login (cleanConfigAndCourse).
 */
@DatabaseTable(tableName = "user_course")
public class UserCourseBean extends JoyEnglishEntity {
	/**自增长字段**/
	@DatabaseField(generatedId = true)
	private Integer id;

	/**登录唯一码**/
	@DatabaseField(index = true)
	private String loginCode;

	/**单元ID**/
	@DatabaseField
	private String unitId;

	public Integer getId() {
		return id;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	@Override
	public String toString() {
		return String.format("{'id':%d, 'loginCode':'%s', 'unitId':'%s'}", id, loginCode, unitId);
	}

}
