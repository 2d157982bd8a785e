package cn.com.tordavia.joyenglish.entity.common.more;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A downloaded unit as the server describes it, used to fill the local course cache list.
 */
public class CacheUnitEntity extends JoyEnglishEntity {

	private String id; // 单元编号
	private Integer version; // 版本
	private String name; // 名称
	private String imageUrl; // 图片
	private String gradeName; // 年级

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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

}
