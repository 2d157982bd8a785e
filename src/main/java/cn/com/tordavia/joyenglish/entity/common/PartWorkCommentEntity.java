package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A comment on a work. type: 0 text (as the app sends and draws it), 2 image, 3 voice; for image
 * and voice the content is the file address and length the voice length in ms. A voice comment
 * plays in the comment list: its audio is the content address, under the comment id.
 */
public class PartWorkCommentEntity extends JoyEnglishEntity implements MultiAudioPlayable {

	private Integer id; // 评论编号
	private int type; // 0 文字, 2 图片, 3 语音
	private String content; // 内容
	private int length; // 语音长度(毫秒)
	private long time; // 评论时间(毫秒)
	private String name; // 评论人
	private String avatar; // 评论人头像
	private String loginCode; // 评论人登录名
	private int userType; // 评论人身份

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	@Override
	public String getAudioId() {
		return id != null ? "comment" + id : null;
	}

	@Override
	public String getAudioUri() {
		return content;
	}

	@Override
	public boolean isSingle() {
		return false;
	}

}
