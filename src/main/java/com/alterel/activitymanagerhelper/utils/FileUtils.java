/*
 * Lists directory entries and reads small text files. getFiles probes the platform SELinux class
 * by reflection, and when SELinux is both enabled and enforcing it keeps an entry only if a file
 * security context can be read for it; otherwise it keeps every name the filter accepts. read
 * turns a whole file into a trimmed string and maps read failures to an empty string, so ProcUtils
 * can parse its results without handling missing files.
 */
package com.alterel.activitymanagerhelper.utils;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FileUtils {

    /**
     * Holds the system property key, not the separator itself; pass it to System.getProperty to
     * get the separator.
     */
    public static final String LINE_SEPARATOR = "line.separator";

    private FileUtils() {
    }

    public static List<File> getFiles(String path) throws IOException {
        return getFiles(path, null);
    }

    public static List<File> getFiles(String path, FilenameFilter filter) throws IOException {
        // Any reflection failure below leaves this false, so where the SELinux class is absent all
        // entries are listed unfiltered.
        boolean isSellinuxEnable = false;
        Class<?> clazz = null;
        try{
            clazz = Class.forName("android.os.SELinux");
            if ((Boolean) clazz.getDeclaredMethod("isSELinuxEnabled").invoke((Object[]) null) &&
                    (Boolean) clazz.getDeclaredMethod("isSELinuxEnforced").invoke((Object[]) null)){
                isSellinuxEnable = true;
            }
        } catch (IllegalAccessException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        } catch (ClassNotFoundException e) {
        }
        final File file = new File(path);
        if (!file.isDirectory()) {
            throw new IOException(path + " is not directory");
        }
        final String[] files = file.list(filter);
        final List<File> list;
        // File.list returns null when the directory cannot be listed, which yields an empty list
        // rather than an exception.
        if (files == null) {
            list = new ArrayList<File>(0);
        } else {
            list = new ArrayList<File>(files.length);
            for (String f : files) {
                if (isSellinuxEnable) {
                    String fileContext = null;
                    try {
                        Method method = clazz.getDeclaredMethod("getFileContext", String.class);
                        if (method != null){
                            Object mObj = method.invoke((Object) null, path + f);
                            fileContext = (String) mObj;
                        }
                    } catch (NoSuchMethodException e) {
                    } catch (InvocationTargetException e) {
                    } catch (IllegalAccessException e) {
                    }
                    // Only files with a readable SELinux context are listed
                    if (fileContext != null) {
                        // The File holds only the bare entry name, not joined with path.
                        list.add(new File(f));
                    }
                } else {
                    list.add(new File(f));
                }
            }
        }
        return list;
    }

    public static String read(String path) throws IOException {
        return read(new File(path));
    }

    public static String read(File file) throws IOException {
        FileReader stream = null;
        try {
            stream = new FileReader(file);
            final char[] buffer = new char[128];
            Arrays.fill(buffer, ' ');
            final StringBuilder builder = new StringBuilder();
            int n;
            // Reads 128-char chunks until read returns -1 at end of stream; n is the count
            // actually filled, so a short last chunk appends no stale characters.
            while ((n = stream.read(buffer, 0, buffer.length)) > 0) {
                builder.append(buffer, 0, n);
            }
            return builder.toString().trim();
        } catch (IOException e) {
            // Open or read failures yield an empty string; only an IOException from close in the
            // finally block reaches the caller.
            return "";
        } catch (IllegalArgumentException e) {
            return "";
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }
}
