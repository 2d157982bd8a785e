package cn.com.tordavia.joyenglish.core.db;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Desc 单元章节缓存: the parts of a unit as parsed from its description file, so the file is
 *       parsed only once.
 */
@DatabaseTable(tableName = "unit_part")
public class UnitPartBean extends JoyEnglishEntity {
	/**自增长字段**/
	@DatabaseField(generatedId = true)
	private Integer id;

	/**单元ID**/
	@DatabaseField(index = true)
	private String unitId;

	/**章节列表（List<PartyEntity> 的JSON）**/
	@DatabaseField
	private String parts;

	public Integer getId() {
		return id;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	/**
	 * Read back with CourseUtils.rebuildParts.
	 */
	public String getParts() {
		return parts;
	}

	public void setParts(String parts) {
		this.parts = parts;
	}

	@Override
	public String toString() {
		// The parts JSON is left out of the output.
		return String.format("{'id':%d, 'unitId':'%s'}", id, unitId);
	}

}
