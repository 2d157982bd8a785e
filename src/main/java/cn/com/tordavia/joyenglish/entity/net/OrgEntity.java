package cn.com.tordavia.joyenglish.entity.net;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An area (province, city or county). The city list is also kept in the local database, so the
 * city search works by typed name or pinyin without the server.
 */
@DatabaseTable(tableName = OrgEntity.TABLE_NAME)
public class OrgEntity extends JoyEnglishEntity {

	public static final String TABLE_NAME = "city_cache";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_NAME_PY = "name_py";
	public static final String COLUMN_NAME_AB = "name_ab";

	@DatabaseField(columnName = COLUMN_ID, id = true)
	private Integer id; // 区域编号
	@DatabaseField(columnName = COLUMN_NAME)
	private String name; // 名称
	@DatabaseField(columnName = COLUMN_NAME_PY)
	private String namePy; // 全拼
	@DatabaseField(columnName = COLUMN_NAME_AB)
	private String nameAB; // 拼音首字母

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamePy() {
		return namePy;
	}

	public void setNamePy(String namePy) {
		this.namePy = namePy;
	}

	public String getNameAB() {
		return nameAB;
	}

	public void setNameAB(String nameAB) {
		this.nameAB = nameAB;
	}

}
