/*
 * Checks that the HTTP library posts requests, keeps a session value between calls, downloads
 * files into the activity's cache directory and reports failures, all against a local
 * LiveTuningServer. setUp clears the static call lists of both shadows and the shared cookie
 * string, then initializes the library with the server's URL. Each test serves bytes through
 * server.content and checks server.requests and the recorded engine callbacks. Posts and downloads
 * answer on other threads, so the helpers poll the call lists in 10 ms steps, up to 500 times.
 */
package com.vellafen.nwlthttp;

import com.vellafen.utils.NwltCommandData;
import com.vellafen.utils.NwltFileInfoData;
import com.zenlelor.namcoworks.main;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NwltHttpLibTest {
    private LiveTuningServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // The shadow call lists are static, so they are cleared here to keep an earlier test's
        // calls out of the index-based checks.
        ShadowNwltHttpConnection.calls.clear();
        ShadowNwltDownloadFile.calls.clear();
        // Without this reset, a cookie kept from an earlier test would be sent with the first
        // request.
        NwltHttpConnection.formattedCookies = "";
        // The SDR URL is set before main is built; setUp uses the activity only for its cache
        // directory.
        NuCore.Servers.setSdrUrl(NuServer.sdr());
        dir = Robolectric.buildActivity(main.class).setup().get().getCacheDir();
        server = new LiveTuningServer();
        assertTrue(NwltHttpLib.Initialize(server.url()));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Waits about five seconds for the list to hold an element at index. If it never does,
     * calls.get throws IndexOutOfBoundsException and the test fails.
     */
    private static Object[] waitFor(List<Object[]> calls, int index) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() <= index; i++) {
            Thread.sleep(10);
        }
        return calls.get(index);
    }

    private Object[] post(String command, String json, int id) throws InterruptedException {
        // A null body is sent with length 0. The third post in the first test shows that such a
        // request reaches the server as a GET.
        assertTrue(NwltHttpLib.postHttpRequest(command, json, json == null ? 0 : json.length(), id));
        // Waits for the element at the list's current size, which is the answer this post is
        // expected to add.
        return waitFor(ShadowNwltHttpConnection.calls, ShadowNwltHttpConnection.calls.size());
    }

    private NwltFileInfoData download(String path) throws InterruptedException {
        // The download is written to pack.tmp in the cache directory, from the server URL plus the
        // given path.
        NwltFileInfoData file = new NwltFileInfoData("pack.bin", new File(dir, "pack.tmp").getPath(), "pack.bin", 3, null, null, true, 0,
                new NwltCommandData(1, true, false, server.url() + path));
        assertTrue(NwltHttpLib.downloadFile(file));
        // Waits for the finishing callback rather than a call count, because the number of
        // DataDownloaded calls before it can vary.
        for (int i = 0; i < 500 && !ShadowNwltDownloadFile.calls.stream().anyMatch(c -> c[0].equals("FileDownloadFinishedCallback")); i++) {
            Thread.sleep(10);
        }
        return file;
    }

    @Test
    public void postsKeepTheSessionCookieAndGetAnswers() throws Exception {
        server.content.put("/session", "{\"ok\":1}".getBytes(StandardCharsets.UTF_8));
        server.content.put("/packs", "{\"packs\":\n[]}".getBytes(StandardCharsets.UTF_8));
        // An answer is recorded as {success, request id, body text}.
        assertArrayEquals(new Object[] {true, 1, "{\"ok\":1}"}, post("/session", "{\"udid\":\"u\"}", 1));
        // The served body holds a newline that the answer lacks, so the library drops line breaks
        // from what it returns.
        assertArrayEquals(new Object[] {true, 2, "{\"packs\":[]}"}, post("/packs", "{\"pack\":3}", 2));
        assertArrayEquals(new Object[] {true, 3, "{\"packs\":[]}"}, post("/packs", null, 3));

        // Recorded requests are {method, path, value at index 2, body}. The first request's value
        // must reappear in the POST to /packs, while the GET carries null there.
        String session = server.requests.get(0)[2];
        assertNotNull(session);
        assertArrayEquals(new String[] {"POST", "/packs", session, "{\"pack\":3}"}, server.requests.get(1));
        assertArrayEquals(new String[] {"GET", "/packs", null, ""}, server.requests.get(2));
    }

    @Test
    public void downloadedFileReachesTheEngineWithItsSizesAndCrc() throws Exception {
        // A fixed seed gives the same 40000 bytes on every run.
        byte[] data = new byte[40000];
        new Random(5).nextBytes(data);
        server.content.put("/pack.bin", data);
        // The session post comes first so the check at the end can compare its recorded value with
        // the download request's.
        server.content.put("/session", new byte[0]);
        post("/session", "{}", 1);

        NwltFileInfoData file = download("/pack.bin");
        List<Object[]> engine = ShadowNwltDownloadFile.calls;
        int total = 0;
        // Every call except the last must be DataDownloaded with a byte count, and the counts must
        // add up to all 40000 bytes.
        for (Object[] c : engine.subList(0, engine.size() - 1)) {
            assertEquals("DataDownloaded", c[0]);
            total += (Integer) c[1];
        }
        assertEquals(data.length, total);
        assertArrayEquals(new Object[] {"FileDownloadFinishedCallback", true, file}, engine.get(engine.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(new File(file.m_tempPath).toPath()));
        CRC32 crc = new CRC32();
        crc.update(data);
        // The CRC is stored as lowercase hex without leading zeros, which is the form
        // Long.toHexString produces.
        assertEquals(Long.toHexString(crc.getValue()), file.m_calculatedCrc);
        assertEquals(server.requests.get(0)[2], server.requests.get(1)[2]);
    }

    @Test
    public void anUnreachableServerFailsRequestsAndDownloads() throws Exception {
        // With the server closed, both the POST and the body-less GET report false with a null
        // body.
        server.close();
        assertArrayEquals(new Object[] {false, 4, null}, post("/packs", "{}", 4));
        assertArrayEquals(new Object[] {false, 5, null}, post("/packs", null, 5));
        NwltFileInfoData file = download("/pack.bin");
        // Index 0 means the failure callback arrives with no DataDownloaded before it, and no CRC
        // is set.
        assertArrayEquals(new Object[] {"FileDownloadFinishedCallback", false, file}, ShadowNwltDownloadFile.calls.get(0));
        assertNull(file.m_calculatedCrc);
    }

    @Test
    public void aPathTheServerDoesNotHaveFailsTheDownload() throws Exception {
        // The server holds nothing at /missing.bin, so the last callback must report failure.
        NwltFileInfoData file = download("/missing.bin");
        List<Object[]> c = ShadowNwltDownloadFile.calls;
        assertArrayEquals(new Object[] {"FileDownloadFinishedCallback", false, file}, c.get(c.size() - 1));
    }
}
