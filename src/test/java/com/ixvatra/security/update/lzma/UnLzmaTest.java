/*
 * Writes a text through org.tukaani's LZMA encoder, checks that UnLzma.unzip decodes it back with
 * result 0, then overwrites the source with three bytes and checks that unzip returns 2 and
 * deletes the output the first run left.
 */
package com.ixvatra.security.update.lzma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UnLzmaTest {

    @Test
    public void decodesLzmaAndDropsTheTargetOfABrokenFile() throws Exception {
        byte[] text = "bundled database bytes".getBytes(StandardCharsets.UTF_8);
        File src = File.createTempFile("asset", ".lzma");
        // An input size of -1 makes the encoder mark the end of the stream instead of storing a
        // length.
        try (LZMAOutputStream out = new LZMAOutputStream(new FileOutputStream(src), new LZMA2Options(), -1)) {
            out.write(text);
        }
        File dst = new File(src.getPath() + ".out");
        assertEquals(0, new UnLzma().unzip(src.getPath(), dst.getPath()));
        assertArrayEquals(text, Files.readAllBytes(dst.toPath()));

        Files.write(src.toPath(), new byte[] {1, 2, 3});
        assertEquals(2, new UnLzma().unzip(src.getPath(), dst.getPath()));
        assertFalse(dst.exists());
    }
}
