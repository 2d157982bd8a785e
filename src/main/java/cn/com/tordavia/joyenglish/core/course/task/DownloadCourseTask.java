/*
 * Downloads one course unit as a background task. It fetches and parses the unit description XML,
 * downloads and unzips the unit package, then saves the description file, publishing progress from
 * 1 to 100. The two listeners fill the 7 to 98 range while the package transfers and unpacks, so
 * this method only publishes the steps around them. A server error code, a parse failure or a save
 * failure ends in AppException. A failed package download publishes -1 and returns null.
 */
package cn.com.tordavia.joyenglish.core.course.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.course.listener.UnitDownloadListener;
import cn.com.tordavia.joyenglish.core.course.listener.UnitUnzipListener;
import cn.com.tordavia.joyenglish.core.eval.EvalParser;
import cn.com.tordavia.joyenglish.core.task.AbstractDownloadTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.eval.UnitEntity;
import cn.com.tordavia.joyenglish.net.TextbookApi;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class DownloadCourseTask extends AbstractDownloadTask {
	private TextbookApi httpApi;
	
	public DownloadCourseTask() {
		super();
		this.httpApi = new TextbookApi();
	}

	@Override
	protected TaskResult doTask(Object... params) throws AppException {
		// params[0] is the package URL, which is passed to the package download rather than to the
		// description request.
		String unitUrl = (String) params[0];
		publishTaskProgress(1, "下载描述文件");
		String encrytXml = httpApi.downloadMobileUnitDescFile(context, key);
		if (StringUtils.isNotEmpty(encrytXml)) {
			publishTaskProgress(3);
			String orgXml = encrytXml;
			publishTaskProgress(5, "解析描述文件");
			UnitEntity unitEntity = null;
			try {
				unitEntity = EvalParser.parseUnitFromXml(context, new ByteArrayInputStream(orgXml.getBytes()));
			} catch (XmlPullParserException e) {
				throw AppException.xml(e);
			} catch (IOException e) {
				throw AppException.io(e);
			}
			// A non-zero result is handled as a server error code and carried into
			// AppException.server.
			if (unitEntity.getResult() != 0) {
				downloadDialog.finish();
				throw AppException.server(unitEntity.getResult());
			}
			publishTaskProgress(6, "下载课件");
			// The download listener covers 7 to 80 and the unzip listener covers 80 to 98, so the
			// bar moves straight on from the 6 published above.
			boolean downloadFlag = httpApi.downloadUnitFile(context, unitEntity.getUnitId(), unitUrl, new UnitDownloadListener(DownloadCourseTask.this), new UnitUnzipListener(DownloadCourseTask.this));
			if (downloadFlag) {
				// The description file is written only after the package has been downloaded and
				// unzipped, so its presence on disk later marks the unit as fully available.
				publishTaskProgress(99, "保存描述文件");
				try {
					FileUtils.saveDescFile(context, orgXml, unitEntity);
				} catch (IOException e) {
					throw AppException.io(e);
				}
				publishTaskProgress(100, "下载完成");
				return new SuccessfulTaskResult<>(unitEntity);
			}
			// -1 signals failure to progress listeners. The method then returns null, as it also
			// does when the description came back empty.
			publishTaskProgress(-1);
		}
		return null;
	}

}
