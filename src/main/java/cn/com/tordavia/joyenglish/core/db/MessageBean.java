package cn.com.tordavia.joyenglish.core.db;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Desc 本地消息表. MessageDao queries the columns by these field names (id, bizId, title, type,
 *       createTime, json, read, content, owner), so renaming a field breaks its SQL.
 */
@DatabaseTable(tableName = "message")
public class MessageBean extends JoyEnglishEntity {
	/**自增长字段**/
	@DatabaseField(generatedId = true)
	private int id;

	/**业务ID**/
	@DatabaseField
	private String bizId;

	/**标题**/
	@DatabaseField
	private String title;

	/**消息类型**/
	@DatabaseField
	private int type;

	/**消息时间（毫秒）**/
	@DatabaseField
	private long createTime;

	/**推送的原始JSON**/
	@DatabaseField
	private String json;

	/**是否已读**/
	@DatabaseField
	private boolean read;

	/**内容**/
	@DatabaseField
	private String content;

	/**所属用户的登录码**/
	@DatabaseField
	private String owner;

	/**申请ID**/
	@DatabaseField
	private Integer applyId;

	/**
	 * 0 until the row has been created.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Integer getApplyId() {
		return applyId;
	}

	public void setApplyId(Integer applyId) {
		this.applyId = applyId;
	}

	/**
	 * Two beans are the same message when their ids are equal, so a message read by two queries
	 * is kept once in a set.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof MessageBean))
			return false;
		return id == ((MessageBean) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		// The json column is left out of the output.
		return String.format("{'id':%d, 'bizId':'%s', 'type':%d}", id, bizId, type);
	}

}
