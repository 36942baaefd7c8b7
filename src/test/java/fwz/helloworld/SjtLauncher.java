/*
 * Creates Pictures and Music on the emulated external storage, starts sjt and prints the action
 * bar title, then the title and visible message of any dialog it opened at startup.
 */
package fwz.helloworld;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Starts sjt in Robolectric, on external storage laid out as a phone's, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class SjtLauncher {

	@Test
	public void start() {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "Pictures").mkdirs();
		new File(root, "Music").mkdirs();
		// setup() takes the activity through resume, so a dialog opened at startup already exists
		// when ShadowDialog is asked below.
		sjt activity = Robolectric.buildActivity(sjt.class).setup().visible().get();
		System.out.println("标题: " + activity.getSupportActionBar().getTitle());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// Title and message come from the views an appcompat alert dialog lays out; the
			// message line is skipped when that view is missing or hidden.
			TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
			TextView message = dialog.findViewById(android.R.id.message);
			System.out.println("对话框: " + title.getText());
			if (message != null && message.getVisibility() == TextView.VISIBLE) {
				System.out.println(message.getText());
			}
		}
	}
}
