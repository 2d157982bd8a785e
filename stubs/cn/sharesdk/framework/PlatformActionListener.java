/*
 * Stand-in for cn.sharesdk.framework.PlatformActionListener of the share and sign-in SDK (not
 * served by any registry).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Outcome of a platform action such as a share. Called on the main thread.
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
