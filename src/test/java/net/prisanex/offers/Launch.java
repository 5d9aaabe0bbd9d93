package net.prisanex.offers;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Starts the program in its host, Robolectric, against the stand-in offer server from stubs/,
// and prints what the screen shows. Run with: mvn -q test -Dtest=Launch
public class Launch extends Host {

	@Test
	public void run() throws Exception {
		// Prints the title, the shown picture's name or 未显示, any open dialog, and the latest
		// toast.
		WallpaperActivity a = open();
		System.out.println("标题: " + ((TextView)a.findViewById(R.id.title)).getText());
		// The name is read only when the picture is loaded.
		System.out.println("图片: " + (a.loaded ? a.pics.optJSONObject(a.index).optString("name") : "(未显示)"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("对话框: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("提示: " + ShadowToast.getTextOfLatestToast());
		}
	}

}
