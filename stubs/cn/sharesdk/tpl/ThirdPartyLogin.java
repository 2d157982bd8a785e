/*
 * Stand-in for cn.sharesdk.tpl.ThirdPartyLogin, the third-party login module shipped as source with
 * the share SDK (not served by any registry). It shows no page: the platform signs in the user that
 * ShareSDK.setAccount names, or the user cancels when none is set.
 */
package cn.sharesdk.tpl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Signs in through one platform: authorize chooses it, show starts the sign-in. A user the platform
 * authorizes goes to OnLoginListener.onSignin on the main thread; a cancelled sign-in calls no
 * listener method.
 */
public class ThirdPartyLogin {
	private OnLoginListener signupListener;
	private Platform platform;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void setOnLoginListener(OnLoginListener l) {
		this.signupListener = l;
	}

	public void authorize(Platform platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		if (platform == null) {
			return;
		}
		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onComplete(final Platform plat, int action, final HashMap<String, Object> res) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (signupListener != null) {
							signupListener.onSignin(plat.getName(), res);
						}
					}
				});
			}

			@Override
			public void onError(Platform plat, int action, Throwable t) {
			}

			@Override
			public void onCancel(Platform plat, int action) {
			}
		});
		platform.showUser(null);
	}
}
