// Stand-in for the AIDE IDE's runtime class, which hands the app's log to the IDE app. No registry
// serves it and no IDE runs here, so it does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

	/**
	 * Both arguments go unused, so any call returns at once and forwards nothing.
	 */
	public static void onContext(Context context, String idePackage) {
	}
}
