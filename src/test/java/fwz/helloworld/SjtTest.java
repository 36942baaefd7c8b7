/*
 * Drives sjt under Robolectric at a chosen local hour and checks the files it reads and writes on
 * external storage. Each test fixes the hour through atHour, which swaps the JVM default time zone
 * and recomputes today. It then writes seed files such as nhsj.txt, notes under Pictures and goal
 * JSON under Music, and starts the activity. It acts through the dialog and click helpers, which
 * drain the main looper so toasts, dialogs and file writes are done before the asserts. The
 * default zone is put back after every test.
 */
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

import org.json.JSONObject;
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
	/**
	 * Indexed by period: 0 before the start hour, 1 from the start hour, 2 from the end hour on.
	 */
	static final String[] TIPS = {"在上班(上学)前写下今天的目标吧!", "在上班(上学)中记录发生的趣事吧！", "在下班(放学)后总结自己的一天吧！"};

	/**
	 * Read when the test instance is built, before any atHour call changes it, so restoreZone can
	 * put the JVM-wide default back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private File root;
	private String today;

	@Before
	public void storage() {
		root = Environment.getExternalStorageDirectory();
		new File(root, "Pictures").mkdirs();
		new File(root, "Music").mkdirs();
		// Half past noon lies inside the 8:17 range most tests write, so a test that never calls
		// atHour lands in period 1.
		atHour(12);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Picks the time zone in which it is now half past the given hour. */
	private void atHour(int hour) {
		// Minute of the day in UTC, since currentTimeMillis counts from the epoch with no zone.
		long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
		// Offset in minutes, kept in -720..719; e.g. at 10:00 UTC with hour 8: 510 - 600 + 720 =
		// 630, floorMod keeps 630, minus 720 gives -90, and 10:00 less 90 minutes is 8:30. Half
		// past leaves thirty minutes before the hour can change mid-test.
		long offset = Math.floorMod(hour * 60 + 30 - minuteOfDay + 720, 1440) - 720;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60000), "T"));
		// Formatted in the new default zone, so it matches the dates in the file names the tests
		// expect.
		today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private sjt start() {
		// Each call builds a fresh instance that rereads the files, which is how the tests check
		// what a restart loads.
		return Robolectric.buildActivity(sjt.class).setup().visible().get();
	}

	private AlertDialog dialog() {
		// The latest dialog opened anywhere in the test; the cast assumes it is an appcompat
		// AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String title(AlertDialog d) {
		// Appcompat dialogs put their title in alertTitle rather than the framework title id.
		return ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
	}

	private static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling runs the work the click posted, such as dismissals, toasts and follow-up dialogs,
		// before the caller asserts.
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
		// shang holds the start hour and xia the end hour, as the stored text 7:9 in the test
		// below shows.
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.shang)).setText(start);
		((EditText) d.findViewById(R.id.xia)).setText(end);
		click(d, DialogInterface.BUTTON_POSITIVE);
	}

	private void addGoal(sjt a, String goal) {
		// tjmbtp opens the goal dialog, whose text field is mccc.
		click(a.findViewById(R.id.tjmbtp));
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.mccc)).setText(goal);
		click(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** Opens the date picker with the round button, picks a day of March 2024 and presses 确定. */
	private void review(sjt a, int day) {
		click(a.findViewById(R.id.fab_sjt));
		// DatePicker months are zero-based, so 2 below is March.
		AlertDialog picker = dialog();
		((DatePicker) picker.findViewById(R.id.sjjjjj)).updateDate(2024, 2, day);
		click(picker, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * With no nhsj.txt the hour dialog opens, cannot be cancelled, and its negative button
	 * finishes the activity.
	 */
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

	/**
	 * At 8:30 with hours 7 to 9 the tip is index 1; the hours are stored as start:end, and a
	 * second start reads them back and skips the question.
	 */
	@Test
	public void enteredHoursAreStoredAndSettingsReopensTheDialog() throws IOException {
		atHour(8);
		sjt a = start();
		enterHours("7", "9");
		assertEquals("7:9", read("nhsj.txt"));
		assertEquals(TIPS[1], message(dialog()));
		assertFalse(a.isFinishing());

		shadowOf(a).clickMenuItem(R.id.action_settings);
		assertEquals(TIME_TITLE, title(dialog()));

		start();
		assertEquals(TIPS[1], message(dialog()));
	}

	@Test
	public void badHoursCloseTheActivity() {
		sjt a = start();
		enterHours("17", "8");
		assertEquals("时间格式有问题(O_O)？", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertFalse(new File(root, "nhsj.txt").exists());

		a = start();
		enterHours("8", "");
		assertTrue(a.isFinishing());
	}

	@Test
	public void hourPicksThePeriod() throws IOException {
		write("nhsj.txt", "8:17");
		int[] hours = {7, 8, 12, 17, 18};
		int[] periods = {0, 1, 1, 2, 2};
		for (int i = 0; i < hours.length; i++) {
			atHour(hours[i]);
			for (int p = 0; p < 3; p++) {
				write("Pictures/" + today + "+" + p + ".txt", "记录" + p);
			}
			sjt a = start();
			assertEquals("hour " + hours[i], TIPS[periods[i]], message(dialog()));
			assertEquals("hour " + hours[i], "记录" + periods[i], ((EditText) a.findViewById(R.id.nrsjt)).getText().toString());
		}
	}

	@Test
	public void savedNoteReadsBackExactly() throws IOException {
		write("nhsj.txt", "8:17");
		sjt a = start();
		((EditText) a.findViewById(R.id.nrsjt)).setText("记");
		click(a.findViewById(R.id.bc));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("记", read("Pictures/" + today + "+1.txt"));

		a = start();
		assertEquals("记", ((EditText) a.findViewById(R.id.nrsjt)).getText().toString());
	}

	@Test
	public void goalsAreAddedBeforeTheStartHour() throws Exception {
		write("nhsj.txt", "8:17");
		atHour(7);
		sjt a = start();
		addGoal(a, "");
		assertEquals("目标不能为空", ShadowToast.getTextOfLatestToast());

		String[] goals = {"读书", "跑步", "早睡"};
		int[] boxes = {R.id.mb0, R.id.mb1, R.id.mb2};
		for (int i = 0; i < 3; i++) {
			addGoal(a, goals[i]);
			CheckBox box = a.findViewById(boxes[i]);
			assertTrue(box.isShown());
			assertEquals(goals[i], box.getText().toString());
			assertEquals(i + 1, new JSONObject(read("Music/" + today + "目标.txt")).getInt("mbsl"));
		}
		assertEquals("目标1:读书～未完成\n目标2:跑步~未完成\n目标3:早睡~未完成", read("Pictures/" + today + "+4.txt"));

		click(a.findViewById(R.id.tjmbtp));
		assertEquals("不能再添加了", ShadowToast.getTextOfLatestToast());

		CheckBox second = a.findViewById(R.id.mb1);
		second.setChecked(true);
		assertEquals("只能在下班(放学)后确认完成今天的目标哦", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isChecked());
	}

	@Test
	public void goalsAreCompletedAfterTheEndHour() throws Exception {
		write("nhsj.txt", "8:17");
		atHour(18);
		write("Music/" + today + "目标.txt",
				"{\"mb0\":\"读书\",\"mb_0\":false,\"mb1\":\"跑步\",\"mb_1\":false,\"mb2\":\"早睡\",\"mb_2\":false,\"mbsl\":3}");
		sjt a = start();
		CheckBox first = a.findViewById(R.id.mb0);
		CheckBox second = a.findViewById(R.id.mb1);
		assertEquals("读书", first.getText().toString());
		assertTrue(a.findViewById(R.id.mb2).isShown());

		second.setChecked(true);
		assertEquals("目标完成√", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isShown());
		assertEquals("目标1:读书~未完成\n目标2:跑步~完成\n目标3:早睡~未完成", read("Pictures/" + today + "+4.txt"));

		// Each completion is kept in the goal file, so a restart brings the goals back as they were.
		a = start();
		assertTrue(((CheckBox) a.findViewById(R.id.mb1)).isChecked());
		((CheckBox) a.findViewById(R.id.mb0)).setChecked(true);
		assertEquals("目标1:读书~完成\n目标2:跑步~完成\n目标3:早睡~未完成", read("Pictures/" + today + "+4.txt"));

		// Only the first two goals were marked done, so the third comes back visible and
		// unchecked.
		a = start();
		CheckBox third = a.findViewById(R.id.mb2);
		assertTrue(third.isShown());
		assertFalse(third.isChecked());
		third.setChecked(true);
		assertEquals("目标1:读书~完成\n目标2:跑步~完成\n目标3:早睡~完成", read("Pictures/" + today + "+4.txt"));
		a = start();
		assertTrue(((CheckBox) a.findViewById(R.id.mb2)).isChecked());
	}

	@Test
	public void reviewShowsTheChosenDate() throws IOException {
		write("nhsj.txt", "8:17");
		write("Pictures/2024-03-05+0.txt", "早");
		write("Pictures/2024-03-05+1.txt", "中");
		write("Pictures/2024-03-05+2.txt", "晚");
		write("Pictures/2024-03-05+4.txt", "目标1:读书~完成");
		sjt a = start();
		review(a, 5);
		assertEquals("查询结果", title(dialog()));
		assertEquals("  早上:\n早\n  中午:\n中\n  晚上:\n晚\n目标1:读书~完成\n", message(dialog()));

		review(a, 6);
		assertEquals("  早上无记录。\n  中午无记录。\n  下午无记录。\n  目标信息无记录。\n", message(dialog()));
	}

	@Test
	public void upAndBackCloseTheActivity() {
		sjt a = start();
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());

		a = start();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
