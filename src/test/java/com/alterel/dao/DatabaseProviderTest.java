/*
 * Exercises the DAOs built by DaoFactory through the booster content provider: the process
 * whitelists, the label name and app info caches, low battery mode records, CPU optimisation
 * history, the frequent start and power cloud tables, and junk locks. Before each test, setUp
 * marks the process as the service process and creates the provider under its authority, so DAO
 * calls and WrapperDatabase URIs resolve to it. Each test writes rows and reads them back through
 * the same DAO.
 */
package com.alterel.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.alterel.autostarts.core.FreqStartDatabase;
import com.alterel.boost.powerengine.process.clond.ProcCloudCacheDB;

import com.alterel.func.cache.CpuOptionHistoryCache;
import com.alterel.func.cache.LabelNameModel;
import com.alterel.func.process.CpuOptHistoryModel;
import com.alterel.func.process.ProcessModel;
import com.alterel.model.JunkLockedModel;
import com.alterel.provider.DatebaseProvider;
import com.alterel.provider.DatebaseProvider_booster;
import com.alterel.watcher.AbnormalCpuApp;
import com.ixvatra.security.RuntimeCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {
	private Context ctx;

	@Before
	public void setUp() {
		// the process holding the providers is the service process
		RuntimeCheck.SetServiceProcess();
		// The string is the authority the provider is attached under, so URIs with that authority
		// reach this provider instance.
		Robolectric.buildContentProvider(DatebaseProvider_booster.class).create("com.alterel.provider.database_booster_cn");
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void whitelistsAddListAndRemoveThroughProvider() {
		ProcessModelBaseDAO[] daos = {DaoFactory.getCacheWhiteListDAO(ctx), DaoFactory.getRFWhiteListDAO(ctx),
				DaoFactory.getPowerSaveWhiteListDAO(ctx), DaoFactory.getJunkApkWhiteListDAO(ctx),
				DaoFactory.getTaskWhiteListDAO(ctx)};
		// Every whitelist DAO goes through the same add, list and delete cycle, which leaves each
		// table empty again.
		for (ProcessModelBaseDAO dao : daos) {
			ProcessModel m = new ProcessModel();
			m.setPkgName("com.example.keep");
			m.setTitle("Keep");
			m.setChecked(true);
			assertTrue(dao.addProcess(m));
			// A second add of the same package also returns true, yet the list below holds one
			// row, so a repeat add never duplicates an entry.
			assertTrue(dao.addProcess(m));
			List<ProcessModel> all = dao.getAllProcess();
			// The DAO's class name is the assertion message, so a failure names the table.
			assertEquals(dao.getClass().getSimpleName(), 1, all.size());
			assertEquals("com.example.keep", all.get(0).getPkgName());
			assertTrue(dao.deleteProcess("com.example.keep"));
			assertFalse(dao.queryExists("com.example.keep"));
		}
		ProcessModel m = new ProcessModel();
		m.setPkgName("com.example.task");
		m.setTitle("Task");
		m.setChecked(true);
		// The user whitelist mark is set on the model and read back below from the task whitelist.
		m.setIgnoreMark(TaskWhiteListMetaData.MarkHelper.MARK_USER_WHITELIST);
		// Only the RF and task whitelists are checked here for keeping the ticked flag.
		for (ProcessModelBaseDAO dao : new ProcessModelBaseDAO[] {DaoFactory.getRFWhiteListDAO(ctx), DaoFactory.getTaskWhiteListDAO(ctx)}) {
			dao.addProcess(m);
			assertTrue(dao.isChecked("com.example.task"));
			assertTrue(dao.getAllProcess().get(0).isChecked());
		}
		assertTrue(TaskWhiteListMetaData.MarkHelper.isUserWhiteList(DaoFactory.getTaskWhiteListDAO(ctx).getAllProcess().get(0).getIgnoreMark()));
		// the power whitelist is a table of its own
		assertTrue(DaoFactory.getPowerSaveWhiteListDAO(ctx).getAllProcess().isEmpty());
	}

	@Test
	public void cachesAndHistoriesReadBackWhatWasWritten() {
		LabelNameModel label = new LabelNameModel();
		label.msPkgName = "com.example.a";
		label.msLabelName = "Example";
		label.mLastUpdateTime = 5L;
		// A label name written through the DAO comes back from findAllData.
		assertTrue(DaoFactory.getLabelNameDao(ctx).addProcess(label));
		assertEquals("Example", DaoFactory.getLabelNameDao(ctx).findAllData().get(0).msLabelName);

		AppInfoCacheDaoImp info = DaoFactory.getAppInfoCacheDao(ctx);
		// recordInstall creates a row that queryItem finds, and recordUninstall removes it again.
		info.recordInstall("com.example.a", 7, true);
		assertNotNull(info.queryItem("com.example.a"));
		info.recordUninstall("com.example.a");
		assertNull(info.queryItem("com.example.a"));

		LowBatteryModeDao lbm = DaoFactory.getLowPowerModeDao(ctx);
		LowBatteryModeData d = new LowBatteryModeData();
		d.setPkgs("a,b");
		d.setOpTime(100);
		// insertDataSingle returns a row id, which is above 0 on success.
		assertTrue(lbm.insertDataSingle(d) > 0);
		assertEquals("a,b", lbm.getData(true, 0, 0).get(0).getPkgs());

		CpuOptHistoryModel opt = new CpuOptHistoryModel();
		AbnormalCpuApp app = new AbnormalCpuApp();
		app.pkgName = "com.example.hot";
		opt.setAbnormalCpuApp(app);
		CpuOptionHistoryCache cpu = CpuOptionHistoryCache.getInstance();
		assertTrue(cpu.insertCpuOpt(opt));
		// Unlike the whitelists, the same model inserted twice gives two rows, so the count for
		// the package is 2.
		assertTrue(cpu.insertCpuOpt(opt));
		assertEquals(2, cpu.getCpuOptCountByPkgName("com.example.hot"));
	}

	@Test
	public void aBatchOfLowBatteryModeItemsGetsRisingTimes() {
		List<LowBatteryModeData> batch = new ArrayList<LowBatteryModeData>();
		// Op times 100, 200 and 150 are inserted as one batch, in that order.
		for (long t : new long[] {100, 200, 150}) {
			LowBatteryModeData d = new LowBatteryModeData();
			d.setPkgs("p" + t);
			d.setOpTime(t);
			batch.add(d);
		}
		LowBatteryModeDao lbm = DaoFactory.getLowPowerModeDao(ctx);
		assertTrue(lbm.insertDataNonSingle(batch));
		List<LowBatteryModeData> stored = lbm.getData(true, 0, 0);
		// newest first: the third item follows the second
		assertEquals("p150", stored.get(0).getPkgs());
		// 150 is not later than the 200 before it, so it is stored as 201, one past the previous
		// item, and becomes the newest.
		assertEquals(201, stored.get(0).getOpTime());
	}

	@Test
	public void freqstartAndPowercloudDatabasesAreRouted() {
		// The FREQSTART URI routes the WrapperDatabase to the frequent start database.
		WrapperDatabase starts = new WrapperDatabase(ctx, Uri.parse(DatebaseProvider.FREQSTART_CONTENT_URI));
		ContentValues cv = new ContentValues();
		cv.put(FreqStartDatabase.PKG_NAME, "com.example.s");
		cv.put(FreqStartDatabase.START_TIME, System.currentTimeMillis());
		starts.insert(FreqStartDatabase.TABLE_NAME, null, cv);
		starts.insert(FreqStartDatabase.TABLE_NAME, null, cv);
		// The third start is dated three days back.
		cv.put(FreqStartDatabase.START_TIME, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		starts.insert(FreqStartDatabase.TABLE_NAME, null, cv);
		// One record with a count of 2 comes back: the two starts stamped now are counted and the
		// three-day-old one is not.
		List<FreqStartDatabase.FreqStartRecord> records = FreqStartDatabase.getInstance().queryFreqStartRecords(1);
		assertEquals(1, records.size());
		assertEquals(2, records.get(0).count);

		WrapperDatabase cloud = new WrapperDatabase(ctx, Uri.parse(DatebaseProvider.POWER_CLOUD_CACHE_CONTENT_URL));
		ContentValues c = new ContentValues();
		c.put("pkgname", "com.example.s");
		c.put("clean_strategy", 3);
		assertTrue(cloud.insert(ProcCloudCacheDB.TABLE_NAME, null, c) > 0);
		// delete returns the number of rows removed, here the one row just inserted.
		assertEquals(1, cloud.delete(ProcCloudCacheDB.TABLE_NAME, "pkgname=?", new String[] {"com.example.s"}));
	}

	@Test
	public void storedJunkLockOverridesTheDefaultCheck() {
		JunkLockedDaoImp lock = DaoFactory.getJunkLockedDao(ctx);
		// With nothing stored for id 13, checkLocked returns the opposite of its second argument.
		assertFalse(lock.checkLocked(13, true));
		assertTrue(lock.checkLocked(13, false));
		JunkLockedModel m = new JunkLockedModel(0);
		m.setId(13);
		m.setType(2);
		m.setStatus(1);
		// Once a model with status 1 is stored for id 13, the stored lock decides and the answer
		// is true.
		assertTrue(lock.add(m));
		assertTrue(lock.checkLocked(13, true));
		assertEquals(2, lock.getModel(13, null).getType());
		// The package name overload finds nothing stored for this package and returns false.
		assertFalse(lock.checkLocked("com.example.other", true));
	}
}
