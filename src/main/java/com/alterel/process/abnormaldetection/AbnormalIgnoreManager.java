/*
 * Keeps ignore lists, per package, for frequent-start and CPU abnormal notifications, stored as
 * delimited strings in ServiceConfigManager. Entries expire three days after they were added or
 * refreshed. operation is the entry point. In the service process it works on a lazily created
 * singleton whose constructor loads both lists with pull. In other processes it forwards the
 * request over IPC to IAutostartService. add and remove change the in-memory map under its lock,
 * then push writes the whole map back.
 */
package com.alterel.process.abnormaldetection;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.synipc.IAutostartService;
import com.alterel.synipc.ServiceDefine;
import com.alterel.synipc.ServiceManager;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class AbnormalIgnoreManager {
	private final static String TAG = "AbnormalIgnoreManager";
	private final static boolean DEBUG = false;

	public static final byte OPT_ADD    = 1;
	public static final byte OPT_REMOVE = 2;
	public static final byte OPT_QUERY  = 3;

	public static final byte OPT_RESULT_SUCCESS = 1;
	public static final byte OPT_RESULT_FAILURE = 2;
	public static final byte OPT_RESULT_INVALID = 3;

	public static final byte IGNORETYPE_FREQSTART = 1;
	public static final byte IGNORETYPE_CPU       = 2;

	/**
	 * For OPT_QUERY, SUCCESS means ignored and not yet expired. A RemoteException gives
	 * OPT_RESULT_INVALID. The remote call takes the type before the opt.
	 */
	public static byte operation(byte opt, byte type, String pkg) {
		byte result;
		if(RuntimeCheck.IsServiceProcess()) {
			result = getInstance().opt(opt, type, pkg);
		}
		else {
			try {
				IAutostartService service = (IAutostartService)ServiceManager.getInstance().getService(ServiceDefine.AUTO_START_SERVICE);
				result = service.optAbnormalNotifyIgnoreList(type, opt, pkg);
			} catch (RemoteException e) {
				e.printStackTrace();
				result = OPT_RESULT_INVALID;
			}
		}
		return result;
	}


	
	private final ServiceConfigManager mServCfgMgr;
	private final Map<String, IgnoreData> mMapFreqstart;
	private final Map<String, IgnoreData> mMapCPU;

	private enum IgnoreType {
		FREQSTART, CPU
	}
		
	/**
	 * The holder class creates the instance the first time getInstance is called, and JVM class
	 * initialisation makes that creation thread-safe.
	 */
	private static final class InstanceHolder {
		static final AbnormalIgnoreManager sIns = new AbnormalIgnoreManager();
	}
	
	private static AbnormalIgnoreManager getInstance() {
		return InstanceHolder.sIns;
	}
	
	private AbnormalIgnoreManager() {
		// Building the singleton outside the service process throws, so every direct use must go
		// through operation's process check.
		if(!RuntimeCheck.IsServiceProcess()) {
			throw new RuntimeException("Running in wrong process!");
		}
		
		mMapFreqstart = new HashMap<String, IgnoreData>();
		mMapCPU = new HashMap<String, IgnoreData>();
		mServCfgMgr = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
		
		pull(IgnoreType.FREQSTART);
		pull(IgnoreType.CPU);
	}
	
	/**
	 * An unknown opt code gives INVALID. An unknown type byte maps to null through getType, so it
	 * gives FAILURE instead.
	 */
	private byte opt(byte opt, byte type, String pkg) {
		byte result = OPT_RESULT_SUCCESS;
		switch (opt) {
		case OPT_ADD:
			if(!add(type, pkg)) {
				result = OPT_RESULT_FAILURE;
			}
			break;
		case OPT_REMOVE:
			if(!remove(type, pkg)) {
				result = OPT_RESULT_FAILURE;
			}
			break;
		case OPT_QUERY:
			if(!isIgnored(type, pkg)) {
				result = OPT_RESULT_FAILURE;
			}
			break;
		default:
			result = OPT_RESULT_INVALID;
			break;
		}
		
		return result;
	}
	
	private boolean add(byte type, String pkg) {
		return TextUtils.isEmpty(pkg) ? false : add(getType(type), pkg);
	}
	
	private boolean remove(byte type, String pkg) {
		return TextUtils.isEmpty(pkg) ? false : remove(getType(type), pkg);
	}
	
	private boolean isIgnored(byte type, String pkg) {
		return TextUtils.isEmpty(pkg) ? false : isIgnored(getType(type), pkg);
	}
	
	/**
	 * Adding a package that is already present only refreshes its timestamp, which restarts the
	 * three-day window. The list is persisted after the lock is released.
	 */
	private boolean add(IgnoreType type, String pkg) {
		boolean result = false;
		if((type != null) && !TextUtils.isEmpty(pkg)) {
			Map<String, IgnoreData> map = getMap(type);
			if(map != null) {
				synchronized (map) {
					if(map.containsKey(pkg)) {
						IgnoreData data = map.get(pkg);
						data.timeMillis = System.currentTimeMillis();
					}
					else {
						map.put(pkg, new IgnoreData(type, pkg));
					}
				}
				push(type);
				result = true;
			}
		}
		return result;
	}
	
	private boolean remove(IgnoreType type, String pkg) {
		boolean result = false;
		if((type != null) && !TextUtils.isEmpty(pkg)) {
			Map<String, IgnoreData> map = getMap(type);
			if(map != null) {
				boolean removed = false;
				synchronized (map) {
					if(map.containsKey(pkg)) {
						removed = (map.remove(pkg) != null);
					}
				}
				
				// The config is rewritten only when an entry was actually removed.
				if(removed) {
					push(type);
				}
				
				result = removed;
			}
		}
		return result; 
	}

	private boolean isIgnored(IgnoreType type, String pkg) {
		boolean result = false;
		
		if((type != null) && !TextUtils.isEmpty(pkg)) {
			Map<String, IgnoreData> map = getMap(type);
			if(map != null) {
				synchronized (map) {
					if(map.containsKey(pkg)) {
						IgnoreData data = map.get(pkg);
						// Expired entries stay in the map but report false. An entry exactly
						// 259,200,000 ms old is not less than the limit, so it counts as expired.
						result = ((System.currentTimeMillis() - data.timeMillis) <
								   IGNORE_EXPIRED_MILLIS);
					}
				}				
			}
		}
		
		return result; 
	}
	
	/**
	 * Parses "pkg*millis|pkg*millis|" and replaces the map wholesale, while an empty stored list
	 * clears it. Groups with no '*', a non-numeric time or a failed isValid check are skipped.
	 */
	private void pull(IgnoreType type) {
		if(type == null) return;
		
		Map<String, IgnoreData> map = getMap(type);
		if(map == null) return;
		
		String list = null;
		switch (type) {
		case FREQSTART:
			list = mServCfgMgr.getAbnormalNotifyFreqstartIgnoreList();
			break;
		case CPU:
			list = mServCfgMgr.getAbnormalNotifyCPUIgnoreList();
			break;
		default:
			return;
		}
		if(TextUtils.isEmpty(list)) {
			synchronized (map) {
				map.clear();
			}
		}
		else {
			List<IgnoreData> fromConfig = new ArrayList<IgnoreData>();
			StringTokenizer tokenizerGroup = new StringTokenizer(list, DELIM_GROUP);
			
			while (tokenizerGroup.hasMoreElements()) {
				String group;
				try {
					group = (String) tokenizerGroup.nextElement();
				} catch (NoSuchElementException e) {
					continue;
				}
				
				if(TextUtils.isEmpty(group)) continue;
				
				IgnoreData data;
				try {
					// The split uses the first '*', so everything after it must parse as a long.
					int portionsPos = group.indexOf(DELIM);
					if(portionsPos == -1) {
						continue;
					}
					
					String pkg = group.substring(0, portionsPos);
					long millis = Long.parseLong(group.substring(portionsPos + DELIM.length()));
					data = new IgnoreData(type, pkg, millis);
				} catch (Exception e) {
					continue;
				}
				
				if((data != null) && data.isValid()) {
					fromConfig.add(data);
				}
			}

			synchronized (map) {
				map.clear();
				for(IgnoreData data : fromConfig) {
					map.put(data.pkgName, data);
				}
			}
		}
	}
	
	private void push(IgnoreType type) {
		if(type == null) return;
		
		Map<String, IgnoreData> map = getMap(type);
		if(map == null) return;
		
		String list = null;
		synchronized (map) {
			// An empty map produces a null list, and that null is what gets written to the config.
			// Entries follow HashMap iteration order.
			if(!map.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				
				for(IgnoreData data : map.values()) {
					String groupStr = data.toString();
					sb.append(groupStr);
				}
				
				list = sb.toString();
			}
		}

		switch (type) {
		case FREQSTART:
			mServCfgMgr.setAbnormalNotifyFreqstartIgnoreList(list);
			break;
		case CPU:
			mServCfgMgr.setAbnormalNotifyCPUIgnoreList(list);
			break;
		default:
			break;
		}
	}
	
	private IgnoreType getType(byte type) {
		IgnoreType result = null;
		switch(type) {
		case IGNORETYPE_FREQSTART:
			result = IgnoreType.FREQSTART;
			break;
		case IGNORETYPE_CPU:
			result = IgnoreType.CPU;
			break;
		default:
			break;
		}
		return result;
	}
	
	private Map<String, IgnoreData> getMap(IgnoreType type) {
		Map<String, IgnoreData> map = null;
		
		if(type != null) {
			switch(type) {
			case FREQSTART:
				map = mMapFreqstart;
				break;
			case CPU:
				map = mMapCPU;
				break;
			default:
				break;
			}
		}
		
		return map;
	}
	
	private static final String DELIM            = "*";
	private static final String DELIM_GROUP      = "|";
	// 3 days
	private static final long IGNORE_EXPIRED_MILLIS = 259200000L;
	
	private final class IgnoreData {
		public IgnoreType type;
		public String pkgName;
		public long timeMillis;
		
		public IgnoreData(IgnoreType type, String pkgName) {
			this.type = type;
			this.pkgName = pkgName;
			timeMillis = System.currentTimeMillis();
		}

		public IgnoreData(IgnoreType type, String pkgName, long timeMillis) {
			this.type = type;
			this.pkgName = pkgName;
			this.timeMillis = timeMillis;
		}
		
		/**
		 * Produces one group with a trailing '|', for example "a.b*1000|", so entries concatenated
		 * by push can be split again by pull.
		 */
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(pkgName);
			sb.append(DELIM);
			sb.append(timeMillis);
			sb.append(DELIM_GROUP);
			return sb.toString();
		}
		
		/**
		 * Rejects a null type, an empty package name or a negative timestamp, so pull drops such
		 * entries.
		 */
		public boolean isValid() {
			return ((type != null) &&
				    (timeMillis >= 0) && !TextUtils.isEmpty(pkgName));
		}
	}
}
