/*
 * The shared Robolectric base. Each test gets a fresh offer server on port 18765, which is stopped
 * afterwards; open binds a live OfferService, builds the activity and waits for its work.
 */
package net.prisanex.offers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Does the host's part around the stand-in server: hands the activity the service's binder,
// lets its tasks finish and reads what the screen shows.
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	/**
	 * Static so tests can pause and resume the latest activity.
	 */
	static ActivityController<WallpaperActivity> screen;
	OfferServer server;

	@Before
	public void up() throws Exception {
		server = new OfferServer(18765);
	}

	@After
	public void down() {
		server.stop();
	}

	static WallpaperActivity open() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OfferService service = Robolectric.setupService(OfferService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, OfferService.class), service.onBind(null));
		screen = Robolectric.buildActivity(WallpaperActivity.class).setup();
		settle();
		return screen.get();
	}

	/**
	 * Runs four rounds of draining the main looper and then waiting for the serial AsyncTask
	 * executor, so a chain of task, callback and next task can finish.
	 */
	static void settle() throws Exception {
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			FutureTask done = new FutureTask(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(done);
			done.get();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void fling(WallpaperActivity a, int dx) throws Exception {
		for (int i = 0; i < 3; i++) {
			// Sends down, move and up events (actions 0, 2, 1) 20 ms apart, moving dx pixels per
			// step; a dx of 100 gives a rightward fling.
			a.switcher.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, new int[] {0, 2, 1}[i], 300 + i * dx, 300, 0));
		}
		settle();
	}

	static String title(WallpaperActivity a) {
		// Appends (locked) while the activity has not loaded the picture.
		return ((TextView)a.findViewById(R.id.title)).getText() + (a.loaded ? "" : " (locked)");
	}

}
