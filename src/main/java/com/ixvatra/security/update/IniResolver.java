package com.ixvatra.security.update;

import org.apache.http.util.EncodingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * INI text: "[section]" headers, then "key=value" lines. Names and values are trimmed and keep
 * their case; sections and keys keep file order. Lines starting with ';' or '#' are comments,
 * lines before the first section are ignored, a repeated section is merged and a repeated key
 * keeps its last value. A key line without '=' stores the key with a null value.
 */
public class IniResolver {
    private final LinkedHashMap<String, LinkedHashMap<String, String>> mSections =
            new LinkedHashMap<String, LinkedHashMap<String, String>>();

    /**
     * Replaces the content. False on a read error or when the text holds no section.
     */
    public synchronized boolean load(Reader reader) {
        mSections.clear();
        if (reader == null) {
            return false;
        }
        try {
            BufferedReader br = new BufferedReader(reader);
            LinkedHashMap<String, String> cur = null;
            String line;
            boolean first = true;
            while ((line = br.readLine()) != null) {
                if (first && line.length() > 0 && line.charAt(0) == '\uFEFF') {
                    line = line.substring(1);
                }
                first = false;
                line = line.trim();
                if (line.length() == 0 || line.charAt(0) == ';' || line.charAt(0) == '#') {
                    continue;
                }
                if (line.charAt(0) == '[' && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1).trim();
                    cur = mSections.get(name);
                    if (cur == null) {
                        cur = new LinkedHashMap<String, String>();
                        mSections.put(name, cur);
                    }
                    continue;
                }
                if (cur == null) {
                    continue;
                }
                int eq = line.indexOf('=');
                String key = (eq < 0 ? line : line.substring(0, eq)).trim();
                if (key.length() > 0) {
                    cur.put(key, eq < 0 ? null : line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            mSections.clear();
            return false;
        }
        return !mSections.isEmpty();
    }

    /** UTF-8 text. */
    public boolean load(byte[] data) {
        if (data == null) {
            return false;
        }
        return load(new StringReader(EncodingUtils.getString(data, "UTF-8")));
    }

    /** A UTF-8 file; false when it is missing or unreadable. */
    public boolean load(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return load(new InputStreamReader(is, "UTF-8"));
        } catch (IOException e) {
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes the content in UTF-8 as load reads it, CRLF line ends. With bSync the data is
     * flushed to the device before returning. A failed write deletes the file.
     */
    public synchronized boolean save(File file, boolean bSync) {
        if (file == null) {
            return false;
        }
        FileOutputStream fos = null;
        boolean ok = false;
        try {
            fos = new FileOutputStream(file);
            Writer w = new OutputStreamWriter(fos, "UTF-8");
            for (Map.Entry<String, LinkedHashMap<String, String>> sec : mSections.entrySet()) {
                w.write("[" + sec.getKey() + "]\r\n");
                for (Map.Entry<String, String> kv : sec.getValue().entrySet()) {
                    w.write(kv.getValue() == null ? kv.getKey() : kv.getKey() + "=" + kv.getValue());
                    w.write("\r\n");
                }
            }
            w.flush();
            if (bSync) {
                fos.getFD().sync();
            }
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    ok = false;
                }
            }
            if (!ok) {
                file.delete();
            }
        }
        return ok;
    }

    /** Null when the section or key is absent, or the key has no '='. */
    public synchronized String getValue(String section, String key) {
        Map<String, String> sec = mSections.get(section);
        return sec == null ? null : sec.get(key);
    }

    /** Section names in file order (a copy). */
    public synchronized Collection<String> getAllSection() {
        return new ArrayList<String>(mSections.keySet());
    }

    /** Key names of a section in file order (a copy), empty when the section is absent. */
    public synchronized Collection<String> getAllKey(String section) {
        Map<String, String> sec = mSections.get(section);
        return sec == null ? new ArrayList<String>() : new ArrayList<String>(sec.keySet());
    }

    /** Same sections, keys and values, in any order. */
    public boolean isEqual(IniResolver other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        LinkedHashMap<String, LinkedHashMap<String, String>> theirs;
        synchronized (other) {
            theirs = new LinkedHashMap<String, LinkedHashMap<String, String>>(other.mSections);
        }
        synchronized (this) {
            return mSections.equals(theirs);
        }
    }
}
