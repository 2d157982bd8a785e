package cn.com.tordavia.joyenglish.core.db;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Desc 已下载课件缓存, one row per downloaded unit.
 */
@DatabaseTable(tableName = "course_cache")
public class CourseCacheBean extends JoyEnglishEntity {
	/**自增长字段**/
	@DatabaseField(generatedId = true)
	private Integer id;

	/**单元ID**/
	@DatabaseField(unique = true)
	private String unitId;

	/**名称**/
	@DatabaseField
	private String name;

	/**图片**/
	@DatabaseField
	private String imageUrl;

	/**版本**/
	@DatabaseField
	private Integer version;

	/**年级**/
	@DatabaseField
	private String gradeName;

	/**选中标记, only for the clean-cache screen; not stored**/
	private Boolean checkFlag;

	public Integer getId() {
		return id;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	/**
	 * Null until the user has touched the item; null counts as unchecked.
	 */
	public Boolean getCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(Boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	@Override
	public String toString() {
		return String.format("{'id':%d, 'unitId':'%s', 'version':%d}", id, unitId, version);
	}

}
