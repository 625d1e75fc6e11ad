/*
 * Downloads and applies updated data files as a background update task. run clears the version
 * state and calls processData. processData compares the "data" version in versionIni with the
 * local data version. If they differ, it sizes the needed downloads and checks disk space. It
 * downloads each stale item through urlDownload with a callback that writes bytes and updates
 * progress. replaceData then applies the items through UpdateManager and swaps the files in.
 * setUpdateIni must be called before run; otherwise needToUpdate only logs and no work is done.
 */
package com.ixvatra.security.update;

import android.content.Context;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.ProbeCrash;
import com.ixvatra.security.update.netreqestmanager.NetLog;
import com.ixvatra.security.util.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class UpdateData extends UpdateTask
{
    /**
     * Progress of the item being downloaded, filled by processData and the write callback.
     * total_progress_bytes starts at 0 and is never reset, so it keeps growing across every item
     * this instance downloads.
     */
    public static class Progress
    {
        public String id;
        public String description;
        public int totalBytes;
        public int recvedBytes;
        public int total_progress_bytes = 0;
    }

    /**
     * Filled by updateMgr.updateData with a source and a destination path, then handed to
     * FileUtils.replaceFile(src, des).
     */
    public class PathPair
    {
        public String msSrcPathString;
        public String msDesPathString;
    }

    private IniResolver versionIni;
    private IniResolver infoIni;
    private Progress progress = new Progress();
    /**
     * Because this is final and true, replaceData collects every PathPair first and replaces files
     * only after all items have passed updateData.
     */
    private final boolean mbReplaceAtSameTime = true; 
    /**
     * Reset to false by run and set to true in replaceData when any applied item has delta equal
     * to 1.
     */
    private boolean mIsDelta = false; 
    /**
     * Written through setOldVersion and setNewVersion, which ignore null, so the previous value
     * survives a null version.
     */
    private String mFromOldVersion = ""; 
    private String m2NewVersion = ""; 
    
    /**
     * Created lazily and cleared at the start of replaceData, so it names only items applied in
     * the latest run; it stays null until an item is first applied.
     */
    private HashSet<String> mUpdatedLibItemNames = null;
    
    public UpdateData()
    {
        super(3);
    }

    /**
     * Both ini objects are read by run. versionIni supplies per-id versions and infoIni supplies
     * the branch details that are loaded into UpdateIni.Item.
     */
    public void setUpdateIni(IniResolver version, IniResolver info)
    {
        versionIni = version;
        infoIni = info;
    }

    /**
     * Clears the last error and the stored versions so that needToUpdate can fill them in fresh.
     * The closing triggerMonitor(8) fires even when the task was already stopped.
     */
    @Override
    public void run()
    {
        setLastError(0);
        triggerMonitor(3);
        
        if (!checkStopped())
        {
            mIsDelta = false;
            setNewVersion("");
            setOldVersion("");
            
            processData();
        }
        
        triggerMonitor(8);
    }

    /**
     * Returns true when the item has a non-empty md5 and the file at its download path hashes to
     * that value. A file that does not match is deleted, so the caller downloads it again. If an
     * exception occurs, the current flag is returned, which is false unless the match was already
     * reached.
     */
    public boolean isDataExist(String id, UpdateIni.Item item)
    {
        boolean isFlag = false;
        String sMd5 = item.md5;

        UpdateManager updateMgr = UpdateManager.getInstance();

        String path = updateMgr.getDataDownPath(id);
        try
        {
            // sMd5 is the same reference as item.md5, so this guard also protects the sMd5.equals
            // call below.
            if (item.md5 != null && item.md5.length() > 0)
            {
                File file = new File(path);

                if (file.exists())
                {
                    MessageDigest md5Digest = MessageDigest.getInstance("MD5"); //$NON-NLS-N$

                    InputStream is = new FileInputStream(file);
                    InputStream dis = new DigestInputStream(is, md5Digest);

                    // read the whole file so the digest covers it
                    byte[] b = new byte[1024];
                    try
                    {
                        // The bytes are discarded; reading through DigestInputStream is what feeds
                        // the MD5 digest.
                        while (dis.read(b) > 0)
                        {
                            ;
                        }
                    }
                    finally
                    {
                        dis.close();
                    }

                    byte[] binaryMd5 = md5Digest.digest();
                    String Md5sum = Miscellaneous.encodeHex(binaryMd5);

                    // The string comparison is case-sensitive against the output of
                    // Miscellaneous.encodeHex, so the ini md5 must use the same letter case.
                    if (sMd5.equals(Md5sum))
                    {
                        isFlag = true;
                    }
                    else
                    {
                        file.delete();
                        isFlag = false;
                    }
                    dis.close();
                    return isFlag;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return isFlag;
        }
    }

    /**
     * Makes up to three passes over the version keys. The first sums the sizes of stale items for
     * the disk check, the second downloads them, and the third applies them through replaceData. A
     * nonzero download result or any exception sets the last error and skips replaceData.
     */
    private void processData()
    {
        try
        {
            if (needToUpdate())
            {
                int totalSize = 0;
                UpdateIni.Item updateItem = new UpdateIni.Item();
                String strDataVersion = "";
                UpdateManager updateMgr = UpdateManager.getInstance();
                Map<String, String> localVerMap = new HashMap<String, String>();
                // The key list is fetched once and a new iterator is taken for each pass.
                Collection<String> fileList = versionIni.getAllKey("version"); //$NON-NLS-1$
                Iterator<String> itFile = fileList.iterator();
                
                while (itFile.hasNext())
                {
                    String fileId = itFile.next();

                    // Ids that updateMgr does not know are skipped in every pass.
                    if (updateMgr.hasItem(fileId))
                    {
                        String localVersion = updateMgr.getItemVersion(fileId);

                        if (needToUpdate(versionIni, fileId, localVersion))
                        {
                            // Only stale ids go into localVerMap, and the later passes use a
                            // non-null entry as their filter.
                            localVerMap.put(fileId, localVersion);
                            String branch = getBranch(fileId);
                            updateItem.initFromIni(infoIni, branch);
                            // updateItem is reused and each initFromIni call overwrites it. For
                            // example, two stale items sized 100 and 250 give a totalSize of 350.
                            totalSize += updateItem.evaluateSize();
                            
                        }
                    } // if has Item
                }// while
                
                boolean enough = updateMgr.hasEnoughDiskForData(totalSize);

                if (!enough)
                {
                    setLastError(8);
                }
                else
                {
                    long fromTime = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).getDbStartUseTime();
                    // Both values are in seconds. For example, with fromTime at 1000000, a
                    // non-wifi download is allowed once currenttime reaches 2296000.
                    long currenttime = System.currentTimeMillis()/1000;
                    // without wifi, data is not downloaded within 15 days (in seconds) of the last db update
                    if(NetworkUtil.IsWifiNetworkAvailable(MoSecurityApplication.getInstance().getApplicationContext())||(currenttime >= fromTime + 1296000L))
                    {
                    itFile = fileList.iterator();

                    String urlRoot = updateMgr.getDLUrlRoot(); //$NON-NLS-1$

                    while (itFile.hasNext() && !checkStopped())
                    {
                        String fileId = itFile.next();

                        if (updateMgr.hasItem(fileId))
                        {
                            String localVersion = localVerMap.get(fileId);

                            if (localVersion != null && needToUpdate(versionIni, fileId, localVersion))
                            {
                                String branch = getBranch(fileId);
                                updateItem.initFromIni(infoIni, branch);

                                // The version from versionIni replaces whatever initFromIni put
                                // into the item.
                                updateItem.version = versionIni.getValue("version", fileId); //$NON-NLS-1$

                                // An existing file that passes the md5 check is kept; no progress
                                // events fire for it and it still reaches replaceData.
                                if (true == isDataExist(fileId, updateItem))
                                {
                                	UpdateLog.getLogInstance().log("fileid=" + fileId + "   is already exist!");
                                    continue;
                                }

                                progress.id = fileId;
                                progress.totalBytes = updateItem.size;
                                progress.recvedBytes = 0;
                                progress.description = updateMgr.getItemDescription(fileId);

                                triggerMonitor(4);

                                FileOutputStream os = null;

                                try
                                {
                                    String sPathString = updateMgr.getDataDownPath(fileId);
                                    // Opening the stream truncates any existing file at the
                                    // download path.
                                    os = new FileOutputStream(sPathString);

                                    // The anonymous callback needs an effectively final reference
                                    // to the stream.
                                    final FileOutputStream oss = os;

                                    // Returns 6 when the write throws, 2 once the task has been
                                    // stopped, and 0 otherwise. The write and the progress update
                                    // happen before the stop check, so the last chunk is kept.
                                    UrlNotify e = new UrlNotify()
                                    {
                                        @Override
                                        public int urlDown(byte[] buffer, int bytesRead)
                                        {
                                            try
                                            {
                                                oss.write(buffer, 0, bytesRead);                                                

                                                progress.recvedBytes += bytesRead;
                                                progress.total_progress_bytes += bytesRead;
                                                triggerMonitor();
                                            }
                                            catch (IOException e)
                                            {
                                                return 6;
                                            }
                                            if (isStopped())
                                            {
                                                return 2;
                                            }
                                            else
                                            {
                                                return 0;
                                            }
                                        }
                                    };

                                    triggerMonitor(5);
                                    // The callback's return codes reach this result through
                                    // urlDownload. Any nonzero value becomes the last error and
                                    // ends processData after the finally block has run.
                                    int result = urlDownload(urlRoot, updateItem, e);

                                    if (result != 0)
                                    {
                                        setLastError(result);
                                        // Returning here skips replaceData, so none of the files
                                        // downloaded in this run are applied.
                                        return;
                                    }

                                }
                                finally
                                {
                                    if (os != null)
                                    {
                                        os.close();
                                    }

                                    if (getLastError() != 0)
                                    {
                                        // drop the partially downloaded file
                                        File downFile = new File(updateMgr.getDataDownPath(fileId));
                                        if (downFile.exists())
                                        {
                                            downFile.delete();
                                        }
                                    }
                                }

                                triggerMonitor(7);
                            }
                        }

                    } // while

                    // The download loop exhausted the earlier iterator, so replaceData needs a
                    // fresh one.
                    Iterator<String> iter = fileList.iterator();

                    // When replaceData succeeds, the new data version is stored and the need-full
                    // flag is cleared. The start-use time is reset to now in seconds, which
                    // restarts the non-wifi waiting window above.
                    if (replaceData(iter, localVerMap))
                    {
                        strDataVersion = versionIni.getValue("version", "data"); //$NON-NLS-1$ //$NON-NLS-2$
                        UpdateLog.getLogInstance().log(" set dataversion = " + strDataVersion );
                        updateMgr.setDataVersion(strDataVersion);
                        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).setDbUpdaetIsNeedFull(false);
                        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).setDbStartUseTime(System.currentTimeMillis()/1000);
                        ProbeCrash.SetLastUpdateDbTime();
                        
                    }
                  }
                  else
                  {
                  	   setLastError(10);
                  	   UpdateLog.getLogInstance().log(" not wifi any more");
                  }
                }

            }
        }
        catch (Exception e)
        {
            setLastError(3);
        }

    }
    
    /**
     * Picks the full-update branch when updateMgr prefers a full update or the config demands one.
     * Otherwise it picks the delta-preferring branch. Both choices are matched against the item's
     * current local version.
     */
    private String getBranch(String fileId)
    {
        String branch = null;
        
        UpdateManager updateMgr = UpdateManager.getInstance();
        boolean isPreferFullUpdate = UpdateManager.getInstance().isPreferFullUpdate();
        boolean isNeedFull = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).getDbUpdaetIsNeedFull();
        if (isPreferFullUpdate || isNeedFull)
        {                                    
            branch = UpdateIni.matchFullUpdateBranch(infoIni, fileId, updateMgr.getItemVersion(fileId));                                    
        }
        else
        {
            branch = UpdateIni.matchPreferDelta(infoIni, fileId, updateMgr.getItemVersion(fileId));                                    
        }
        
        return branch;
    }
    

   /**
    * Applies items in two stages. Each stale item first goes through updateMgr.updateData, which
    * fills a PathPair. Only after every item succeeds are the files replaced and the versions
    * recorded. Any failure returns false without recording versions.
    */
   private boolean replaceData(Iterator<String> itFile, Map<String, String> localVerMap)
   {
        UpdateIni.Item updateItem = new UpdateIni.Item();
        
        UpdateManager updateMgr = UpdateManager.getInstance();
        
        // Clearing the set here, rather than replacing it, keeps the same instance that
        // getUpdatedLibNames may have returned earlier.
        if (mUpdatedLibItemNames != null) {
            mUpdatedLibItemNames.clear();
        }
        
            ArrayList<PathPair> pathPairList = new ArrayList<PathPair>();
            while (itFile.hasNext())
            {
                String fileId = itFile.next();
    
                if (!updateMgr.hasItem(fileId))
                {
                    continue;
                }
                String localVersion = localVerMap.get(fileId);
    
                // Uses the same filter as the download pass, so only the items sized and
                // downloaded earlier are applied.
                if (localVersion == null || !needToUpdate(versionIni, fileId, localVersion))
                {
                    continue;
                }
                String branch = getBranch(fileId);
                updateItem.initFromIni(infoIni, branch);
    
                updateItem.version = versionIni.getValue("version", fileId);

                PathPair pair = new PathPair();
                if(1 == updateItem.delta)
                {
                	mIsDelta = true;
                }
                // A nonzero nRet stops the whole batch before any file is replaced in this mode.
                int nRet = updateMgr.updateData(fileId, updateItem, pair);
                if (nRet != 0)
                {
                    setLastError(nRet);
                    UpdateLog.getLogInstance().log(" \u6570\u636e\u5e93\u66f4\u65b0\u5931\u8d25 file id = " + fileId);
                    // The next run's getBranch then chooses full-update branches.
                    UpdateManager.getInstance().setPreferFullUpdate(true);
                    return false;
                }
                
                if (mUpdatedLibItemNames == null) {
                    mUpdatedLibItemNames = new HashSet<String>();
                }
                
                mUpdatedLibItemNames.add(fileId);
    
                if (mbReplaceAtSameTime)
                {
                    pathPairList.add(pair);
                }
                else
                {
                    boolean bRet = FileUtils.replaceFile(pair.msSrcPathString, pair.msDesPathString);
                    
                    if( !bRet )
                    {
                        UpdateLog.getLogInstance().log(" file replace failure, ......" );
                        return false;
                    }
                    new File(pair.msDesPathString + "-journal").delete();
                }
                // In this mode the check below is false, so the version is recorded after the
                // batch replacement instead.
                int itemFileType = updateMgr.getItemFileType(fileId);
                if(!mbReplaceAtSameTime && 2 != itemFileType && 3 != itemFileType )
                {
                    String updateVersion = versionIni.getValue("version", fileId); //$NON-NLS-1$
                    ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setFileVersion(fileId, updateVersion);                    
                }
                
                
            }
    
            if (mbReplaceAtSameTime)
            {
                for (PathPair pair : pathPairList)
                {
                	UpdateLog.getLogInstance().log(" replace src= " + pair.msSrcPathString +"  des = "  + pair.msDesPathString);
                    // Replacement follows list order. If a later pair fails, files replaced
                    // earlier in the list stay replaced, and no versions are recorded.
                    boolean bRet = FileUtils.replaceFile(pair.msSrcPathString, pair.msDesPathString);
                    
                    if(!bRet)
                    {
                    	UpdateLog.getLogInstance().log(" file replace failure, ......" );
                        return false;
                    }
                    // Removes any leftover file named after the destination with a "-journal"
                    // suffix once the new file is in place.
                    new File(pair.msDesPathString + "-journal").delete();
                }
                if (mUpdatedLibItemNames != null)
                {
                    for (String fileId : mUpdatedLibItemNames)
                    {
                        int itemFileType = updateMgr.getItemFileType(fileId);
                        // Items of file type 2 or 3 get no per-file version entry; all other types
                        // get the version from versionIni.
                        if (2 != itemFileType && 3 != itemFileType)
                        {
                            String updateVersion = versionIni.getValue("version", fileId); //$NON-NLS-1$
                            ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setFileVersion(fileId, updateVersion);
                        }
                    }
                }
            }

            // Reached only when every replacement succeeded, so later runs return to
            // delta-preferring branches.
            UpdateManager.getInstance().setPreferFullUpdate(false);
        return true;
    }


    /**
     * Records the local and remote data versions for the task before deciding. It delegates to the
     * three-argument needToUpdate for the "data" key, and a missing versionIni yields false after
     * logging.
     */
    private boolean needToUpdate()
    {
        if (null != versionIni)
        {
            UpdateManager updateMgr = UpdateManager.getInstance();
            String lastVersion = updateMgr.getDataVersion();
            String newVersion = versionIni.getValue("version", "data"); //$NON-NLS-1$ //$NON-NLS-2$
            setOldVersion(lastVersion);
            setNewVersion(newVersion);
            if (needToUpdate(versionIni, "data", lastVersion)) //$NON-NLS-1$
            {
                return true;
            }
        }
        else
        {
        	NetLog.getLogInstance().log("error UpdateData versionIni == null");
            UpdateLog.getLogInstance().log("error UpdateData versionIni == null");
        }

        return false;
    }

    /**
     * Returns the live set, or null if no item has been applied yet.
     */
    public HashSet<String> getUpdatedLibNames() {
        return mUpdatedLibItemNames;
    }
    
    public void upLoadInfocLogs()
    {
	
    	final Context context = MoSecurityApplication.getInstance().getApplicationContext();
    	if(!NetworkUtil.IsWifiNetworkAvailable(context) && !NetworkUtil.IsMobileNetworkAvailable(context))
	        return;
    	
    }
    
    /**
     * A null argument leaves the field as it was; run sets both fields to "" before each pass.
     */
    private void setOldVersion(String sV)
    {
    	if(null != sV)
    	{
    		mFromOldVersion = sV;
    	}
    }
    
    private void setNewVersion(String sV)
    {
    	if(null != sV)
    	{
    		m2NewVersion = sV;
    	}
    }
}
