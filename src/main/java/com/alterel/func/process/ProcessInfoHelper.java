/*
 * Static memory helpers used by the cleaner and other callers. Available, used and total memory
 * prefer the boost engine's cached result for task type 1 and otherwise use getPhoneMemoryInfo.
 * That method reads memory directly in the service process; elsewhere it asks the service over
 * IPC, starting the service and retrying once after 100 ms when no client exists, and finally
 * reads memory locally. The total is cached in sTotalMemByte, which only grows. Other helpers sum
 * per-process PSS through reflection, look up launch intents, log the first lines of
 * /proc/meminfo, and push memory-change notices to the service with the same start-and-retry
 * pattern.
 */
package com.alterel.func.process;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.common.Commons;
import com.alterel.synipc.ISyncIpcService;
import com.alterel.synipc.MemoryChangeParam;
import com.alterel.synipc.SyncIpcCtrl;
import com.alterel.util.OpLog;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ProcessInfoHelper {
    private static final int MAX_RECENT_TASKS = 16;
    /**
     * Plain holder for a recent task's position, intent and package name; the fields are
     * package-private and filled in within this package.
     */
    public static class RecentAppInfo {
		public Intent getIntent() {
			return intent;
		}

		public int getIndex() {
			return index;
		}
		
		public String getPkgName(){
			return pkgName;
		}

		int index;
        Intent intent;
        String pkgName;
    }
    
	/**
	 * -1 marks the total as not read yet; getTotalMemoryByte treats any value of 1 or less as
	 * unset and queries again.
	 */
	private static long sTotalMemByte = -1L;
	/**
	 * Reflective method handles, looked up once and then reused by every later call.
	 */
	private static Method sMethodGetTotalPss = null;
	private static Method sMethodGetProcessMemoryInfo = null;

  public static long getAvailableMemoryByte() {
    // The engine's cached result can come from the last scan rather than the current moment;
    // getAvailableMemoryByteNoCache skips it.
    final ProcessResult engineRet = (ProcessResult) BoostDataManager.getInstance().getResult(1);
    if (engineRet != null) {
        return engineRet.mTotalAvailMem;
    }
    return getPhoneMemoryInfo().getAvailableMemoryByte();
  }

  public static long getAvailableMemoryByteNoCache() {
      return getPhoneMemoryInfo().getAvailableMemoryByte();
  }

  public static long getTotalMemoryByte() {
      if (sTotalMemByte > 1) {
          return sTotalMemByte;
      }
      sTotalMemByte = getPhoneMemoryInfo().getTotalMemoryByte();
      return sTotalMemByte;
  }

  public static int getUsedMemoryPercentage() {
	  int value = 0;
	  
    final ProcessResult engineRet = (ProcessResult) BoostDataManager.getInstance().getResult(1);
    if (engineRet != null) {
      // Rounds to the nearest percent, e.g. total 2048 MB and 512 MB available gives 1536 × 100 /
      // 2048 + 0.5 = 75.5, so 75. A result of 0 or 100 or beyond is treated as implausible and
      // taken from phone info instead.
      value = (int) ((getTotalMemoryByte() - engineRet.mTotalAvailMem) * 100.0f / getTotalMemoryByte() + 0.5f);
        if (value <= 0 || value >= 100) {
        	value = getPhoneMemoryInfo().getUsedMemoryPercentage();
        }
    } else {
    	value =  getPhoneMemoryInfo().getUsedMemoryPercentage();
    }
    
	// If the value is still out of range, the raw meminfo lines are logged under the "HelperGet"
	// tag.
	if (value <= 0 || value >= 100) {
        writeTotalMemoryInfoAllDirect("HelperGet");
	}
    return value;
  }

    public static IPhoneMemoryInfo getPhoneMemoryInfo() {
        if (RuntimeCheck.IsServiceProcess()) {
            return ProcessInfoHelperImpl.getInst().getProcMemoryInfo();
        }
        
        IPhoneMemoryInfo info = null;
        long callTime = System.currentTimeMillis();
        //通过IPC从服务进程获取可用/总物理内存
        ISyncIpcService service = SyncIpcCtrl.getIns().getIPCClient();
        // When a client exists but the call throws or returns null, there is no service start or
        // retry; control goes straight to the local read.
        if (service != null) {
            try {
            	info = service.getProcMemoryInfo();
                if (info != null) {
                	return info;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Context context = MoSecurityApplication.getInstance().getApplicationContext();
            // Starts the permanent service and blocks the calling thread for 100 ms before trying
            // the IPC client once more.
            Commons.startPermanentService(context, 0);
            
            SystemClock.sleep(100);

            service = SyncIpcCtrl.getIns().getIPCClient();
            if (service != null) {
                try {
                    info = service.getProcMemoryInfo();
                    if (info != null) {
                    	return info;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (info == null) {
            //IPC获取失败, 本地主动获取可用/总物理内存
            info = new PhoneMemoryInfo(ProcessInfoHelperImpl.getAvailableMemoryByteDirect(), ProcessInfoHelperImpl.getTotalMemoryByteDirect());
        }

    	// The cached total is only raised, and only by a positive value, so a smaller later
    	// reading never replaces it.
    	if (sTotalMemByte < info.getTotalMemoryByte() && 0 < info.getTotalMemoryByte()) {
    		sTotalMemByte = info.getTotalMemoryByte();
    	}
        
        return info;
    }

    /**
     * Returns the service's result, or 0 when param is null, no IPC client is available after one
     * start-and-retry, or the remote call throws.
     */
    public static int setMemoryChange(MemoryChangeParam param) {
    	int res = 0;
    	if (param != null) {
    		long callTime = System.currentTimeMillis();
            //通过IPC通知服务进程内存变化
            ISyncIpcService service = SyncIpcCtrl.getIns().getIPCClient();
            if (service != null) {
                try {
                	res = service.setMemoryChange(param);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
	            Context context = MoSecurityApplication.getInstance().getApplicationContext();
	            Commons.startPermanentService(context, 0);
	            
	            SystemClock.sleep(100);
	
	            service = SyncIpcCtrl.getIns().getIPCClient();
	            if (service != null) {
	                try {
	                	res = service.setMemoryChange(param);
	                } catch (RemoteException e) {
	                    e.printStackTrace();
	                }
	            }
            }
    	}
    	return res;
    }
    
    /**
     * Sums PSS, reported in kB, and converts it to bytes; e.g. 2048 kB plus 1024 kB gives 3072 ×
     * 1024 = 3,145,728. Returns 0 for a null or empty list, and an entry whose PSS cannot be read
     * adds 0.
     */
    public static long getProcessMemory(ActivityManager am, ArrayList<Integer> pids) {
		long totalMem = 0;
		if (pids == null || pids.size() == 0)
			return 0l;

		int size = pids.size();
		int[] ipids = new int[size];
		for (int i = 0; i < size; i++) {
			ipids[i] = pids.get(i);
		}
		try {
			Debug.MemoryInfo[] ds = getMemoryInfosByPids(am, ipids);
			if (ds != null && ds.length > 0) {
				for (Debug.MemoryInfo memoryInfo : ds) {
					totalMem += getTotalPssMemory(memoryInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		totalMem *= 1024;
		return totalMem;
	}
    

    private static int getTotalPssMemory(Debug.MemoryInfo mi) {
		int totalMem = 0;
		try {
			if (sMethodGetTotalPss == null) {
				// The method is resolved from the first MemoryInfo's class and reused for all
				// later objects.
				sMethodGetTotalPss = mi.getClass().getMethod("getTotalPss");
			}
			totalMem = (Integer) sMethodGetTotalPss.invoke(mi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalMem;
	}

    private static Debug.MemoryInfo[] getMemoryInfosByPids(ActivityManager am,
			int[] pidsList) {
		Debug.MemoryInfo[] mi = null;
		try {
			if (sMethodGetProcessMemoryInfo == null) {
				sMethodGetProcessMemoryInfo = ActivityManager.class.getMethod(
						"getProcessMemoryInfo", int[].class);
			}
			// The int array is wrapped so that it is passed as the single argument of
			// getProcessMemoryInfo.
			mi = (Debug.MemoryInfo[]) sMethodGetProcessMemoryInfo.invoke(am,
					new Object[] { pidsList });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mi;
	}
	
    @TargetApi(11)
    public static Intent getLaunchIntentForPackage(String pkgname) {
    	PackageManager pm = MoSecurityApplication.getInstance().getPackageManager();
    	
        Intent intent = null;
    	try {
			intent = pm.getLaunchIntentForPackage(pkgname);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return intent;
    }
    
    /**
     * Logs at most the first 10 lines of /proc/meminfo, skipping blank ones and putting each on a
     * new line, under the tag "Memory" plus the module name. A null or empty module leaves the tag
     * as just "Memory", and a read failure is logged under the same tag.
     */
    public static void writeTotalMemoryInfoAllDirect(String moudle) {
    	String path = "/proc/meminfo";
    	if (TextUtils.isEmpty(moudle)) {
    		moudle = "";
    	}
    	FileReader fstream;
    	try {
    		fstream = new FileReader(path);
			BufferedReader localBufferedReader = new BufferedReader(fstream, 8192);
			int count = 0;
	    	StringBuffer sb = new StringBuffer();
			
			while (true) {
				String str = localBufferedReader.readLine();
				if ((str == null) || (count >= 10)) {
					break;
				}
				count++;
				if (TextUtils.isEmpty(str)) {
					continue;
				}
				sb.append("\n" + str);
			}
			OpLog.x("Memory" + moudle, sb.toString());
			localBufferedReader.close();
    	} catch (Exception e) {
    		if (e != null) {
    			OpLog.x("Memory" + moudle, "MemoryInfo-->getTotalMem:" + e.toString());
    		}
		}
    }
    
	private static boolean mDebug = false;
	

}
