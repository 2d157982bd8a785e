package cn.com.tordavia.joyenglish.entity.net;

import android.util.Xml;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Description of the loading screen background, read from the server's loading.xml:
 * 
 * <pre>
 * &lt;loading&gt;
 *   &lt;update&gt;true&lt;/update&gt;
 *   &lt;startDate&gt;2016-01-01&lt;/startDate&gt;
 *   &lt;endDate&gt;2016-02-01&lt;/endDate&gt;
 *   &lt;downloadUrl&gt;http://.../loading.png&lt;/downloadUrl&gt;
 * &lt;/loading&gt;
 * </pre>
 * 
 * update false means the cached backgrounds are to be removed. The dates name the saved image.
 */
public class LoadingBgImageEntity extends JoyEnglishEntity {

	private String downloadUrl; // 背景图片下载地址
	private String startDate; // 开始日期 yyyy-MM-dd
	private String endDate; // 结束日期 yyyy-MM-dd
	private boolean update; // 是否使用新背景

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	/**
	 * Reads loading.xml from the stream and closes it. Unknown tags are skipped; a missing tag
	 * leaves its field unset (update false).
	 */
	public static LoadingBgImageEntity parse(InputStream is) throws IOException, AppException {
		LoadingBgImageEntity entity = new LoadingBgImageEntity();
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(is, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("update")) {
						entity.setUpdate(Boolean.parseBoolean(xmlParser.nextText().trim()));
					} else if (tag.equalsIgnoreCase("startDate")) {
						entity.setStartDate(xmlParser.nextText().trim());
					} else if (tag.equalsIgnoreCase("endDate")) {
						entity.setEndDate(xmlParser.nextText().trim());
					} else if (tag.equalsIgnoreCase("downloadUrl")) {
						entity.setDownloadUrl(xmlParser.nextText().trim());
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			is.close();
		}
		return entity;
	}

}
