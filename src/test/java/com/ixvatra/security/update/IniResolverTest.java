/*
 * Loads a fixed INI text through IniResolver and checks how its sections, keys, values and comment
 * lines come out, then saves it to a temp file and reads it back for equality.
 */
package com.ixvatra.security.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IniResolverTest {
    /**
     * Covers a BOM before a key outside any section, CRLF and LF endings, ';' and '#' comment
     * lines, padding around a key and value, a value holding '=' and ';', a key with no '=', and
     * [version] given twice.
     */
    private static final String TEXT = "\uFEFForphan=1\r\n; note\n[version]\n data = 1.2.3 \n"
            + "# x=9\nurl=http://h/a?b=c;d\nflag\n[info]\nsize=10\n[version]\ndata=1.2.4\n";

    @Test
    public void parsesSectionsKeysAndComments() {
        IniResolver ini = new IniResolver();
        assertTrue(ini.load(TEXT.getBytes(StandardCharsets.UTF_8)));
        assertEquals(Arrays.asList("version", "info"), ini.getAllSection());
        assertEquals(Arrays.asList("data", "url", "flag"), ini.getAllKey("version"));
        // The second [version] section's data=1.2.4 wins over the padded 1.2.3 given before it.
        assertEquals("1.2.4", ini.getValue("version", "data"));
        assertEquals("http://h/a?b=c;d", ini.getValue("version", "url"));
        assertNull(ini.getValue("version", "flag"));
        assertNull(ini.getValue("version", "x"));
        assertTrue(ini.getAllKey("missing").isEmpty());
        // A text whose only key stands before any section header loads as false.
        assertFalse(new IniResolver().load(new StringReader("a=1\n; only\n")));
    }

    @Test
    public void saveLoadsBackEqual() throws Exception {
        IniResolver ini = new IniResolver();
        ini.load(new StringReader(TEXT));
        File f = File.createTempFile("ini", ".new");
        assertTrue(ini.save(f, true));
        IniResolver back = new IniResolver();
        assertTrue(back.load(f));
        assertTrue(back.isEqual(ini));
        back.load(new StringReader("[info]\nsize=11\n"));
        assertFalse(back.isEqual(ini));
    }
}
