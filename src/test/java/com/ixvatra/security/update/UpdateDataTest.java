/*
 * Runs a data update and an APK download end to end against a local HTTP server that serves bytes
 * from a path map. runUpdate puts a zipped words.dat, a packed info ini and a version ini on the
 * server, lets UpdateCheck find the pending item, then hands both inis to UpdateData. Each run's
 * outcome is set through the MD5 the info ini gives for the zip, and is read back from the file,
 * the item version and the manager's data version.
 */
package com.ixvatra.security.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alterel.configmanager.ServiceConfigManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateDataTest {
    /**
     * Paths the server answers; each update run adds to it, so later runs still see earlier
     * entries.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private File target;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which root then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = files.get(ex.getRequestURI().getPath());
            // A length of -1 tells HttpServer that no body follows, as for an unknown path.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String root = "http://127.0.0.1:" + server.getAddress().getPort();
        ServiceConfigManager cfg = ServiceConfigManager.getInstanse(app);
        // Both the update host and the download host roots point at this server.
        cfg.setStringValue("server_root_update.service.example", root);
        cfg.setStringValue("server_root_dl.update.service.example", root);
        UpdateManager mgr = UpdateManager.getInstance();
        mgr.initialize(app);
        // words.dat is registered with its own name as data path, its file gets the content old,
        // and its file version is recorded as 1.0, which getItemVersion reports until an update
        // succeeds.
        UpdateManager.Item item = new UpdateManager.Item();
        item.dataPath = "words.dat";
        mgr.putItem("words.dat", item);
        target = new File(mgr.getItemPath("words.dat"));
        Files.write(target.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        cfg.setFileVersion(target.getPath(), "1.0");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Serves the inis of data version dataVersion with a zip holding "new"; returns the finished update. */
    private UpdateData runUpdate(String dataVersion, boolean badMd5) throws Exception {
        byte[] words = zip("words.dat", "new".getBytes(StandardCharsets.UTF_8));
        files.put("/data/words.zip", words);
        // The entry for words.dat names the zip's path, its size and MD5, and the MD5 of the
        // unpacked content; with badMd5 the MD5 is 00, which no digest of the zip matches.
        byte[] info = ("[global]\ndescription=words\n[words.dat]\npath=/data/words.zip\nsize=" + words.length
                + "\ncompressed=1\nmd5=" + (badMd5 ? "00" : md5(words)) + "\nmd5_target="
                + md5("new".getBytes(StandardCharsets.UTF_8)) + "\n").getBytes(StandardCharsets.UTF_8);
        // The info ini comes packed, with the MD5 of its text.
        files.put("/alterel_lite_cn/data_info_" + dataVersion + ".zip", zip("data_info.ini", info));
        // The version ini names the data version, lists words.dat at 2.0 and points info at the
        // packed info ini of that data version.
        files.put("/alterel_lite_cn/version_data2.ini", ("[version]\ndata=" + dataVersion + "\ndata_switch=2\nwords.dat=2.0\n"
                + "[info]\npath=/alterel_lite_cn/data_info_" + dataVersion + ".zip\ncompressed=1\nmd5_target=" + md5(info) + "\n")
                .getBytes(StandardCharsets.UTF_8));

        // run is called on this thread, so the check has finished when its error and result are
        // read.
        UpdateCheck check = new UpdateCheck(UpdateTask.TYPE_UPDATE_DATA);
        check.run();
        assertEquals(0, check.getLastError());
        assertEquals(1, check.getResult().dataIDList.size());
        UpdateData data = new UpdateData();
        data.setUpdateIni(check.getDataVersionIni(), check.getDataInfoIni());
        data.run();
        return data;
    }

    @Test
    public void dataUpdateReplacesTheFileUnlessItsMd5Differs() throws Exception {
        // The failing run must leave both the file's old content and its version 1.0 in place.
        UpdateData bad = runUpdate("2.0", true);
        assertEquals(UpdateTask.ERROR_MD5_MISMATCH, bad.getLastError());
        assertEquals("old", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertEquals("1.0", UpdateManager.getInstance().getItemVersion("words.dat"));

        // The second run serves a new data version, so its info ini lives at a new path.
        UpdateData good = runUpdate("3.0", false);
        assertEquals(0, good.getLastError());
        assertEquals("new", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertEquals("2.0", UpdateManager.getInstance().getItemVersion("words.dat"));
        assertEquals("3.0", UpdateManager.getInstance().getDataVersion());
    }

    @Test
    public void apkAgentDownloadsThePackageAndReportsIt() throws Exception {
        byte[] apk = "apk".getBytes(StandardCharsets.UTF_8);
        files.put("/apk/new.apk", apk);
        // A one-slot array lets the anonymous callback hand its outcome back to the test.
        final String[] result = new String[1];
        new DownloadApkAgent("http://127.0.0.1:" + server.getAddress().getPort() + "/apk/new.apk", md5(apk), false,
                new DownloadApkAgent.DownloadResult() {
                    public void downloadComplete() { result[0] = "complete"; }
                    public void downloadFail() { result[0] = "fail"; }
                }).run();
        assertEquals("complete", result[0]);
        assertArrayEquals(apk, Files.readAllBytes(new File(DownloadApkAgent.getApkFileApth()).toPath()));
    }

    private static byte[] zip(String name, byte[] body) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the end of the archive, so the bytes are taken only
        // after the try block.
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            zos.putNextEntry(new ZipEntry(name));
            zos.write(body);
        }
        return zip.toByteArray();
    }

    private static String md5(byte[] b) throws Exception {
        // Every MD5 the inis carry is hex-encoded the same way.
        return Miscellaneous.encodeHex(MessageDigest.getInstance("MD5").digest(b));
    }
}
