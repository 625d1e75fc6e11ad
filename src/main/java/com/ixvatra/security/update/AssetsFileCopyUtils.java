/*
 * Copies one bundled asset to a target path on disk, accepting the asset in any of four shapes,
 * tried in this order: plain, a single ".zip", an ".lzma" archive, or a zip split into numbered
 * "_NN" parts. Each shape is first written to a ".bak" staging name. Archives are then renamed to
 * their own suffix, unpacked into "<target>.bak" and deleted. The existing target is replaced only
 * at the end, by renaming "<target>.bak" onto it. The helpers below probe for split parts, join
 * the parts into one stream and report LZMA decoding failures.
 */
package com.ixvatra.security.update;

import android.content.Context;
import android.content.res.AssetManager;

import com.ndk_lzma.UnLzma;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AssetsFileCopyUtils {
    /**
     * Staging suffix: data is written to "<name>.bak" (or "<name>.zip.bak" / "<name>.lzma.bak")
     * first, so the live target is touched only by the final rename.
     */
    private static final String SUFFIX_BAK = ".bak";

    private static final String SUFFIX_ZIP = ".zip";
    
    private static final String LZMA_ZIP = ".lzma";
    
    /**
     * This method is only called by copyFileFromApk, and the caller has
     * opened the FileOutputStream.
     * 
     * @param Lassets
     *        the asset manager; a zip asset split into several files has parts
     *        with the same prefix, named nameprefix.zip_00,
     *        nameprefix.zip_01, nameprefix.zip_02 ... up to nameprefix.zip_98
     * @param outputFile
     *        the stream the parts are appended to
     * @param nameprefix
     *        the asset path without the ".zip_NN" suffix
     * @return true if at least one part was written, false otherwise.
     */
    private static boolean releaseZipSectionsFile(AssetManager Lassets,
            FileOutputStream outputFile, String nameprefix) {
        boolean ret = false;
        try {
            byte[] buffer = new byte[4096];
            // the most file count is 99
            for (int i = 0; i < 99; ++i) {
                InputStream is = null;
                try {
                    is = Lassets.open(nameprefix + SUFFIX_ZIP + "_"
                            + String.format(Locale.US, "%02d", i));
                } catch (Exception e) {
                    // The first part that fails to open ends the loop, so parts must be numbered
                    // without gaps; with only "_00" and "_02" present, "_02" is never read.
                    break;
                }
                if (null != is) {
                    int readSize = 0;
                    try {
                    while (true) {
                        readSize = is.read(buffer);
                        if (readSize <= 0) {
                            break;
                        }
                        outputFile.write(buffer, 0, readSize);
                    }
                    } finally {
                    is.close();
                    }
                    // ret turns true only after a whole part has been appended; an exception while
                    // reading or writing any part reaches the outer catch and yields false, even
                    // though earlier parts are already in the stream.
                    ret = true;
                }
            }
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }
    
    /**
     * Probes only the "_00" part and closes it at once; any exception, including a missing asset,
     * counts as "no split parts".
     */
    private static boolean checkZipHasSubSections(AssetManager Lassets,
            String nameprefix) {
        boolean result = false;
        InputStream is = null;
        try {
            is = Lassets.open(nameprefix + SUFFIX_ZIP + "_00");
            is.close();
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Returns true only when the final rename of "<target>.bak" onto the target succeeds. For
     * example, if only the asset "a.db.zip" exists and the target is "/x/a.db", the data goes to
     * "/x/a.db.zip.bak", is renamed to "/x/a.db.zip", its first entry is extracted to
     * "/x/a.db.bak", and that file is renamed to "/x/a.db". Exceptions are swallowed and give
     * false.
     */
    public static boolean copyFileFromApk(final Context context,
            final String strFilePath, final String strTargetFileName) {
        boolean bCopyFileSucceeded = false;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean inputStreamInZip = false;
        boolean inputStreamInLzma = false;
        boolean inputStreamInNormaldb = false;
        boolean bHasSubSections = false;
        try {
            AssetManager assetManager = context.getAssets();
            try {
                // The plain asset wins when present; the archive shapes are tried only if this
                // open or the output file creation throws.
                inputStream = assetManager.open(strFilePath);
                outputStream = new FileOutputStream(strTargetFileName + SUFFIX_BAK);
                inputStreamInNormaldb = true;
                
            } catch (IOException exeIOE1) {
            }
            if (!inputStreamInZip && !inputStreamInNormaldb) {
                try {
                    if (inputStream != null) {
                        // inputStream is non-null here only when the asset opened but the output
                        // file could not be created; it is closed before the next shape reuses the
                        // variable.
                        inputStream.close();
                        inputStream = null;
                    }
                    inputStream = assetManager.open(strFilePath + SUFFIX_ZIP);
                    outputStream = new FileOutputStream(strTargetFileName
                            + SUFFIX_ZIP + SUFFIX_BAK);
                    inputStreamInZip = true;
                    
                } catch (IOException exeIOE2) {
                }
            }
            if (!inputStreamInZip && !inputStreamInNormaldb) {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                    inputStream = assetManager.open(strFilePath + LZMA_ZIP);
                    outputStream = new FileOutputStream(strTargetFileName
                            + LZMA_ZIP + SUFFIX_BAK);
                    inputStreamInLzma = true;
                    
                } catch (IOException exeIOE2) {
                }
            }

            /*
             * When opening "<name>", "<name>.zip" and "<name>.lzma" all
             * failed, the zip may be split into several asset files
             * "<name>.zip_NN", which are joined into one zip file here.
             */
            if (!inputStreamInZip && !inputStreamInNormaldb && !inputStreamInLzma) {
                // The split-part probe runs only after all three single-asset opens failed; no
                // input stream is opened here, because releaseZipSectionsFile opens each part
                // itself.
                bHasSubSections = checkZipHasSubSections(assetManager,
                        strFilePath);
                if (bHasSubSections) {
                    try {
                        outputStream = new FileOutputStream(strTargetFileName
                                + SUFFIX_ZIP + SUFFIX_BAK);
                        inputStreamInZip = true;
                    } catch (IOException exeIOE4) {
                    }
                }
            }

            byte[] buffer = new byte[4096];
            // On this path, if no shape was found, inputStream is still null; the read throws, the
            // outer catch swallows it and false is returned.
            if (!bHasSubSections) {
                int readSize = 0;
                while (true) {
                    readSize = inputStream.read(buffer);
                    if (readSize <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, readSize);
                }
                outputStream.flush();
                outputStream.close();
                // Nulling the stream keeps the finally block from closing it a second time.
                outputStream = null;
            } else if (bHasSubSections && inputStreamInZip) {
                // All parts are appended in order into the one "<target>.zip.bak" stream, giving a
                // single zip for the extraction step below.
                releaseZipSectionsFile(assetManager, outputStream, strFilePath);
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }

            /*
             * If a "<name>.zip" was copied, extract its first entry to
             * "<name>.bak" and delete the "<name>.zip".
             */
            if (inputStreamInZip) {
            	File fzip = new java.io.File(strTargetFileName + SUFFIX_ZIP
                        + SUFFIX_BAK);
            	
                // This rename result is provisional; the final rename at the end of the method
                // sets the returned value.
                bCopyFileSucceeded = fzip.renameTo(new File(strTargetFileName + SUFFIX_ZIP));
                ZipFile zipFile = new ZipFile(strTargetFileName + SUFFIX_ZIP);
                try {
                Enumeration entries = zipFile.entries();
                // Only the first entry is extracted. For an empty zip no "<target>.bak" is
                // written, so the final rename fails and false is returned.
                if (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    BufferedInputStream bis = new BufferedInputStream(
                            zipFile.getInputStream(entry));
                    try {
                    File fout = new File(strTargetFileName + SUFFIX_BAK);
                    FileOutputStream fos = new FileOutputStream(fout);
                    try {
                    BufferedOutputStream bos = new BufferedOutputStream(fos,
                            4096);

                    byte[] localab = new byte[4096];

                    int c;

                    while ((c = bis.read(localab, 0, 4096)) != -1) {
                        bos.write(localab, 0, c);
                    }

                    bos.flush();
                    bos.close();
                    } finally {
                    fos.close();
                    }
                    } finally {
                    bis.close();
                    }
                }
                } finally {
                zipFile.close();
                }
                fzip = new File(strTargetFileName + SUFFIX_ZIP);
                // The joined or copied zip is removed once its entry has been extracted.
                fzip.delete();

            } else if (inputStreamInLzma) {
            	File fzip = new java.io.File(strTargetFileName + LZMA_ZIP
                        + SUFFIX_BAK);
            	bCopyFileSucceeded = fzip.renameTo(new File(strTargetFileName + LZMA_ZIP));
            	String srcFilename = null;
            	String objFilename = null;
            	if (bCopyFileSucceeded) {
            		srcFilename = strTargetFileName + LZMA_ZIP;
            		objFilename = strTargetFileName + SUFFIX_BAK;
            	}
            	boolean bDecoded = false;
            	try {
            		UnLzma jnilzma = new UnLzma();
            		// A non-zero return from the native decoder triggers a report and a retry with
            		// the Java decoder on the same input and output paths.
            		int ret = jnilzma.extract7z(srcFilename, objFilename);
            		if (ret != 0){
            			// fall back to the Java decoder when the native one fails
            			int pos = srcFilename.lastIndexOf(LZMA_ZIP);
    					if (pos > 0)
    						reportDbLzmaFailure(ret, srcFilename.substring(
    								pos - 16 > 0 ? pos - 16 : 0, pos));
    					
    					com.ixvatra.security.update.lzma.UnLzma unlzma = new com.ixvatra.security.update.lzma.UnLzma();
    					ret = unlzma.unzip(srcFilename, objFilename);
    					if (ret != 0) {
    						// The trailing "_" marks a failure of the Java fallback, apart from
    						// the native failure reported above.
    						reportDbLzmaFailure(ret, srcFilename.substring(
    								pos - 16 > 0 ? pos - 16 : 0, pos) + "_");
    					}
            		}
            		bDecoded = (ret == 0);
            	} catch (Exception e) {		
            		
            	}
            	fzip = new File(strTargetFileName + LZMA_ZIP);
            	// The ".lzma" copy is deleted whether or not decoding worked; on failure the
            	// method returns false, and the finally block still closes the streams.
            	fzip.delete();
            	if (!bDecoded) {
            		return false;
            	}
            }
            
			File f = new File(strTargetFileName);
			// The old target is deleted only when a staged ".bak" exists, so a copy that produced
			// nothing leaves the previous file in place.
			if (new File(strTargetFileName + SUFFIX_BAK).exists()) {
				f.delete();
			}

			bCopyFileSucceeded = new File(strTargetFileName + SUFFIX_BAK)
					.renameTo(f);
        } catch (Exception e) {
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return bCopyFileSucceeded;
    }

    /**
     * Report the failure of unzipping database with LZMA.
     * 
     * The error code include errno,db_name.
     * 
     * @param errType
     *            error code returned by the decoder
     * @param db_name
     */
    private static void reportDbLzmaFailure(int errType, String db_name) {
    	String param = "errtype=" + errType + "&dbname=" + db_name;
    }
}
