// Small replacement for androidx.core's ActivityCompat (not served on Maven Central): the one
// member the app calls, answered by the context itself.
package androidx.core.app;

import android.content.Context;

public class ActivityCompat {

	/**
	 * Only this method exists here; the library's ActivityCompat extends ContextCompat and also
	 * requests permissions.
	 */
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
	}
}
