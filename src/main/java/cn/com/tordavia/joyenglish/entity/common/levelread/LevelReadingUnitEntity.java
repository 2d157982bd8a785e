/*
 * Describes one level-reading story: its id, version, name, title, the address of its course
 * package, a cover image and an enabled flag, each through plain accessors. version is an Integer
 * and may be null, while enabled is primitive and reads false when missing.
 */
package cn.com.tordavia.joyenglish.entity.common.levelread;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A level-reading unit (story): the course zip at url, its version and cover image.
 */
public class LevelReadingUnitEntity extends JoyEnglishEntity {

	private String id; // 单元编号
	/**
	 * Compare two versions with equals rather than ==, since Integer == compares references
	 * outside -128 to 127, so 200 == 200 can be false.
	 */
	private Integer version; // 版本
	private String name; // 名称
	private String title; // 标题
	private String url; // 课程包地址
	private String imagePath; // 图片
	private boolean enabled; // 是否可用

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
