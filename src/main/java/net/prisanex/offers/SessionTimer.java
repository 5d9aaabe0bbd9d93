/*
 * Logs the milliseconds since construction, measured on the monotonic elapsed-realtime clock.
 */
package net.prisanex.offers;

import android.os.SystemClock;
import android.util.Log;

final class SessionTimer {
	final long start = SystemClock.elapsedRealtime();

	final void stop() {
		Log.i("SessionTimer", "in use for " + (SystemClock.elapsedRealtime() - start) + " ms");
	}

}
