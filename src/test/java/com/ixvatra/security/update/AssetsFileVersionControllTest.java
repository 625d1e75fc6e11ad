/*
 * Checks, under Robolectric, that the app's start has already installed both bundled appcpu2
 * databases: the asset version state reads true, and the update manager finds each one as a file
 * at version 1.0.0.1.
 */
package com.ixvatra.security.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AssetsFileVersionControllTest {

    @Test
    public void firstStartInstallsTheBundledDatabases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MoSecurityApplication.onCreate has installed what the assets' version.ini names.
        assertTrue(AssetsFileVersionControll.getInstance().getControllVersionState());
        UpdateManager mgr = UpdateManager.getInstance();
        for (String id : new String[] {"appcpu2_hf_cn.db", "appcpu2_hf_en.db"}) {
            // Each id is expected to sit under its own name directly in the app's files dir.
            assertEquals(new File(app.getFilesDir(), id).getPath(), mgr.getItemPath(id));
            assertTrue(new File(mgr.getItemPath(id)).isFile());
            assertEquals("1.0.0.1", mgr.getItemVersion(id));
        }
    }
}
