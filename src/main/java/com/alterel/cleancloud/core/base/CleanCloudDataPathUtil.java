/*
 * Builds absolute paths for data files. getOwnDataFile prefers the directory the glue reports,
 * joins the name to it and waits on glue.waitDataPrepare while the file is absent. Without a glue
 * directory it falls back to getFilePathInFilesDir, which uses the app files directory or, when
 * that is null, derives one from the database path.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.cleancloud.KCleanCloudGlue;

import java.io.File;

public class CleanCloudDataPathUtil {
    /**
     * context must be non-null. Example: a database path of <data>/databases/name yields <data>,
     * then <data>/files, then <data>/files/name. Returns null when neither route gives a
     * directory.
     */
    public static String getFilePathInFilesDir (Context context, String dummyFileName) {
    	
    	String strFileDataDir = null;
    	
        do {
        	
        	File fileDataDir = context.getFilesDir();
        	if ( null != fileDataDir ) {
        		strFileDataDir = fileDataDir.getAbsolutePath();
        		break;
        	}
        	
        	//以下为backdoor， 可能上面的方法取不到， 从数据库路径推导数据目录路径
	        File FileDummyDb = context.getDatabasePath(dummyFileName);
	        if ( null != FileDummyDb ) {
	        	String fileDatabaseDir = FileDummyDb.getParent();
	        	File  fileDummyDatabaseDir = new File(fileDatabaseDir);
	        	
	            strFileDataDir = fileDummyDatabaseDir.getParent();
	            
	            if (TextUtils.isEmpty(strFileDataDir)) {
	            	strFileDataDir = null;
	            	break;
	            }
	 
	            strFileDataDir = strFileDataDir + File.separator + "files";
	        }
        } while ( false );
        
        if (TextUtils.isEmpty(strFileDataDir)) {
        	strFileDataDir = null;
        }else {
        	strFileDataDir		= strFileDataDir + File.separator + dummyFileName;
        }

        return strFileDataDir;
    }
    

    /**
     * glue is non-null in the else branch, since a null glue leaves strDataDir null.
     */
    public static String getOwnDataFile (KCleanCloudGlue glue, Context context, String dummyFileName) {
    	
    	String fullDataPathFileName = null;
    	
    	
    	String strDataDir = glue != null ?
    			glue.getDataDirectory():null;
        if (TextUtils.isEmpty(strDataDir)) {
        	fullDataPathFileName = getFilePathInFilesDir (context, dummyFileName);
        }else {
        	StringBuilder sbDataPathFileName = new StringBuilder(
        			strDataDir.length() + dummyFileName.length() + 1);
        	sbDataPathFileName.append(strDataDir);
        	// strDataDir is non-empty, so charAt is in range; dir and dir/ both give dir/name.
        	if (strDataDir.charAt(strDataDir.length() - 1) != File.separatorChar) {
        		sbDataPathFileName.append(File.separator);
        	}
        	
        	sbDataPathFileName.append(dummyFileName);
        	fullDataPathFileName =  sbDataPathFileName.toString();

            File file = new File(fullDataPathFileName);
            // After waiting, the path is returned whether or not the file now exists.
            if (!file.exists()) {
            	//文件不存在时等待数据准备完成
            	glue.waitDataPrepare();
            }
        }
		
		
		return fullDataPathFileName;
    }
    
}
