/*
 * Tests WebConnection against a local NuServer that records each request it receives. Each test
 * gets a fresh server and a fresh connection set to encrypt with the server's game key, and both
 * are stopped afterwards. The tests check encrypted GET and POST parameters, the outer envelope
 * fields, an unencrypted download with its CRC, and that CrypterSession's stream ciphers agree
 * with its one-shot encrypt.
 */
package com.zenlelor.util.net;

import static org.junit.Assert.*;

import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class WebConnectionTest {
	NuServer server;
	WebConnection conn;

	@Before
	public void setUp() throws Exception {
		server = new NuServer();
		conn = new WebConnection();
		// The key must equal server.gameKey, because the tests assert that the server reports this
		// key and a valid signature.
		conn.enableEncryption(true);
		conn.setEncryptionKey(server.gameKey);
	}

	@After
	public void tearDown() {
		conn.stopConnection();
		server.stop();
	}

	@Test
	public void encryptedGetPostAndDownload() throws Exception {
		conn.sendRequest(server.base + "/q?a=1&b=two");
		assertNull(conn.waitForServerResponse());
		NuServer.Req get = server.await("/q", "a", "1");
		assertEquals("two", get.params.get("b"));
		assertTrue(get.sigOk);
		assertEquals(server.gameKey, get.key);

		// Names and values are parallel arrays, so "k" pairs with "v" and "n" pairs with "3".
		conn.sendRequest(server.base + "/f", new String[] { "k", "n" }, new String[] { "v", "3" });
		conn.waitForServerResponse();
		NuServer.Req post = server.await("/f", "k", "v");
		assertEquals("POST", post.method);
		assertEquals("3", post.params.get("n"));

		byte[] data = new byte[5000];
		// The cast keeps the low eight bits, so i = 40 gives 280, which becomes 24.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
		server.files.put("d.bin", data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encryption is switched off first, so out should receive the raw bytes that are compared
		// with data.
		conn.enableEncryption(false);
		conn.downloadFile(server.base + "/files/d.bin", out);
		conn.waitForServerResponse();
		assertArrayEquals(data, out.toByteArray());
		assertEquals(NuServer.crc(data), conn.getLastCrc());
	}

	@Test
	public void envelopeCarriesProtocolIvAndGame() throws Exception {
		conn.sendRequest(server.base + "/q?x=1");
		conn.waitForServerResponse();
		NuServer.Req get = server.await("/q", "x", "1");
		assertEquals("4", get.outer.get("p"));
		assertEquals(64, get.outer.get("i").length());
		assertEquals(String.valueOf(NuCore.getGameId()), get.outer.get("gid"));

		conn.setProtocolProperties("g7");
		conn.sendRequest(server.base + "/f", new String[] { "y" }, new String[] { "2" });
		conn.waitForServerResponse();
		assertEquals("g7", server.await("/f", "y", "2").outer.get("g"));

		// This connection never enables encryption, so the server should see no "v" field and no
		// key.
		WebConnection plain = new WebConnection();
		plain.sendRequest(server.base + "/q?z=3");
		plain.waitForServerResponse();
		NuServer.Req p = server.await("/q", "z", "3");
		assertNull(p.outer.get("v"));
		assertNull(p.key);
		plain.stopConnection();
	}

	@Test
	public void cipherStreamsEncryptAndDecrypt() throws Exception {
		CrypterSession c = new CrypterSession();
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		try (OutputStream out = c.encryptOutputStream(sink, server.gameKey)) {
			out.write("x=1".getBytes());
		}
		// The sink is read only after try-with-resources has closed out.
		assertArrayEquals(c.encrypt(server.gameKey.getBytes(), "x=1".getBytes()), sink.toByteArray());
		assertEquals("x=1", new String(c.decryptInputStream(new ByteArrayInputStream(sink.toByteArray()), server.gameKey).readAllBytes()));
	}
}
