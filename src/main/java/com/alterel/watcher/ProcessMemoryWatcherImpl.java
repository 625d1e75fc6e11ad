/*
 * Samples running app processes on a background HandlerThread, groups them by package, and keeps
 * one ProcessInfoGeneric record per package with its oom_adj, PSS and service state, which
 * getKillSuggest later ranks to pick processes to free memory. start() creates the looper thread
 * and posts a single scan, and the handler follows each scan with a scan-end callback to every
 * registered listener. Listener changes are posted to the same handler, so mListeners is only
 * touched on that thread. The scan and the kill-suggestion pass both run under mProcessLock, so a
 * suggestion never reads mProcessInfo while a scan is rewriting it.
 */
package com.alterel.watcher;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import android.util.ArrayMap;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessOOMInfo;
import com.alterel.func.process.ProcessUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ProcessMemoryWatcherImpl extends IProcessMemoryWatcher.Stub {
	// list of notify client
	private List<IProcessMemoryEventListener> mListeners = new ArrayList<IProcessMemoryEventListener>();

	// Handler & Looper of message handling
	private Looper mServiceLooper;
	/**
	 * Null before start() and after stop(); the binder methods copy it into a local first, so a
	 * concurrent stop() cannot null it between their check and the send.
	 */
	private Handler mServiceHandler;

	/**
	 * Codes dispatched by MemoryWatcherServiceHandler.handleMessage, each mapped to one private
	 * method that runs on the looper thread.
	 */
	private static final int MSG_SCAN_PROCESSES = 0;
	private static final int MSG_ADD_LISTENER = 1;
	private static final int MSG_DEL_LISTENER = 2;
	private static final int MSG_NOTIFY = 3;
	private static final int MSG_SCAN_END = 4;

	// Cached memory info
	private ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();

	/**
	 * Held for the whole scan on the looper thread and for the whole kill-suggestion pass on the
	 * binder thread.
	 */
	private Object mProcessLock = new Object();

	// oom_adj levels
	private static final int TOP_OOM_ADJ = 0;
	private static final int VISIBLE_OOM_ADJ = 1;
	/**
	 * Processes scored at this level or higher count their PSS as recyclable during a scan.
	 */
	private static final int SERVICE_OOM_ADJ = 5;
	private static final int PREVIOUS_OOM_ADJ = 7;
	/**
	 * Base for scores derived from the LRU position, and the lowest score the second kill pass
	 * accepts.
	 */
	private static final int CACHED_MIN_OOM_ADJ = 9;
	private static final int SAMPLE_MIN_OOM_ADJ = TOP_OOM_ADJ;

	/**
	 * 进程PSS最大值
	 */
	public final static long PSS_MAX = 100L * 1024;

	// [package -> has service]
	@SuppressLint("NewApi")
    private Map<String, Boolean> mPackageHasService = new ArrayMap<String, Boolean>();

	// [package -> ProcessInfo]
	@SuppressLint("NewApi")
    private Map<String, ProcessInfoGeneric> mProcessInfo = new ArrayMap<String, ProcessInfoGeneric>();

	// Context & Services
	private Context mContext;
	private ActivityManager mAM;
	private PackageManager mPM;
	private KeyguardManager mKM;

	// 物理内存总量
	private long mMemoryTotal = 0;
	/**
	 * 游戏内存汇报时间戳
	 */
	@SuppressLint("NewApi")
    private Map<String, Long> mGameMemoryReportTs;

	// 取样次数
	public final static int SAMPLE = 3;

	/**
	 * 排除检测
	 */
	@SuppressLint("NewApi")
    private Map<String, Boolean> mLeakCheckIgnoreList = new ArrayMap<String, Boolean>();

	/**
	 * constructor
	 */
	public ProcessMemoryWatcherImpl() {
		mGameMemoryReportTs = new ArrayMap<String, Long>();

		// The system services are fetched once here from the application singleton and reused by
		// every scan and suggestion.
		mContext = MoSecurityApplication.getInstance();

		// Get Services
		mAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		mPM = mContext.getPackageManager();
		mKM = (KeyguardManager) mContext
				.getSystemService(Context.KEYGUARD_SERVICE);

		// Get physical memory total
		mMemoryTotal = ProcessInfoHelper.getTotalMemoryByte();

		// 初始化内存泄露排除列表
		mLeakCheckIgnoreList.put("android.process.acore", true);
		mLeakCheckIgnoreList.put("android.process.media", true);
		// Browsers
		mLeakCheckIgnoreList.put("com.android.browser", true);
		// Browser packages go into the same exclusion map, keyed by package name with the value
		// true.
		mLeakCheckIgnoreList.put("com.android.chrome", true);// Chrome 浏览器
		mLeakCheckIgnoreList.put("com.opera.browser", true);// OperaMini 浏览器
		mLeakCheckIgnoreList.put("org.mozilla.firefox", true);// 火狐浏览器
		mLeakCheckIgnoreList.put("org.mozilla.firefox_beta", true);// 火狐浏览器测试版
		mLeakCheckIgnoreList.put("com.sec.android.app.sbrowser", true);// 三星浏览器
		mLeakCheckIgnoreList.put("com.UCMobile", true);// UC浏览器
		mLeakCheckIgnoreList.put("com.baidu.browser.apps", true);// 百度浏览器
		mLeakCheckIgnoreList.put("com.tencent.mtt", true);// QQ浏览器
		mLeakCheckIgnoreList.put("com.drarivik.browser", true);// 金山浏览器
	}

	// ///////////////////////////////////////////// Listener operations
	/**
	 * 添加监听客户端
	 * 
	 * @param listener
	 */
	private void addListener(IProcessMemoryEventListener listener) {
		// The contains check keeps each listener in the list once, so registering twice still
		// yields one callback per event.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * 删除监听客户端
	 * 
	 * @param listener
	 */
	private void delListener(IProcessMemoryEventListener listener) {
		if (mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}

	/**
	 * 通知监听客户端
	 * 
	 * @param args
	 */
	private void notifyListeners(Object args) {
		// Only ProcessInfoAbnormalPss payloads are forwarded; any other object is ignored. A
		// RemoteException from one listener is swallowed so the rest are still called, and that
		// listener stays in the list.
		for (int i = 0; i < mListeners.size(); i++) {
			IProcessMemoryEventListener listener = mListeners.get(i);
			try {
				if (args instanceof ProcessInfoAbnormalPss) {
					listener.onProcessAbnormalPss((ProcessInfoAbnormalPss) args);

				}
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * 通知监听客户端扫描完毕
	 * 
	 */
	private void notifyListenersScanEnd() {
		// Same failure rule as notifyListeners: a failing listener is skipped but not removed.
		for (int i = 0; i < mListeners.size(); i++) {
			IProcessMemoryEventListener listener = mListeners.get(i);
			try {
				listener.onMemoryExceptionScanEnd();
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * 采集进程内存信息
	 */
	private void scanProcesses() {
		synchronized (mProcessLock) {
			scanProcessesLocked();
		}
	}

	/**
	 * Builds index maps from the running process list (pid to position, package to pids) and from
	 * the service list (pid to position), scores each pid, fetches PSS for the scored pids in one
	 * batch, then folds the results into one record per package. Caller must hold mProcessLock.
	 */
	@SuppressLint("NewApi")
    private void scanProcessesLocked() {
		List<RunningAppProcessInfo> aList = null;
		List<ActivityManager.RunningServiceInfo> sList = null;
		if (mAM == null)
			return;
		// Get running process list
		aList = ProcessUtils.getRunningAppProcesses();
		// An empty or missing process list ends the scan with earlier results, including
		// mMemoryInfo, left as they were.
		if (aList == null || aList.size() == 0)
			return;

		// Get running service list
		try {
			// Integer.MAX_VALUE asks for every running service; if the call throws, the whole scan
			// is abandoned.
			sList = mAM.getRunningServices(Integer.MAX_VALUE);
		} catch (Exception ex) {
			return;
		}

		List<Integer> allPids = new ArrayList<Integer>();

		Map<Integer, Integer> pidAListIndex = new ArrayMap<Integer, Integer>();
		Map<String, List<Integer>> pkgPid = new ArrayMap<String, List<Integer>>();

		// Analysis
		if (aList != null) {
			for (int i = 0; i < aList.size(); i++) {
				RunningAppProcessInfo info = aList.get(i);
				if (info == null)
					continue;

				// Get score
				if (info.pid > 0) {
					// Get pids
					if (allPids.indexOf(info.pid) < 0) {
						// Each pid enters allPids once; if a pid is listed twice, pidAListIndex
						// keeps its last position.
						allPids.add(info.pid);
					}
					try {
						// Look for index in array list
						pidAListIndex.put(info.pid, Integer.valueOf(i));
					} catch (ClassCastException ex) {
					}
				}
				if (info.pkgList != null) {
					try {
						// Group by packages
						for (String pkg : info.pkgList) {
							// Empty names are skipped. A package whose processes all have pid <= 0
							// still gets an empty pid list, and that later marks it as gone.
							if (TextUtils.isEmpty(pkg)) {
								continue;
							}
							List<Integer> vals = pkgPid.get(pkg);
							if (vals == null) {
								vals = new ArrayList<Integer>();
								pkgPid.put(pkg, vals);
							}
							if (info.pid > 0) {
								if (vals.indexOf(info.pid) < 0) {
									vals.add(info.pid);
								}
							}
						}
					} catch (ClassCastException ex) {
					}
				}
			}
		}

		Map<Integer, Integer> pidSListIndex = new ArrayMap<Integer, Integer>();

		if (sList != null) {
			for (int i = 0; i < sList.size(); i++) {
				ActivityManager.RunningServiceInfo service = sList.get(i);
				// Services without a process are skipped; when several services share a pid, only
				// the last one's position is kept.
				if (service.pid > 0) {
					// Look for index in array list
					pidSListIndex.put(service.pid, i);
				}
			}
		}

		// Get OOM score & memory usage
		Map<Integer, Integer> pidOomAdj = new ArrayMap<Integer, Integer>();
		List<Integer> reducedPids = new ArrayList<Integer>();
		Map<Integer, Integer> pidMemInfoIndex = new ArrayMap<Integer, Integer>();
		int oomAdj = Integer.MAX_VALUE;
		for (int pid : allPids) {
			int index = -1;
			if (pidAListIndex.containsKey(pid)) {
				index = pidAListIndex.get(pid).intValue();
			}
			// Every pid found in the process list gets a score in pidOomAdj, but only scores from
			// 0 to Integer.MAX_VALUE - 1 qualify for PSS sampling.
			if (index >= 0 && aList.size() > index) {
				RunningAppProcessInfo info = aList.get(index);
				// A positive lru maps into the cached range as CACHED_MIN_OOM_ADJ + lru - 1, so
				// lru 1 gives 9 and lru 4 gives 12; otherwise the score comes from
				// ProcessOOMInfo.GetProcessOOM.
				if (info.lru > 0) {
					// By LRU
					oomAdj = CACHED_MIN_OOM_ADJ + info.lru - 1;
				} else {
					// By OOMAdjuster level
					oomAdj = ProcessOOMInfo.GetProcessOOM(pid);
				}
				// Save in map
				pidOomAdj.put(pid, Integer.valueOf(oomAdj));
				// Filter
				if (oomAdj < Integer.MAX_VALUE && oomAdj >= 0) {
					// Remap usage index
					pidMemInfoIndex.put(pid, Integer.valueOf(reducedPids.size()));
					// Add to list
					reducedPids.add(pid);
				}
			}
		}

		// mem usage
		Debug.MemoryInfo[] pMemInfo = null;
		// The order of reducedPids is the order of the pMemInfo array returned by
		// getProcessMemoryInfo, so a pid stored second in reducedPids reads pMemInfo[1] through
		// pidMemInfoIndex.
		if (reducedPids.size() > 0) {
			int[] pids = new int[reducedPids.size()];
			for (int i = 0; i < pids.length; i++) {
				pids[i] = reducedPids.get(i).intValue();
			}
			// Get memory used of process to trim
			pMemInfo = mAM.getProcessMemoryInfo(pids);
		}

		// Collects packages where no pid had a known score, including those with no pid at all.
		Set<String> gonePkgs = new TreeSet<String>();

		// 分析每个进程的OOM及PSS
		for (Map.Entry<String, List<Integer>> entry : pkgPid.entrySet()) {
			String key = entry.getKey();
			List<Integer> val = entry.getValue();
			// Get from process info cache
			ProcessInfoGeneric p = mProcessInfo.get(key);
			// Records persist across scans so the sample ring buffer in N, oomAdj and pss can
			// accumulate; per-scan fields are reset below.
			if (p == null) {
				p = new ProcessInfoGeneric();
				p.N = 0;
				p.name = key;
				p._hasService = false;
				p._isGame = false;
				mProcessInfo.put(key, p);
			}

			int minOomAdj = Integer.MAX_VALUE;
			long totalPss = 0;
			long recyclablePss = 0;
			int minPid = -1;

			// reset value
			p._minOomAdj = Integer.MAX_VALUE;
			// _hasService is not reset here, so once a package is seen with a service it keeps the
			// flag for as long as its record survives.
			p._nrRunningService = 0;
			p._hasRunningService = false;

			// Has processes running?
			if (val.size() > 0) {
				// Save pids in generic list
				if (p._pids == null || p._pids.length < val.size()) {
					// Arrays are reallocated only when too small, so they may be longer than the
					// current pid count; only the first val.size() slots belong to this scan.
					p._pids = new int[val.size()];
				}
				int _p_idx = 0;
				for (Integer pid : val) {
					p._pids[_p_idx++] = pid.intValue();
				}

				int oomadj = Integer.MAX_VALUE;
				// Get final data
				if (p._oomAdjs == null || p._oomAdjs.length < val.size()) {
					p._oomAdjs = new int[val.size()];
				}
				if (p._psses == null || p._psses.length < val.size()) {
					p._psses = new long[val.size()];
				}
				for (int j = 0; j < val.size(); j++) {
					// A pid without a score counts as Integer.MAX_VALUE, so it never becomes
					// minPid and adds nothing to recyclable PSS.
					oomadj = Integer.MAX_VALUE;
					int pid = p._pids[j];
					if (pidOomAdj.containsKey(pid)) {
						oomadj = pidOomAdj.get(pid).intValue();
					}

					p._oomAdjs[j] = oomadj;
					if (oomadj < minOomAdj) {
						minOomAdj = oomadj;
						minPid = pid;
					}

					// Get memory usage
					int index = -1;
					if (pidMemInfoIndex.containsKey(pid)) {
						index = pidMemInfoIndex.get(pid).intValue();
					}
					// getTotalPss reports kilobytes; a pid that was not sampled counts as 0.
					if (index >= 0 && pMemInfo != null && pMemInfo.length > 0) {
						Debug.MemoryInfo mi = pMemInfo[index];
						if (mi != null) {
							p._psses[j] = mi.getTotalPss();
						}
					} else {
						p._psses[j] = 0;
					}

					// Recyclable PSS
					if (oomadj >= SERVICE_OOM_ADJ && oomadj < Integer.MAX_VALUE) {
						// With pids scored 0 and 9 using 40000 and 20000 KB, totalPss is 60000
						// while recyclablePss is only 20000.
						recyclablePss += p._psses[j];
					}
					// Total PSS
					totalPss += p._psses[j];

					// reset refs
					index = -1;

					// get running service info from running app process list
					if (pidAListIndex.containsKey(pid)) {
						index = pidAListIndex.get(pid).intValue();
					}
					if (index >= 0 && aList.size() > index) {
						RunningAppProcessInfo appInfo = aList.get(index);
						// 2: service in use
						if (appInfo.importanceReasonCode == 2) {
							p._hasService = true;
							p._hasRunningService = true;
						}
					}

					// service procsses
					index = -1;
					if (pidSListIndex.containsKey(pid)) {
						index = pidSListIndex.get(pid).intValue();
					}
					// Any pid in the service list marks the package as having a service, but only
					// started or restarting services count as running; pidSListIndex holds one
					// position per pid, so each pid adds at most one.
					if (index >= 0) {
						// has service
						p._hasService = true;

						if (index < sList.size()) {
							ActivityManager.RunningServiceInfo serviceInfo = sList.get(index);
							if (serviceInfo.started || serviceInfo.restarting != 0) {
								// started service
								p._hasRunningService = true;
								p._nrRunningService++;
							}
						}
					}

					// Not evaluated
					if (p._hasService && !mPackageHasService.containsKey(p.name)) {
						// Caching the positive result lets later scans skip the PackageManager
						// lookup for this package.
						mPackageHasService.put(p.name, true);
					}
				} // for( add oom_adj to result container)
			} // if(has pids)

			// Here _hasService falls back to whether the package declares any service; the lookup
			// is cached, and a NameNotFoundException leaves the package unevaluated so the next
			// scan tries again.
			if (!p._hasService) {
				// This package not been evaluated
				if (!mPackageHasService.containsKey(p.name)) {
					PackageInfo pi;
					try {
						pi = mPM.getPackageInfo(p.name,
								PackageManager.GET_SERVICES);
						if (pi != null) {
							mPackageHasService.put(
									p.name,
									pi.services == null ? false
											: (pi.services.length > 0));
						}
					} catch (PackageManager.NameNotFoundException e) {
					}
				}

				// Try to evaluate normally
				Boolean bResult = mPackageHasService.get(p.name);
				if (bResult == null) {
					// Not evaluated
					p._hasService = false;
				} else {
					p._hasService = bResult.booleanValue();
				}
			}

			// Ring buffer of samples
			int ns = p.N % p.oomAdj.length;
			// The slot is N modulo the buffer length, so with a length of 3 the fourth scan (N =
			// 3) overwrites slot 0.
			p.oomAdj[ns] = minOomAdj;
			p.pss[ns] = totalPss;
			p.N++;
			p._minOomAdj = minOomAdj;
			p._totalPss = totalPss;
			p._recyclablePss = recyclablePss;
			if (minPid < 0) {
				gonePkgs.add(key);
			}
		}

		// Remove gone processes
		if (gonePkgs.size() > 0) {
			// A removed package loses its sample history; if it shows up again it starts over with
			// N at 0.
			for (String pkg : gonePkgs) {
				if (mProcessInfo.containsKey(pkg)) {
					mProcessInfo.remove(pkg);
				}
			}
		}

		// update
		mAM.getMemoryInfo(mMemoryInfo);

	}

	/**
	 * 哨兵点开始
	 */
	@Override
	public void start() throws RemoteException {
		// A second start() while running does nothing. The scan message is posted only here, so
		// each start yields one scan followed by one scan-end callback.
		if (mServiceLooper == null) {
			HandlerThread thread = new MyHandlerThread("ProcessMemoryWatcher");
			thread.start();

			mServiceLooper = thread.getLooper();

			mServiceHandler = new MemoryWatcherServiceHandler(mServiceLooper, this);
			mServiceHandler.sendEmptyMessage(MSG_SCAN_PROCESSES);
		}
	}

	/**
	 * 哨兵点关闭
	 */
	@Override
	public void stop() throws RemoteException {
		// Quitting the looper drops pending messages and ends the thread; mListeners is kept, so a
		// later start() reuses the same listeners.
		if (mServiceLooper != null) {
			mServiceLooper.quit();

			mServiceLooper = null;
			mServiceHandler = null;
		}
	}

	/**
	 * 注册监听
	 */
	@Override
	public void registerEventListener(IProcessMemoryEventListener listener)
			throws RemoteException {
		// Before start() or after stop() the handler is null and the registration is silently
		// dropped.
		Handler handler = mServiceHandler;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_ADD_LISTENER;
			msg.obj = listener;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 删除监听
	 */
	@Override
	public void removeEventListener(IProcessMemoryEventListener listener)
			throws RemoteException {
		Handler handler = mServiceHandler;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_DEL_LISTENER;
			msg.obj = listener;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs every listener change, scan and notification on the looper thread, one message at a
	 * time.
	 */
	private static class MemoryWatcherServiceHandler extends Handler {
		private ProcessMemoryWatcherImpl mMM;

		public MemoryWatcherServiceHandler(Looper looper,
				ProcessMemoryWatcherImpl mm) {
			super(looper);
			mMM = mm;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADD_LISTENER:
				if (msg.obj instanceof IProcessMemoryEventListener) {
					mMM.addListener(((IProcessMemoryEventListener) msg.obj));
				}
				break;
			case MSG_DEL_LISTENER:
				if (msg.obj instanceof IProcessMemoryEventListener) {
					mMM.delListener(((IProcessMemoryEventListener) msg.obj));
				}
				break;
			case MSG_SCAN_PROCESSES:
				mMM.scanProcesses();
				// The scan-end message is queued behind any messages already waiting, so pending
				// listener changes are applied before the callback fires.
				this.sendEmptyMessage(MSG_SCAN_END);
				break;
			case MSG_NOTIFY:
				mMM.notifyListeners(msg.obj);
				break;
			case MSG_SCAN_END:
				mMM.notifyListenersScanEnd();
				break;
			}
		}
	}

	private static class MyHandlerThread extends HandlerThread {

		/**
		 * A priority of 10 equals android.os.Process.THREAD_PRIORITY_BACKGROUND.
		 */
		public MyHandlerThread(String name) {
			// background thread priority
			super(name, 10);
		}

		public MyHandlerThread(String name, int priority) {
			super(name, priority);
		}

	}

	/**
	 * !! not thread safe, use getKillSuggest instead
	 * 
	 * @param pkg
	 * @param size
	 * @return
	 */
	private List<ProcessInfoGeneric> getKillSuggestLocked(String pkg, int size) {
		// Works on a copy of the current package records. The need is the available memory in KB
		// (availMem / 1024) minus the reserved size and the requested size. Returns null if that
		// stays positive for a positive request; otherwise returns the packages chosen to free it.
		List<ProcessInfoGeneric> processes = new ArrayList<ProcessInfoGeneric>();
		processes.addAll(mProcessInfo.values());

		// Step.1
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		mAM.getMemoryInfo(memInfo);
		int avail = (int) (memInfo.availMem / 1024) - ProcessUtils.getReservedMemorySize();
		// Decrease by required
		if (size > 0) {
			avail -= size;
		}
		// With 50000 KB left after the reserve and size 80000, avail becomes -30000 and packages
		// are picked until their recyclable PSS covers 30000. A size of 0 or less always takes
		// this branch and collects every candidate in the first pass without stopping early.
		if (avail <= 0 || size <= 0) {
			List<ProcessInfoGeneric> killList = new ArrayList<ProcessInfoGeneric>();
			// Sort by OOM asc, PSS asc
			Collections.sort(processes, new Comparator<ProcessInfoGeneric>() {
				@Override
				public int compare(ProcessInfoGeneric left,
						ProcessInfoGeneric right) {
					int lOomAdj = left._minOomAdj;
					int rOomAdj = right._minOomAdj;
					if (lOomAdj > rOomAdj) {
						return 1;
					} else if (lOomAdj < rOomAdj) {
						return -1;
					} else {
						long lpss = left._totalPss;
						long rpss = right._totalPss;
						if (lpss > rpss) {
							return 1;
						} else if (lpss < rpss) {
							return -1;
						}
						return 0;
					}
				}
			});

			// Step.2
			// First pass: processes without running services
			for (int i = processes.size() - 1; i >= 0; i--) {
				// Walks from the tail of the sort, so the highest score and then the largest PSS
				// come first. Each package visited without a running service leaves the candidate
				// list, whether or not it had recyclable PSS.
				ProcessInfoGeneric p = processes.get(i);

				// Keep running service
				if (p._hasRunningService) {
					continue;
				}

				if (p._recyclablePss > 0) {
					if (size > 0) {
						avail += (int) p._recyclablePss;
					}
					killList.add(p);
				}
				processes.remove(i);
				if (size > 0) {
					if (avail >= 0) {
						break;
					}
				}
			}

			// Step.3
			if ((avail < 0 || size <= 0) && size > 0) {
				// If still required
				// Sort by recyclable PSS per running service asc, OOM asc
				Collections.sort(processes, new Comparator<ProcessInfoGeneric>() {
					// Ranks packages by recyclable PSS per running service plus one: 30000 KB with
					// 2 services scores 10000, while 12000 KB with none scores 12000 and is
					// visited first from the tail.
					@Override
					public int compare(ProcessInfoGeneric left,
							ProcessInfoGeneric right) {
						float l = (float) left._recyclablePss
								/ (float) (left._nrRunningService + 1);
						float r = (float) right._recyclablePss
								/ (float) (right._nrRunningService + 1);
						if (l > r) {
							return 1;
						} else if (l < r) {
							return -1;
						} else {
							int lOomAdj = left._minOomAdj;
							int rOomAdj = right._minOomAdj;
							if (lOomAdj > rOomAdj) {
								return 1;
							} else if (lOomAdj < rOomAdj) {
								return -1;
							} else {

								return 0;
							}
						}
					}
				});
				// Second pass.. Clear by group
				for (int i = processes.size() - 1; i >= 0; i--) {
					ProcessInfoGeneric p = processes.get(i);
					// Only packages whose lowest score is cached (9 or more) are taken; others
					// stay in the list untouched.
					if (p._minOomAdj >= CACHED_MIN_OOM_ADJ) {
						if (p._recyclablePss > 0) {
							// Remove decrement
							avail += (int) p._recyclablePss;
							killList.add(p);
						}
						processes.remove(i);
						if (avail >= 0)
							break;
					}
				}
			}
			// The list may still fall short of the need once candidates run out, and it can be
			// empty.
			return killList;
		} else {
			// Null means the requested size fits in the available memory.
			return null;
		}
	}

	@Override
	public List<ProcessInfoGeneric> getKillSuggest(String pkg, int size)
			throws RemoteException {
		// Locking makes the snapshot and ranking wait for any running scan to finish.
		synchronized (mProcessLock) {
			return getKillSuggestLocked(pkg, size);
		}
	}
}
