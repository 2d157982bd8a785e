/*
 * After a unit download finishes, reads the PK info passed under "result", finds the matching part
 * in the unit's description file, and hands that part to PkHelper to open the PK.
 */
package cn.com.tordavia.joyenglish.ui.pk;

import android.widget.Toast;

import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.PkHelper;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.ui.textbook.DownloadCourseActivity;

public class DownloadPkUnitActivity extends DownloadCourseActivity {

	@Override
	public void redirectToPage() {
		PkInfoEntity pkInfo = (PkInfoEntity) super.getIntent().getExtras().get("result");
		PartyEntity part = PkHelper.findPartFromXml(this, FileUtils.getDescFile(this, unitId, version), pkInfo);
		
		// The test flag defaults to true when absent; when checkPartAndGo returns false, a toast
		// says the courseware could not be parsed and asks for a new download.
		if(!PkHelper.checkPartAndGo(this, part, super.getIntent().getExtras().getInt("pkId"), super.getIntent().getExtras().getBoolean("testFlag", true))){
			Toast.makeText(this, "课件解析错误!请重新下载", Toast.LENGTH_LONG).show();
		}
	}

}
