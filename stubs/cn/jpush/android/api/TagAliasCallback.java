/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback (the SDK can't be had):
 * the result of JPushInterface.setAliasAndTags, 0 = the alias is registered.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
