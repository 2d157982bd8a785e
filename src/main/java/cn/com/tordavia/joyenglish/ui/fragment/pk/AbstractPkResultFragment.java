/*
 * Base for PK result screens: a progress fragment whose click handler does nothing unless a
 * subclass overrides it.
 */
package cn.com.tordavia.joyenglish.ui.fragment.pk;

import android.view.View;

import cn.com.tordavia.joyenglish.ui.fragment.ProgressFragment;

public abstract class AbstractPkResultFragment extends ProgressFragment implements View.OnClickListener {

	@Override
	public void onClick(View v) {

	}
}
