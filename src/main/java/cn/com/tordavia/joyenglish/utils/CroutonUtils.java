/*
 * Shows a short text banner in an Activity through the Crouton library, using a custom layout and
 * one shared three-second configuration. showError takes text, or a string resource id it
 * resolves, and passes it to show. show inflates the view, sets the text and logs when the banner
 * appears and when it is removed. cancelAll removes every pending banner.
 */
package cn.com.tordavia.joyenglish.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;

public abstract class CroutonUtils {
	private static final String TAG = CroutonUtils.class.getSimpleName();

	private static final String ERRORS = "errors";
	private static final String ALERTS = "alerts";

	/**
	 * Shared by every banner; each is shown for 3000 ms.
	 */
	private static final Configuration config = new Configuration.Builder()
			.setDuration(3000).build();

	public static void show(final Activity context, final String type,
			String content) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.crouton_custom_view, null);
		TextView textView = (TextView) view
				.findViewById(R.id.text_custom_crouton);
		textView.setText(content);

		Crouton crouton = Crouton.make(context, view);
		crouton.setLifecycleCallback(new LifecycleCallback() {
			@Override
			public void onDisplayed() {
				LogUtils.d(TAG, "crouton displayed");
			}

			@Override
			public void onRemoved() {
				LogUtils.d(TAG, "crouton removed");
			}
		});
		crouton.setConfiguration(config);

		crouton.show();
	}

	public static void showError(final Activity context, final String content) {
		show(context, ERRORS, content);
	}

	public static void showError(final Activity context, final Integer content) {
		// content is a string resource id; getString throws Resources.NotFoundException for an
		// unknown id.
		show(context, ERRORS, context.getResources().getString(content)
				.toString());
	}

	public static void cancelAll() {
		Crouton.cancelAllCroutons();
	}

}
