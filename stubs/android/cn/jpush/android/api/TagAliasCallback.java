// Stand-in for the push client's alias callback (the push service is not rebuilt here).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
