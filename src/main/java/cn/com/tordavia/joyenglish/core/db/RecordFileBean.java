/*
 * ORMLite row holding the path of one local recording file, with an id the database generates when
 * the row is created.
 */
package cn.com.tordavia.joyenglish.core.db;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Desc 本地录音文件
 */
@DatabaseTable(tableName = "record_file")
public class RecordFileBean extends JoyEnglishEntity {
	/**自增长字段**/
	@DatabaseField(generatedId = true)
	private Integer id;

	/**录音文件路径**/
	@DatabaseField
	private String filePath;

	/**
	 * Null until the database has created the row.
	 */
	public Integer getId() {
		return id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public String toString() {
		return String.format("{'id':%d, 'filePath':'%s'}", id, filePath);
	}

}
