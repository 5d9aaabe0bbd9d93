package net.prisanex.offers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Does the host's part: hands the activity the service's binder and lets its tasks finish.
final class Host {

	static WallpaperActivity open() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OfferService service = Robolectric.setupService(OfferService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, OfferService.class), service.onBind(null));
		WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		settle();
		return activity;
	}

	static void settle() throws Exception {
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			FutureTask done = new FutureTask(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(done);
			done.get();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

}
