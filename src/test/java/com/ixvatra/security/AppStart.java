package com.ixvatra.security;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

/**
 * The start under Robolectric (the app's host here): Robolectric creates the Application from the
 * manifest, then this opens the launcher screen, or the Activity named by -Dactivity, and prints
 * what the screen shows. Run: mvn -q test-compile exec:java [-Dactivity=full.class.Name]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MoSecurityApplication app = MoSecurityApplication.getInstance();
		System.out.println("Application: " + app.getClass().getName() + " in " + app.GetProcName());
		// The host's part: the data folder (held in the app's files folder here) and the external
		// storage folder have the sizes of the file system they lie on.
		File external = Environment.getExternalStorageDirectory();
		File[][] folders = {{Environment.getDataDirectory(), app.getFilesDir()}, {external, external}};
		for (File[] folder : folders) {
			ShadowStatFs.registerStats(folder[0], (int) (folder[1].getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
					(int) (folder[1].getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
					(int) (folder[1].getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		}
		String name = System.getProperty("activity", "");
		if (name.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
			if (found.isEmpty()) {
				System.out.println("No launcher activity in the manifest.");
				return;
			}
			name = found.get(0).activityInfo.name;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Screen: " + name + " \"" + activity.getTitle() + "\"");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				id = " #" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				id = " #" + view.getId();
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
