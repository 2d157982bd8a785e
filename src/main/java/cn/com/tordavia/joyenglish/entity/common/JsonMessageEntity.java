package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * Payload of a pushed message. type: 1,2 notices, 11-15 class, 21/22 PK, 31/32 comments, 41 exchange,
 * 42 system, 50 course. busiId is the id of the business object the message is about.
 */
public class JsonMessageEntity extends JoyEnglishEntity {

	private int type; // 消息类型
	private String title; // 标题
	private String content; // 内容，contentType 为 2 时是链接
	private String busiId; // 业务编号
	private Integer applyId; // 申请编号
	private Long time; // 时间(毫秒)
	private Integer msgType; // 1 反馈回复
	private Integer contentType; // 2 链接
	private Integer linkType; // 链接类型

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBusiId() {
		return busiId;
	}

	public void setBusiId(String busiId) {
		this.busiId = busiId;
	}

	public Integer getApplyId() {
		return applyId;
	}

	public void setApplyId(Integer applyId) {
		this.applyId = applyId;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Integer getMsgType() {
		return msgType;
	}

	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}

	public Integer getContentType() {
		return contentType;
	}

	public void setContentType(Integer contentType) {
		this.contentType = contentType;
	}

	public Integer getLinkType() {
		return linkType;
	}

	public void setLinkType(Integer linkType) {
		this.linkType = linkType;
	}

}
