/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback of the push SDK (not served by any registry).
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of setting the alias and tags; code 0 means they were accepted. Called on a background
 * thread.
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
