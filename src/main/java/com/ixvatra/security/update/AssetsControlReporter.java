/*
 * Decides once whether a database should be placed on external storage, and stores that choice as
 * a mark in the service config so later calls reuse it. CheckShouldInstallDatabaseOnSd reads three
 * mark states: 0 is undecided, 1 is internal, and 2 is external with a saved directory path. The
 * two report methods build tracer events only when a separate copy-report mark equals 1.
 */
package com.ixvatra.security.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.report.BaseTracerImpl;
import com.alterel.util.EmulateSdCardUtils;
import com.drarivik.cleaner.bean.StorageInfo;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.VersionReplaceUtils;

import java.io.File;

public class AssetsControlReporter {
    public final static int TYPE_UI_JUNK_CLEAN = 1;
    public static final int TYPE_BACK_JUNK_CLEAN = 3;

	public static boolean CheckShouldInstallDatabaseOnSd(Context context, String sdPath) {
		boolean installOnSd = false;
		long lMark = ServiceConfigManager.getInstanse(context).getDbInstallSDMark();
		// Mark 0 is changed to 1 right away, so any failed check below leaves the choice as
		// internal and this branch never runs again.
		if (lMark == 0)	
		{
			ServiceConfigManager.getInstanse(context).setDbInstallSDMark(1);

			// The do/while(false) block lets each failed condition break out to the shared return
			// with installOnSd still false.
			do
			{
				// only when no previous version is recorded
				if (!VersionReplaceUtils.IsPreVerionNull())
				{
					break;
				}

				ApplicationInfo appInfo = context.getApplicationInfo();
				// Goes on only when the application info carries the external-storage flag.
				if (0 == (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE))
				{
					break;
				}

				// check internal space is low and sdcard space is enough
				StorageInfo device = Commons.getDeviceStorageInfo();
				StorageInfo sdcard = Commons.getSdCardsStorageInfo();
				if (null == device || null == sdcard)
				{
					break;
				}

				// Needs internal free space under 20 MB (20971520 bytes) and external free space
				// over 50 MB; for example, 15 MB internal and 200 MB external passes both checks.
				if (((long) 20 * 1024 * 1024) <= device.freeSize)
				{
					break;
				}

				if (((long) 50 * 1024 * 1024) >= sdcard.freeSize)
				{
					break;
				}

                // checking if in dummy external mode (/sdcard), which shares same data partition.
                if (true == EmulateSdCardUtils.s_bSdcardDataSame)
                {
                    break;
                }

				// try to make dir
				File dir = MoSecurityApplication.getInstance().getExternalFilesRootDir();
				if (null != dir && (true == dir.exists()))				
				{
					dir = new File(dir, sdPath);
					if (dir.exists())
					{
						if (true == dir.isFile())
						{
							break; // path has existed as a file;
						}
					}
					else
					{
						dir.mkdirs();
					}

					// The path counts only if it is a directory at this point, whether it existed
					// before or mkdirs just made it; only then are mark 2 and the absolute path
					// saved.
					if (true == dir.isDirectory())
					{
						installOnSd = true;
						ServiceConfigManager.getInstanse(context).setDbInstallSDMark(2);
						ServiceConfigManager.getInstanse(context).setDbInstallSDPath(dir.getAbsolutePath());
					}
				}

			} while (false);
		}
		else if (lMark == 1)
		{
			installOnSd = false;
		}
		else if (lMark == 2)		
		{
			// already install on sdcard
			installOnSd = true;

			// check the saved sdcard path still exists, otherwise fall back to internal.
			String sdPathEx = ServiceConfigManager.getInstanse(context).getDbInstallSDPath();
			// A mark of 2 with no saved path gives internal for this call but leaves the mark
			// unchanged.
			if(null == sdPathEx)
			{
				installOnSd = false;
			}
			else
			{
				File dir = new File(sdPathEx);
				if(!dir.exists())
				{
					dir.mkdirs();
				}
				// If the saved directory cannot be recreated, the mark drops to 1, so later calls
				// pick internal storage without trying again.
				if(!dir.exists() || !dir.isDirectory())
				{
					ServiceConfigManager.getInstanse(context).setDbInstallSDMark(1);
					installOnSd = false;
				}
			}
		}

		return installOnSd;
	}

	public static void reportSdcardRemoved(Context context)
	{
		long lMark = ServiceConfigManager.getInstanse(context).getDbCopyReportMark();
		if (lMark != 1)
		{
			return;
		}
		else
		{
			// do status report
			BaseTracerImpl tracer = new BaseTracerImpl("cm_libcheck_removal");
			StorageInfo device = Commons.getDeviceStorageInfo();
			if (null == device)
			{
				// no device info, nothing to report
			}
			else
			{
				// Byte counts are divided by 1024, so sizes are reported in kilobytes.
				tracer.build("dall", device.allSize/1024);
				tracer.build("dleft",device.freeSize/1024);
				tracer.build("sdk", android.os.Build.VERSION.SDK_INT);
				tracer.report();
			}
		}
	}
	
	public static void reportUseSdcardFunc(Context context, int type)
	{
		long lMark = ServiceConfigManager.getInstanse(context).getDbCopyReportMark();
		if (lMark != 1)
		{
			return;
		}
		else
		{
			// check sdcard is mount or not.
			String state = Environment.getExternalStorageState();
			// A report is sent only when external storage is not mounted, and it carries the
			// caller's scan type.
			if (Environment.MEDIA_MOUNTED.equals(state))	
			{
				// sdcard mounted, nothing to report
				return;
			}
			else
			{
				BaseTracerImpl tracer = new BaseTracerImpl("cm_libcheck_sd");
				tracer.build("sdk", android.os.Build.VERSION.SDK_INT);
				tracer.build("scantype", type);
				tracer.report();
			}
		}
	}
}
