/*
 * Runs NwHttpLib against a local server and reads the callbacks the engine receives from
 * ShadowNwHttpConnection.calls. setUp clears that list, sets the server url, creates main and
 * starts the server before calling Initialize; tearDown closes the server.
 */
package com.norvitra.httplib;

import com.zenlelor.namcoworks.main;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NwHttpLibTest {
    private final List<Object[]> engine = ShadowNwHttpConnection.calls;
    private NwHttpServer server;

    @Before
    public void setUp() throws Exception {
        engine.clear();
        NuCore.Servers.setSdrUrl(NuServer.sdr());
        Robolectric.buildActivity(main.class).setup();
        server = new NwHttpServer();
        assertTrue(NwHttpLib.Initialize(server.url()));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The engine's callbacks once count have come, after a moment for any extra one. */
    private List<Object[]> callbacks(int count) throws InterruptedException {
        // Polls every 10 ms for up to 500 rounds, about 5 s, then waits 100 ms more so that an
        // extra callback would show up in the count.
        for (int i = 0; i < 500 && engine.size() < count; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        return engine;
    }

    @Test
    public void loginPostCarriesTheVersionAndTheAnswerReachesTheEngine() throws Exception {
        server.replies.put("/Api/login", "{\"status\":1,\n\"pid\":\"p1\"}");
        assertTrue(NwHttpLib.postHttpRequest("/Api/login", "json={\"op\":1,\"pid\":\"p1\"}", 5000, 7));
        // The newline in the reply is gone from what the engine receives, and request id 7 comes
        // back with the reply.
        assertArrayEquals(new Object[] {true, 7, "{\"status\":1,\"pid\":\"p1\"}"}, callbacks(1).get(0));
        String[] request = server.requests.get(0);
        assertEquals("/Api/login", request[0]);
        assertTrue(request[1].startsWith("json="));
        JSONObject json = new JSONObject(request[1].substring(5));
        // For op 1 the library adds a "version" field of "1" to the json and keeps pid.
        assertEquals("1", json.getString("version"));
        assertEquals("p1", json.getString("pid"));
    }

    @Test
    public void otherOpsGoUnchangedAndAnUnreachableServerIsOneFailure() throws Exception {
        server.replies.put("/Api/gift", "{}");
        NwHttpLib.postHttpRequest("/Api/gift", "json={\"op\":8}", 5000, 1);
        callbacks(1);
        // The op 8 request goes out exactly as given.
        assertEquals("json={\"op\":8}", server.requests.get(0)[1]);

        server.close();
        engine.clear();
        NwHttpLib.postHttpRequest("/Api/gift", "json={\"op\":8}", 5000, 2);
        List<Object[]> calls = callbacks(1);
        assertEquals(1, calls.size());
        // With the server closed, the request yields exactly one callback: failure, its id 2, and
        // no body.
        assertArrayEquals(new Object[] {false, 2, null}, calls.get(0));
    }
}
