/*
 * Downloads an archive through an inner downloader and extracts it once the transfer succeeds. The
 * constructor picks HttpDownload when no MD5 is given and HttpMd5CheckDownload otherwise.
 * downloadData records the caller's observer but registers this object as the inner observer.
 * Begin and progress callbacks pass straight through. A successful end runs doUnzip into the
 * archive path plus ".unzip" and turns the code into ERROR_INVALID_ZIP if extraction fails; a
 * failed end deletes the target file first. Stop requests and the stopped state are delegated to
 * the inner downloader.
 */
package com.ixvatra.security.update.netreqestmanager;

import com.ixvatra.security.update.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HttpUnZipDownload extends Download implements Download.DownloadObserver {

    private String msMd5 = null;
    protected Download mDownload = null;  //下载surpport md5, 否者就是普通下载

    public HttpUnZipDownload(String sMd5) {
        msMd5 = sMd5;
        if (msMd5 == null || msMd5.length() == 0) {
            // An empty MD5 is normalized to null, so the inner download receives null as its
            // parameter.
            msMd5 = null;
            mDownload = new HttpDownload();
        }
        else{
            mDownload = new HttpMd5CheckDownload();
        }
    }

    /**
     * 设置停止状态
     */
    public void setStop(boolean bFlag) {
        if (mDownload != null) {
            // Only the inner downloader's flag is set; this object's own mStop is left untouched.
            mDownload.setStop(bFlag);
        }
    }

    /**
     * 判断停止状态
     */
    public boolean isStopped() {
        boolean bRet = false;
        if (mDownload != null) {
            // Reads the inner downloader's field directly; with no inner downloader the result is
            // false.
            bRet = mDownload.mStop;
        }

        return  bRet;
    }

    /**
     * 调用下载接口，如果下载出错时候，强制删除文件
     */
    public boolean downloadData(String sUrl, String sPath, DownloadObserver observer, Object paramObject) {
        mUrl = sUrl;
        mPath = sPath;
        mDownObserver = observer;
        // Passing this as the observer routes every callback through downloadObserver below before
        // the caller sees it.
        return mDownload.downloadData(sUrl, sPath, this, msMd5);
    }

    /**
     * Deletes the file at mPath, the target path given to downloadData, if it exists.
     */
    private void removeUnzipFile() {
        String sPath = mPath;
        File f = new File(sPath);
        if (f != null && f.exists()) {
            f.delete();
        }
    }

    /**
     * 从下载器回调下载情况； 如果是下载进度，就转发给回调者；如果是下载成功，开始解压缩文件
     * 解压缩操作必须是存在并且是正确压缩文件，否则结果是失败
     * @param nType             TYPE_BEGIN_DOWNLOAD，TYPE_PROGRESS_DOWNLOAD，TYPE_END_DOWNLOAD
     * @param nErrorCode        错误码
     * @param nFileSize         指代不同的含义，如果是下载结束消息：是指文件内容总大小; 如果是下载进度消息：是指下载进度
     * @param strError
     */
    public void downloadObserver(int nType, int nErrorCode, int nFileSize, Object strError) {
        if (nType == TYPE_BEGIN_DOWNLOAD) {
            mDownObserver.downloadObserver(nType, nErrorCode, nFileSize, strError);
        } else if (nType == TYPE_PROGRESS_DOWNLOAD) {
            mRecved = nFileSize;
            mDownObserver.downloadObserver(nType, nErrorCode, nFileSize, strError);
        } else if (nType == TYPE_END_DOWNLOAD) {
            if (nErrorCode == ERROR_SUCCESS) {
                mRecved = nFileSize;
                String srcPath = mDownload.getPath();
                // The extraction directory sits next to the archive, e.g. a/b.dat extracts into
                // a/b.dat.unzip.
                String desPath = srcPath + ".unzip";
                boolean bDec = doUnzip(srcPath, desPath);
                // The caller is told success only if extraction also succeeded; the total size is
                // passed through unchanged.
                int nNewError = (bDec == true) ? nErrorCode : ERROR_INVALID_ZIP;
                mDownObserver.downloadObserver(nType, nNewError, nFileSize, strError);
            } else {
                // On a failed download the target file is removed before the caller is notified.
                removeUnzipFile();

                mDownObserver.downloadObserver(nType, nErrorCode, nFileSize, strError);
            }
        }
    }

    /**
     * Returns false only when an IOException escapes, for instance when the ZipFile constructor
     * rejects a file that is not a valid zip.
     */
    public boolean doUnzip(String inputZipFile, String destinationDirectory) {
        boolean bRet = true;
        int BUFFER  = 2048;

        File sourceZipFile = new File(inputZipFile);
        File unzipDestinationDirectory = new File(destinationDirectory);
        unzipDestinationDirectory.mkdir();

        boolean isHaveSlash = false;
        try {
            ZipFile zipFile = new ZipFile(sourceZipFile, ZipFile.OPEN_READ);
            try {
            Enumeration<?> zipFileEntries = zipFile.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();

                if (!isHaveSlash) {
                    String head = File.separator;
                    if (currentEntry.contains(head)) {
                        isHaveSlash = true;
                    }
                }
                File destFile = new File(unzipDestinationDirectory, currentEntry);

                // skip entries that would land outside the destination directory
                if (!destFile.getCanonicalPath().startsWith(
                        unzipDestinationDirectory.getCanonicalPath() + File.separator)) {
                    // Because the comparison adds a separator, an entry that resolves to the
                    // directory itself (such as ".") is skipped as well as one that climbs out
                    // (such as "../x").
                    continue;
                }
                File destinationParent = destFile.getParentFile();

                // create the parent directory structure if needed
                destinationParent.mkdirs();

                // A directory entry only ensures its parent exists; the directory itself is
                // created when a file inside it is written.
                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                    try {
                    int currentByte;
                    // establish buffer for writing file
                    byte data[] = new byte[BUFFER];

                    // write the current file to the destination
                    FileOutputStream fos = new FileOutputStream(destFile);
                    // Each entry is copied in 2048-byte chunks, and the nested finally blocks
                    // close the output and then the input, even when a write fails.
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            BUFFER);
                    try {

                    // read and write until last byte is encountered
                    while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, currentByte);
                    }
                    dest.flush();
                    } finally {
                        dest.close();
                    }
                    } finally {
                        is.close();
                    }
                }
            }

            } finally {
                // The archive is closed whether or not extraction finished, before replaceFile
                // runs.
                zipFile.close();
            }

            // Reached only after every entry has been processed; both paths are handed to
            // FileUtils.replaceFile.
            FileUtils.replaceFile(destinationDirectory, inputZipFile);
        } catch (IOException e) {
            bRet = false;
            e.printStackTrace();
        }

        return bRet;
    }
}
