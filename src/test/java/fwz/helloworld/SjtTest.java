package fwz.helloworld;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SjtTest {

	static final String TIME_TITLE = "请输入你的生活时间(24小时制)";
	static final String[] TIPS = {"在上班(上学)前写下今天的目标吧!", "在上班(上学)中记录发生的趣事吧！", "在下班(放学)后总结自己的一天吧！"};

	private final TimeZone zone = TimeZone.getDefault();
	private File root;
	private String today;

	@Before
	public void storage() {
		root = Environment.getExternalStorageDirectory();
		new File(root, "Pictures").mkdirs();
		new File(root, "Music").mkdirs();
		atHour(12);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Picks the time zone in which it is now half past the given hour. */
	private void atHour(int hour) {
		long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
		long offset = Math.floorMod(hour * 60 + 30 - minuteOfDay + 720, 1440) - 720;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60000), "T"));
		today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private sjt start() {
		return Robolectric.buildActivity(sjt.class).setup().visible().get();
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String title(AlertDialog d) {
		return ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
	}

	private static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void click(View v) {
		v.performClick();
		shadowOf(getMainLooper()).idle();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(root, name).toPath()), StandardCharsets.UTF_8);
	}

	private void write(String name, String text) throws IOException {
		Files.write(new File(root, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Fills the time dialog that is open and presses 确定. */
	private void enterHours(String start, String end) {
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.shang)).setText(start);
		((EditText) d.findViewById(R.id.xia)).setText(end);
		click(d, DialogInterface.BUTTON_POSITIVE);
	}

	private void addGoal(sjt a, String goal) {
		click(a.findViewById(R.id.tjmbtp));
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.mccc)).setText(goal);
		click(d, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void firstStartAsksForHoursAndCannotBeCancelled() {
		sjt a = start();
		AlertDialog d = dialog();
		assertTrue(d.isShowing());
		assertEquals(TIME_TITLE, title(d));
		assertFalse(shadowOf(d).isCancelable());
		click(d, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
	}
}
