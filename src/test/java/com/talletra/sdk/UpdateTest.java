/*
 * Drives the SDK's update check under Robolectric. External storage is mounted and the GameApi
 * stub reports a latest version of 2, so login shows an update dialog whose buttons either let
 * login go on or start a download. An optional update (lowestVersion 1) hands the download to
 * DownLoadService as a started-service intent, which the tests run by hand with runService. A
 * forced update (lowestVersion 2) downloads inside the dialog and holds login back. Tests change
 * the GameApi statics before loginToDialog, and @Before resets them for every test.
 */
package com.talletra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletra.http.DownLoadService;
import com.talletra.http.MResource;
import com.talletra.sdk.components.ChannelUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubs.GameApi;

public class UpdateTest extends SdkTestBase {
	private Application app;

	/**
	 * Runs before every test, so a test that raises lowestVersion or apkKb changes only its own
	 * run; apkKb 64 gives the expected apk length of 64 * 1024 bytes.
	 */
	@Before
	public void newVersionOnServer() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameApi.latestVersion = 2;
		GameApi.lowestVersion = 1;
		GameApi.apkKb = 64;
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * init() and the logins and codes lists come from SdkTestBase; login returns before the dialog
	 * is shown, so the helper polls until ShadowDialog has recorded one.
	 */
	private Dialog loginToDialog() {
		init();
		ChannelUser.getInstance().login(activity);
		await(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Resolves the id by its resource name at run time through MResource, so the test needs no
	 * compiled R constant for the dialog's views.
	 */
	private View view(Dialog dialog, String name) {
		return dialog.findViewById(MResource.getIdByName(activity, "id", name));
	}

	/**
	 * Robolectric does not run a started service by itself: building it, creating it and
	 * delivering one start command (flags 0, start id 1) runs the download. The await holds until
	 * the service calls stopSelf, which aFailingLinkStopsTheServiceWithoutInstall shows it also
	 * does after a failed download.
	 */
	private DownLoadService runService(Intent intent) {
		DownLoadService service = Robolectric.buildService(DownLoadService.class, intent).create()
				.startCommand(0, 1).get();
		await(() -> shadowOf(service).isStoppedBySelf());
		return service;
	}

	/**
	 * The place where the tests expect the download to be written: the storage root, under the
	 * name farm-2.apk.
	 */
	private static File apk() {
		return new File(Environment.getExternalStorageDirectory(), "farm-2.apk");
	}

	@Test
	public void optionalUpdateDownloadsInTheServiceAndLoginGoesOn() {
		Dialog dialog = loginToDialog();
		// With lowestVersion 1 the update is optional: the text names both versions, the cancel
		// row is visible and the dialog can be cancelled.
		assertEquals("Version 2\nReplaces version 1\n",
				((TextView) view(dialog, "mdk_tv_update")).getText().toString());
		assertEquals(View.VISIBLE, view(dialog, "ll_cancel").getVisibility());
		assertTrue(shadowOf(dialog).isCancelable());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.torbenix.farm.com.talvetra.com.HTTPFINISH".equals(i.getAction())));

		// OK closes the dialog, lets login finish with one entry in logins and only queues the
		// service start; nothing is downloaded until runService runs the service.
		view(dialog, "ll_ok").performClick();
		await(() -> logins.size() == 1);
		assertFalse(dialog.isShowing());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("https://game-api.example/download/farm-2.apk", start.getStringExtra("link"));
		assertEquals("Farm", start.getStringExtra("app_name"));

		// Once the service stops, it has started an ACTION_VIEW activity with the apk mime type on
		// the saved file, whose length is apkKb kilobytes.
		runService(start);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk().getPath(), install.getData().getPath());
		assertEquals(64 * 1024, apk().length());
	}

	@Test
	public void cancelLetsLoginGoOnWithoutDownload() {
		Dialog dialog = loginToDialog();
		view(dialog, "ll_cancel").performClick();
		await(() -> logins.size() == 1);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void forcedUpdateDownloadsWithTheDialogsProgressAndInstalls() {
		// Raising lowestVersion to latestVersion makes the update forced: no cancel row, not
		// cancelable, and the download runs with the dialog's own progress bar rather than through
		// the service.
		GameApi.lowestVersion = 2;
		Dialog dialog = loginToDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, view(dialog, "ll_cancel").getVisibility());
		view(dialog, "ll_ok").performClick();
		ProgressBar bar = (ProgressBar) view(dialog, "mdk_processBar");
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The dialog closes when the download ends. The install is started from the activity, not
		// the application, and logins stays empty because a forced update holds login back.
		await(() -> !dialog.isShowing());
		await(() -> bar.getProgress() == 100);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(apk().getPath(), install.getData().getPath());
		assertTrue(logins.isEmpty());
	}

	@Test
	public void forcedUpdateWithoutStorageFailsTheLoginAndCanBeTriedAgain() {
		GameApi.lowestVersion = 2;
		Dialog dialog = loginToDialog();
		// Storage is unmounted after the dialog is shown, so the first OK fails the login with
		// code 5. The dialog stays usable, and a second OK, made after storage is back, completes
		// the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		view(dialog, "ll_ok").performClick();
		await(() -> codes.contains(5));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		view(dialog, "ll_ok").performClick();
		await(() -> !dialog.isShowing());
		assertEquals(apk().getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void deletingTheNotificationCancelsTheDownload() throws Exception {
		// 4096 KB makes the download last long enough for the notification to be deleted while it
		// is still in progress.
		GameApi.apkKb = 4096;
		Intent start = new Intent(app, DownLoadService.class)
				.putExtra("link", "https://game-api.example/download/farm-2.apk").putExtra("app_name", "Farm");
		DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create()
				.startCommand(0, 1).get();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until notification 20 shows some progress, so that the cancel lands in the middle
		// of the download.
		await(() -> {
			Notification shown = shadowOf(manager).getNotification(20);
			return shown != null && shadowOf(shown).getProgress() > 0;
		});
		// Sending the deleteIntent does what dismissing the notification does: the service must
		// stop itself and remove notification 20.
		shadowOf(manager).getNotification(20).deleteIntent.send();
		await(() -> shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(manager).getNotification(20));
		// The sleep and the main-looper idle give any late download work time to post an install.
		// None must come, the file must stay short of 4096 KB, and no descriptor of this process
		// may still point at it.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(apk().length() < 4096 * 1024);
		assertFalse(isOpen(apk()));
	}

	/** Whether this process still holds the file open. */
	private static boolean isOpen(File file) throws Exception {
		// Each entry under /proc/self/fd is a symbolic link to a file the process holds open; the
		// target is compared with the real path, so a symlink in the storage path does not hide a
		// match.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// A descriptor can close between the listing and the read, so a failed read is
			// skipped.
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath())) {
					return true;
				}
			} catch (IOException gone) {
			}
		}
		return false;
	}

	@Test
	public void aFailingLinkStopsTheServiceWithoutInstall() {
		// The stub server does not serve this link and there is no app_name extra: the service
		// must still stop itself and start no install.
		Intent start = new Intent(app, DownLoadService.class)
				.putExtra("link", "https://game-api.example/download/missing.apk");
		assertNotNull(runService(start));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aRestartOfTheServiceWithoutIntentDownloadsNothing() {
		// Calls onStartCommand directly with a null intent and START_FLAG_RETRY, the way a restart
		// by the system can; the service must not throw and must post no notification 20.
		DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
		service.onStartCommand(null, Service.START_FLAG_RETRY, 2);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(20));
	}
}
