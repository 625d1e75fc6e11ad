/*
 * Drives JunkManagerActivity on Robolectric's external storage. Junk files are written, the
 * activity scans and lists them with sizes, the checked items are cleaned, the result page
 * appears, and back returns the deleted size. Before each test the engine results and scan flags
 * for types 1, 32, 64 and 128 are cleared and external storage is emptied. After each test,
 * waitForScans waits until none of those types is still scanning. waitFor polls a condition while
 * advancing the main looper, which is where the engine threads deliver their answers.
 */
package com.alterel.functionactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.ui.boost.BoostMainActivity;
import com.alterel.ui.resultpage.ResultPageData;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.lite.ItemGroup;
import com.alterel.ui.resultpage.lite.ResultExpandableListAdapter;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.speed.booster.cn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JunkManagerActivityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void clearEngineResultsAndStorage() {
		// The same four engine types are checked again in waitForScans after each test.
		for (int type : new int[] {1, 32, 64, 128}) {
			BoostDataManager.getInstance().clearResult(type);
			BoostDataManager.getInstance().setScan(type, false);
		}
		// false keeps the storage root and removes only what is inside it.
		delete(Environment.getExternalStorageDirectory(), false);
	}

	/** Engine state is process-wide: a scan a test left running must end before the next test. */
	@After
	public void waitForScans() throws InterruptedException {
		waitFor(() -> {
			for (int type : new int[] {1, 32, 64, 128}) {
				if (BoostDataManager.getInstance().isScanning(type)) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * Children are deleted first because File.delete does not remove a folder that still has
	 * content; self false keeps f itself.
	 */
	private static void delete(File f, boolean self) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c, true);
			}
		}
		if (self) {
			f.delete();
		}
	}

	private static File write(File f, int size) throws IOException {
		// Missing parent folders are created, and the file is filled with size zero bytes.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		return f;
	}

	private JunkManagerActivity start(byte from) {
		// from is the launch source passed into the intent; the notification test uses 1.
		Intent i = JunkManagerActivity.getLauncherIntent(ctx, true, from);
		return Robolectric.buildActivity(JunkManagerActivity.class, i).setup().get();
	}

	/** The engines run on their own threads and answer through the main looper. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 250 rounds of a 20 ms sleep plus 100 ms of main looper time, after which the final
		// assertion fails the test if the condition never held.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void scanListsJunkWithSizesAndCleanDeletesOnlyChecked() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// 3000 + 5000 = 8000 bytes, and 8000 / 1024 ≈ 7.81, hence the "7.81KB" scan total.
		File old = write(new File(root, "Download/old.apk"), 3000);
		File keep = write(new File(root, "keep.apk"), 5000);
		JunkManagerActivity act = start((byte) 0);
		ExpandableListView list = act.findViewById(R.id.junk_list);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);

		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals("7.81KB", text(act, R.id.junk_scan_size));
		for (int c = 0; c < 2; c++) {
			TextView desc = adapter.getChildView(0, c, false, null, list).findViewById(R.id.junk_child_desc);
			// The row showing keep.apk's path is clicked to untick it. That leaves only old.apk,
			// 3000 / 1024 ≈ 2.93 KB, on the clean button.
			if (desc.getText().toString().equals(keep.getPath())) {
				list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, c)), c);
			}
		}
		assertEquals(act.getString(R.string.junk_clean_btn, "2.93KB"), text(act, R.id.junk_clean_button));

		act.findViewById(R.id.junk_clean_button).performClick();
		// Cleaning runs in the background, and the result view appears once it is done.
		waitFor(() -> act.findViewById(R.id.result_view) != null);
		assertFalse(old.exists());
		assertTrue(keep.exists());
		assertEquals("2.93", text(act, R.id.clean_number));
		assertEquals("KB", text(act, R.id.clean_unit));
		// Only the 3000 bytes of old.apk are recorded as cleaned.
		assertEquals(3000, ResultPageData.getInstance().getMainResult().mCleanedJunkSize);

		act.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		// Back ends the activity with RESULT_OK and the deleted byte count in JUNK_DELETE_SIZE.
		assertEquals(3000, shadowOf(act).getResultIntent().getLongExtra(JunkManagerActivity.JUNK_DELETE_SIZE, -1));
	}

	@Test
	public void scanFindsAKnownAdFolder() throws Exception {
		// The listed entry is the folder holding the file, so its path is compared, and 2048 bytes
		// shows as "2KB".
		File ads = write(new File(Environment.getExternalStorageDirectory(), "mario/cache.bin"), 2048).getParentFile();
		JunkManagerActivity act = start((byte) 0);
		ExpandableListView list = act.findViewById(R.id.junk_list);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(ads.getPath(), ((TextView) adapter.getChildView(0, 0, false, null, list)
				.findViewById(R.id.junk_child_desc)).getText().toString());
		assertEquals("2KB", text(act, R.id.junk_scan_size));
	}

	@Test
	public void nothingCheckedCleansNothing() throws Exception {
		File apk = write(new File(Environment.getExternalStorageDirectory(), "only.apk"), 1000);
		JunkManagerActivity act = start((byte) 0);
		ExpandableListView list = act.findViewById(R.id.junk_list);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		// Clicking the only child unticks it, which leaves nothing to clean: the button is
		// disabled, and a click opens no result view and deletes nothing.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		assertFalse(act.findViewById(R.id.junk_clean_button).isEnabled());
		act.findViewById(R.id.junk_clean_button).performClick();
		assertNull(act.findViewById(R.id.result_view));
		assertTrue(apk.exists());
	}

	@Test
	public void startedFromTheNotificationCancelsIt() {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 4 is posted first, and starting with source 1 must cancel it.
		nm.notify(4, new Notification.Builder(ctx).setSmallIcon(android.R.drawable.ic_menu_delete).build());
		start((byte) 1);
		assertNull(shadowOf(nm).getNotification(4));
	}

	@Test
	public void resultCardsAreTheHelpersAndOpenTheirScreen() throws Exception {
		JunkManagerActivity act = start((byte) 0);
		// Storage is empty here, and the test only waits for the clean button to become enabled
		// before clicking it.
		waitFor(() -> act.findViewById(R.id.junk_clean_button).isEnabled());
		act.findViewById(R.id.junk_clean_button).performClick();
		assertNotNull(act.findViewById(R.id.result_view));
		// Three seconds of main looper time let the result page fill its list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		ExpandableListView list = act.findViewById(R.id.list);
		ResultExpandableListAdapter adapter = (ResultExpandableListAdapter) list.getExpandableListAdapter();
		List<Integer> shown = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				int posid = adapter.getChild(g, c).posid;
				if (posid % 1000 != 100) { // the adapter's own cloud card, when cloud data is there
					shown.add(posid);
				}
			}
		}
		List<Integer> picked = new ArrayList<>();
		for (ItemGroup group : new ResultHelper().forJunkResult(act)) {
			for (BottomItem item : group.getAll()) {
				picked.add(item.posid);
			}
		}
		// Both lists are sorted because only the set of cards is compared, not their order.
		shown.sort(null);
		picked.sort(null);
		assertEquals(picked, shown);

		int at = 0;
		// Looks for the card with posid 1305 in the first group, whose click must open
		// BoostMainActivity.
		while (adapter.getChild(0, at).posid != 1305) {
			at++;
		}
		adapter.getChildView(0, at, false, null, list).performClick();
		assertEquals(BoostMainActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
