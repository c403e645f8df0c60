/*
 * Tests BaseAPI's error mapping, its download failures, DeviceIdUtils' persistence and the L1
 * cipher. Anonymous BaseAPI subclasses give the tests access to its request helpers.
 */
package com.talletra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.talletra.exception.MDKException;
import com.talletra.exception.MDKHttpStatusException;
import com.talletra.http.BaseAPI;
import com.talletra.sdk.utils.DeviceIdUtils;
import com.talletra.sdk.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;

import stubs.StubServer;

public class SdkRulesTest extends SdkTestBase {

	/**
	 * Routes the stub path to answer with the given status and body, posts to it, and returns the
	 * MDKException it causes. fail throws, so the final return is reached only as far as the
	 * compiler is concerned.
	 */
	private static MDKException postError(String answer, int status) throws Exception {
		StubServer.route("/test/answer", call -> call.reply(status, answer));
		try {
			new BaseAPI() {
				String post() throws MDKException {
					return doPost("https://game-api.example/test/answer", new HashMap<String, String>());
				}
			}.post();
		} catch (MDKException e) {
			return e;
		}
		fail("no error for " + answer);
		return null;
	}

	@Test
	public void baseApiTurnsAnswersIntoErrors() throws Exception {
		// The error code comes from "ec", and the message joins "ec" and "em" with a space.
		MDKException server = postError("{\"ec\":30005,\"em\":\"session\"}", 200);
		assertEquals(30005, server.getErrorCode());
		assertEquals("30005 session", server.getMessage());
		// A 200 answer whose body is not JSON gives 40104.
		assertEquals(40104, postError("<html>busy</html>", 200).getErrorCode());
		// A non-2xx status gives MDKHttpStatusException carrying the status, with code 40200
		// whatever the body's "ec" is.
		MDKException http = postError("{\"ec\":0}", 502);
		assertEquals(502, ((MDKHttpStatusException) http).getStatusCode());
		assertEquals(40200, http.getErrorCode());
	}

	@Test
	public void baseApiDownloadsWithoutAConnectionFailWithMDKException() {
		final File file = new File(activity.getCacheDir(), "a.apk");
		new BaseAPI() {
			void download() {
				try {
					// Both helpers must fail with MDKException, not another exception type, when
					// the host is unreachable.
					downloadImage("https://nowhere.example/a.png");
					fail("no error for the image");
				} catch (MDKException expected) {
				}
				try {
					downloadFile("https://nowhere.example/a.apk", file);
					fail("no error for the file");
				} catch (MDKException expected) {
				}
			}
		}.download();
	}

	@Test
	public void deviceIdIsKeptAcrossInstancesAndInItsEncryptedFile() throws Exception {
		// The ids are written under public external storage, so storage must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		init();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"moresdk/1001duoqudao");
		dir.mkdirs();
		// The empty file named "xxxa" is created in the directory before any DeviceIdUtils
		// instance exists.
		assertTrue(new File(dir, "xxxa").createNewFile());
		DeviceIdUtils first = new DeviceIdUtils(activity);
		String id = first.getDeviceIdSP();
		// The id ends with the appid 1001, and new instances read the same id from shared
		// preferences and from the file.
		assertTrue(id.endsWith("1001"));
		assertEquals(id, new DeviceIdUtils(activity).getDeviceIdSP());
		assertEquals(id, new DeviceIdUtils(activity).getDeviceIdFile());
		String stored = new String(java.nio.file.Files.readAllBytes(new File(dir, "xxxo").toPath()));
		// The file "xxxo" does not hold the id's prefix in plain form.
		assertNotEquals(id.replace("1001", ""), stored);
	}

	@Test
	public void l1CipherRoundTripsAndRefusesNonHex() {
		String plain = "device-7f3a 设备";
		// Different keys must give different output for the same text.
		String sealed = Utils.L1Encrypt(plain, 0x13);
		assertNotEquals(Utils.L1Encrypt(plain, 0x14), sealed);
		assertEquals(plain, Utils.L1Decrypt(sealed, 0x13));
		// Decrypting with the wrong key must not restore the text; input that is not hex gives
		// null rather than an exception.
		assertNotEquals(plain, Utils.L1Decrypt(sealed, 0x14));
		assertNull(Utils.L1Decrypt("not hex", 0x13));
	}
}
