/*
 * Walks the main screen end to end on a prepared device: a 5 MB APK in Download as junk, one
 * service-importance process, 1000 MB free of 4000 MB memory, and small file systems. The test
 * waits for the scan, checks the score and the junk, storage and memory figures, then cleans and
 * rates through the dialog. It then takes the result page's force-boost card, opens each of the
 * first three rows, and lets the junk screen finish its own scan. Finally it comes back to find
 * and clean a newly added APK. The helpers flatten the visible text and poll the looper until a
 * view is enabled or visible.
 */
package com.ixvatra.security.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alterel.acc.ui.AppStandbyActivity;
import com.alterel.common.Commons;
import com.alterel.configmanager.UIConfigManager;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.ui.resultpage.RPConfig;
import com.alterel.ui.resultpage.item.BottomItem;
import com.ixvatra.security.main.engine.MainActEngineManager;
import com.nineoldandroids.animation.ValueAnimator;
import com.speed.booster.cn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {
    /**
     * Package and process name of the single fake running process.
     */
    private static final String JUNKY = "com.example.junky";
    private File mJunk;

    @Before
    public void setUp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        mJunk = new File(Environment.getExternalStorageDirectory(), "Download/old.apk");
        mJunk.getParentFile().mkdirs();
        RandomAccessFile f = new RandomAccessFile(mJunk, "rw");
        // setLength makes a 5 MB file without writing data, enough for the scan to count it as
        // junk.
        f.setLength(5L * 1024 * 1024);
        f.close();

        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(JUNKY, 4321, new String[] {JUNKY});
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        // The shadow's process list becomes just this one process.
        shadowOf(am).setProcesses(Collections.singletonList(proc));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = 4000L * 1024 * 1024;
        mi.availMem = 1000L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(mi);

        // 1000 blocks with 300 free, on both data and external storage.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 300);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 300);
    }

    @After
    public void tearDown() {
        // Robolectric drops the queued animation frame at the end of a test: the screen's animations still running would stall the next test's.
        ValueAnimator.clearAllAnimations();
    }

    /**
     * Depth-first walk that joins the text of every visible TextView, each followed by "|"; a
     * hidden view drops its whole subtree. The result is searched for figures and also serves as
     * the message when an assertion fails.
     */
    private static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Idles and checks up to 500 times, 20 ms apart (about 10 s): true waits for enabled, false
     * waits for visible. It returns quietly on timeout, so the caller's assertion reports the
     * failure.
     */
    private static void waitFor(View v, boolean enabledOrVisible) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (enabledOrVisible ? v.isEnabled() : v.getVisibility() == View.VISIBLE) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void launcherScansCleansAndOpensRows() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        List<ResolveInfo> launcher = ctx.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName()), 0);
        // The manifest's first launcher activity must be NewMainActivity.
        assertEquals(NewMainActivity.class.getName(), launcher.get(0).activityInfo.name);

        // A device whose id falls in the share that the force-boost card is offered to.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1c0e2a9b7f4031");
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        View clean = a.findViewById(R.id.main_clean_btn);
        // The clean button is expected to become enabled once the scan ends.
        waitFor(clean, true);
        assertTrue("scan ended", clean.isEnabled());

        MainActEngineManager engine = MainActEngineManager.getInstance();
        long junk = engine.getCurrentScanSize();
        String screen = text(a.getWindow().getDecorView());
        int score = Integer.parseInt(((TextView) a.findViewById(R.id.main_score)).getText().toString());
        // The score shown must be between 10 and 99.
        assertTrue(screen, score >= 10 && score < 100);
        // The scanned size, formatted by formatSize2, must appear word for word on screen.
        assertTrue(screen, junk > 0 && screen.contains(Commons.formatSize2(junk)));
        // The screen shows storage used as 100 minus getSpaceStatusPercentage.
        assertTrue(screen, screen.contains((100 - engine.getSpaceStatusPercentage()) + "% used"));
        // The memory share must match what ProcessInfoHelper computes from the memory figures set
        // up.
        assertTrue(screen, screen.contains("Memory used " + ProcessInfoHelper.getUsedMemoryPercentage() + "%"));

        clean.performClick();
        // Waits for the result layer to become visible, meaning the clean has ended.
        waitFor(a.findViewById(R.id.main_result_layer), false);
        screen = text(a.getWindow().getDecorView());
        assertTrue(screen, screen.contains(Commons.formatSize2(engine.getCurrentCleanedSize()) + " cleaned"));
        // The 5 MB APK must have been deleted by the clean.
        assertFalse(mJunk.exists());
        // The rating dialog follows the result; its star stores that the user rated and opens the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_star).performClick();
        assertTrue(UIConfigManager.getInstanse(ctx).getIsRatedUs());
        // The store is opened with an Intent whose data scheme is "market".
        assertEquals("market", shadowOf(a).getNextStartedActivity().getData().getScheme());

        // The main result page follows with its cards; the force-boost card opens App Standby as the main result's entry.
        View page = null;
        // Advances the main looper 100 ms at a time, up to 200 times, until the result view
        // exists.
        for (int i = 0; i < 200 && (page = a.findViewById(R.id.result_view)) == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list);
        ExpandableListAdapter cards = list.getExpandableListAdapter();
        // The cards can arrive after the page appears, so this allows up to 100 more steps of 100
        // ms until the adapter has a group.
        for (int i = 0; i < 100 && cards.getGroupCount() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // The first child of the first group must be the force-boost card.
        assertEquals(RPConfig.MAIN_POSID_FORCE_BOOST, ((BottomItem) cards.getChild(0, 0)).posid);
        // A null convertView makes the adapter build a fresh view for the card, whose click starts
        // App Standby.
        cards.getChildView(0, 0, false, null, list).performClick();
        Intent standby = shadowOf(a).getNextStartedActivity();
        assertEquals(AppStandbyActivity.class.getName(), standby.getComponent().getClassName());
        assertEquals(AppStandbyActivity.FROM_MAIN_RESULT_VIEW, standby.getIntExtra("extras_from", -1));
        page.findViewById(R.id.data_clean_click_button).performClick();
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.main_rows);
        // Rows 0 to 2 should open the junk screen, the boost screen and the junk screen again,
        // matched by class-name suffix.
        String[] screens = {"JunkManagerActivity", "BoostMainActivity", "JunkManagerActivity"};
        Intent junkScreen = null;
        for (int i = 0; i < screens.length; i++) {
            rows.getChildAt(i).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertTrue(next.toString(), next.getComponent().getClassName().endsWith(screens[i]));
            // Keeps the first junk intent, so the junk screen is built with the extras that the
            // main screen gave it.
            junkScreen = i == 0 ? next : junkScreen;
        }
        // The junk screen's own scan ends too, after the main screen's.
        View done = Robolectric.buildActivity(JunkManagerActivity.class, junkScreen).setup().get().findViewById(R.id.junk_clean_button);
        // The junk screen's clean button only becomes enabled once that screen's own scan ends.
        waitFor(done, true);
        assertTrue(done.isEnabled());

        // A second visit finds the APK put on storage since, and cleans it.
        File fresh = new File(mJunk.getParentFile(), "new.apk");
        // 1 MB, put on storage after the first clean, so only a new scan can find it.
        new RandomAccessFile(fresh, "rw").setLength(1024 * 1024);
        NewMainActivity again = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitFor(again.findViewById(R.id.main_clean_btn), true);
        // The second scan must count at least that 1 MB.
        assertTrue(engine.getCurrentScanSize() >= 1024 * 1024);
        again.findViewById(R.id.main_clean_btn).performClick();
        waitFor(again.findViewById(R.id.main_result_layer), false);
        assertFalse(fresh.exists());
    }
}
