/*
 * Round-trips an AbnormalCpuApp through a Parcel as a typed list. The copy must equal the original
 * and keep its fields, with isIOApp left false, and it must stop being equal once its envId
 * differs.
 */
package com.alterel.watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbnormalCpuAppTest {

    @Test
    public void crossesTheSocketParcelIntactAndIsOneAppPerEnvironment() {
        AbnormalCpuApp app = new AbnormalCpuApp();
        app.pkgName = "com.hot";
        app.cpuUsage = 35;
        app.envId = 31;
        app.firstAbnormalTime = 123L;
        app.isHighPriority = true;
        Parcel p = Parcel.obtain();
        p.writeTypedList(java.util.Collections.singletonList(app));
        // The parcel must be rewound to position 0 before reading, or the read would start after
        // the written data.
        p.setDataPosition(0);
        AbnormalCpuApp back = p.createTypedArrayList(AbnormalCpuApp.CREATOR).get(0);
        p.recycle();
        assertEquals(app, back);
        assertEquals(35, back.cpuUsage);
        assertEquals(123L, back.firstAbnormalTime);
        assertTrue(back.isHighPriority && !back.isIOApp);

        // Only envId changes here, so the inequality shows that equality depends on it.
        back.envId = 0;
        assertNotEquals(app, back);
    }
}
