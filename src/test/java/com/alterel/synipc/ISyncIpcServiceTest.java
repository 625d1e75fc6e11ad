/*
 * Wires an ISyncIpcService proxy to a hand-written stub through a plain Binder whose onTransact
 * forwards to the stub. Each proxy call writes its arguments to a parcel, the stub reads them and
 * writes the reply, and the proxy reads the result back. The assertions check plain values, null
 * returns and a parcelable argument across that round trip.
 */
package com.alterel.synipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.alterel.func.cache.LabelNameModel;
import com.alterel.func.process.IPhoneMemoryInfo;
import com.alterel.func.process.PhoneMemoryInfo;
import com.alterel.model.AppInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The proxy's calls cross parcels to the stub, as they do between the processes. */
@RunWith(RobolectricTestRunner.class)
public class ISyncIpcServiceTest {

	@Test
	public void callsCrossParcels() throws Exception {
		final ISyncIpcService.Stub service = new ISyncIpcService.Stub() {
			public void NotifyMemUsedStatus(int type) {}
			public void pmw_tryKill(String pkg, int min) {}
			public IPhoneMemoryInfo getProcMemoryInfo() { return new PhoneMemoryInfo(1, 4); }
			// Returns the sum of the two fields, so MemoryChangeParam(11, 12) comes back as 23
			// whichever field holds which value.
			public int setMemoryChange(MemoryChangeParam p) { return (int) p.getMemoryByte() + p.getType(); }
			public List<AppInfo> getAllOpenedAppInfo() { return null; }
			public AppInfo getOpenedAppInfo(String pkg) {
				if (pkg == null) {
					return null;
				}
				AppInfo info = new AppInfo();
				info.setPackageName(pkg);
				info.setLastOpenTime(7);
				return info;
			}
			public List<AppInfo> getLaunchedTopList(long after, int num) { return null; }
			public int getALLPackageLableNameCount() { return 0; }
			public List<LabelNameModel> getALLPackageLableName(int begin, int count) { return null; }
		};
		ISyncIpcService proxy = ISyncIpcService.Stub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return service.transact(code, data, reply, flags);
			}
		});
		// The stub builds its info from 1 and 4, and the proxy side is expected to read it as 75
		// percent used.
		assertEquals(75, proxy.getProcMemoryInfo().getUsedMemoryPercentage());
		assertEquals(23, proxy.setMemoryChange(new MemoryChangeParam(11, 12)));
		assertEquals("com.a", proxy.getOpenedAppInfo("com.a").getPackageName());
		assertEquals(7, proxy.getOpenedAppInfo("com.a").getLastOpenTime());
		// Checks that a null argument and a null result both cross: the stub returns null for a
		// null package.
		assertNull(proxy.getOpenedAppInfo(null));
		assertNull(proxy.getAllOpenedAppInfo());
	}
}
