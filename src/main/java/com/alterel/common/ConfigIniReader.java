/*
 * Reads an INI-style configuration bundled as the app asset "cfg" and answers section and key
 * lookups from it. A lazily created singleton parses the asset with IniResolver on first use. It
 * keeps the result behind a SoftReference, so the memory can be reclaimed and the asset parsed
 * again on a later call. Every public accessor is synchronized on the instance, which also guards
 * the cache. Lookups give null, or empty text, when no context, assets or parsed config are
 * available.
 */
package com.alterel.common;

import android.content.Context;
import android.content.res.AssetManager;

import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.IniResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Iterator;

public class ConfigIniReader {
    private final static String ENCODING = "utf-8";

    public final static String CFG_KEY_NAME_FNUI = "fnui";
    public final static String CFG_KEY_NAME_FLAG = "flag";
    public final static String CFG_SECTION_NAME_GLOBAL = "global";

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static ConfigIniReader SINGLETON_INSTANCE = null;

    public static synchronized ConfigIniReader getInstance() {
        if (null == SINGLETON_INSTANCE) {
            SINGLETON_INSTANCE = new ConfigIniReader();
        }
        return SINGLETON_INSTANCE;
    }

    private ConfigIniReader() {
    }

    /**
     * Soft-held parse cache. It is null until the first load, and the garbage collector may clear
     * what it refers to.
     */
    private SoftReference<IniResolver> mCfgIni = null;

    /**
     * Rebuilds the INI text: each section as "[name]" followed by "key=value" lines, each ending
     * in CRLF. For example, section global with flag=1 gives "[global]\r\nflag=1\r\nflag" would
     * never repeat; the output is "[global]\r\nflag=1\r\n". A null value is appended as "null",
     * and the result is "" when nothing could be loaded.
     */
    public synchronized String getContent() {
        StringBuffer ret = new StringBuffer();
        IniResolver ir = getResolver();
        if (null != ir) {
            Collection<String> secItr = ir.getAllSection();
            Iterator<String> iSecItr = secItr.iterator();
            while (iSecItr.hasNext()) {
                String v = iSecItr.next();
                ret.append("[" + v + "]\r\n");//section
                Collection<String> keyItr = ir.getAllKey(v);
                Iterator<String> iKeyItr = keyItr.iterator();
                while (iKeyItr.hasNext()) {
                    String k = iKeyItr.next();
                    ret.append(k + "=" + getValue(v, k) + "\r\n");//key-value
                }
            }
        }
        return ret.toString();
    }

    /**
     * Null when the config cannot be loaded; otherwise whatever IniResolver returns for the
     * section.
     */
    public final synchronized Collection<String> getAllKey(String section) {
        IniResolver ir = getResolver();
        if (null != ir) {
            return ir.getAllKey(section);
        }
        return null;
    }

    public synchronized String getValue(String section, String key) {
        String ret = null;
        IniResolver ir = getResolver();
        if (null != ir) {
            ret = ir.getValue(section, key);
        }
        return ret;
    }

    /**
     * Returns the cached resolver if it is still reachable, and parses the asset again otherwise.
     * When load returns false, the method returns null without caching, so the next call tries
     * again. An IOException, such as a missing asset, is only printed, and the resolver is still
     * cached and returned.
     */
    private IniResolver getResolver() {
        IniResolver ret = null;
        if (null != mCfgIni) {
            IniResolver ir = mCfgIni.get();
            if (null != ir) {
                ret = ir;
                return ret;
            }
        }
        Context ctx = MoSecurityApplication.getInstance();
        if (null != ctx) {
            AssetManager am = ctx.getAssets();
            if (null != am) {
                InputStream is = null;
                InputStreamReader isr = null;
                IniResolver newir = new IniResolver();
                try {
                    is = am.open("cfg");
                    isr = new InputStreamReader(is, ENCODING);
                    if (!newir.load(isr)) {
                        return null;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The reader is closed first, then the stream. The early return null on a
                    // failed load still passes through this block.
                    if (null != isr) {
                        try {
                            isr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != is) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //缓存起来
                mCfgIni = new SoftReference<IniResolver>(newir);
                ret = newir;
            }
        }
        return ret;
    }
}
