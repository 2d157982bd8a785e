package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A recording to download and play. url and recId may each hold several entries separated by
 * commas; domain and id are set by the client.
 */
public class RecordFileEntity extends JoyEnglishEntity {

	private String id; // 文件编号/本地文件名
	private String url; // 下载地址
	private String recId; // 录音编号
	private String domain; // 下载域名

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

}
