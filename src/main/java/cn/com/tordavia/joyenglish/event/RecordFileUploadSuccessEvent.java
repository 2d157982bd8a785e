/*
 * Pairs a pkId with a url string. The constructor stores the url in the field named urls, which is
 * read back through getUrls.
 */
package cn.com.tordavia.joyenglish.event;

public class RecordFileUploadSuccessEvent {
	
	public RecordFileUploadSuccessEvent(int pkId, String url) {
		super();
		this.pkId = pkId;
		this.urls = url;
	}
	private int pkId;
	private String urls;
	
	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public String getUrls() {
		return urls;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}


}
