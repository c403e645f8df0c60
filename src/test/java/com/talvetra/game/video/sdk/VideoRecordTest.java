/*
 * Records, previews and uploads short videos through GameVideoSdk.startRecord on a shadowed
 * camera, then checks what reaches the game's callback and the stub servers. Each test opens
 * MediaRecorderNativeActivity from the intent that startRecord fires at a plain host activity. It
 * then presses the record control for set lengths of looper time and reads the outcome from the
 * results list. The media player shadow reports every file as 3500 ms long, which the stats upload
 * turns into a duration of "3".
 */
package com.talvetra.game.video.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.talletra.exception.MDKException;
import com.talletra.http.HttpRequester;
import com.talletra.sdk.SdkTestBase;
import com.talvetra.game.video.sdk.log.MoMoLog;
import com.torbenix.wxshare.R;
import com.yixia.weibo.sdk.VCamera;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StubServer;
import stubs.VideoServers;

/** A phone's screen, tall enough for the recorder's 3:4 preview and the controls below it. */
@Config(qualifiers = "w360dp-h760dp")
public class VideoRecordTest extends VideoTestBase {
	/**
	 * Callbacks can arrive while the test polls this list with await, so it uses a list that
	 * allows concurrent reads and writes.
	 */
	private final List<String> results = new CopyOnWriteArrayList<String>();
	/**
	 * Turns each callback into a string. success carries the first file, which the tests compare
	 * with the uploaded URL, and fail carries the MDKException's error code.
	 */
	private final GameVideoSdkCallback game = new GameVideoSdkCallback() {
		public void doSucess(String... files) {
			results.add("success " + files[0]);
		}

		public void onCancel() {
			results.add("cancel");
		}

		public void onFail(Exception e) {
			results.add("fail " + ((MDKException) e).getErrorCode());
		}
	};
	private MediaRecorderNativeActivity screen;

	/**
	 * Every test gets one rear camera, flash support and a media player that reports 3500 ms for
	 * any source; a test that needs a front camera adds it itself.
	 */
	@Before
	public void device() {
		addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3500, 10));
	}

	/**
	 * ShadowCamera keys the info by the facing constant, so the back camera takes id 0 and the
	 * front camera id 1.
	 */
	private static void addCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(facing, info);
	}

	/**
	 * startRecord only starts an activity, and Robolectric does not launch it, so the test builds
	 * the screen from the captured intent. The 30 passed here is the length in seconds that the
	 * progress bar fills against.
	 */
	private MediaRecorderNativeActivity open(String bucket, CameraType type) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GameVideoSdk.getInstance().startRecord(bucket, 30, "u-7", "ext-1", type, game, host);
		Intent start = shadowOf(host).getNextStartedActivity();
		assertEquals(MediaRecorderNativeActivity.class.getName(), start.getComponent().getClassName());
		ActivityController<MediaRecorderNativeActivity> controller = Robolectric.buildActivity(
				MediaRecorderNativeActivity.class, start).setup();
		screen = controller.get();
		return screen;
	}

	private <T extends View> T view(int id) {
		return screen.findViewById(id);
	}

	/**
	 * Sends down, idles the main looper for the given time, then sends up, so the length of the
	 * recorded part is measured in looper time.
	 */
	private void press(long millis) {
		View control = view(R.id.record_controller);
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Whether the progress bar is filled at this share of its width. */
	private boolean filledAt(float share) {
		// Draws the view into a bitmap and samples its top row at the given share of the width;
		// the filled part is the green 0x43A047.
		ProgressView progress = view(R.id.record_progress);
		Bitmap bitmap = Bitmap.createBitmap(progress.getWidth(), progress.getHeight(), Bitmap.Config.ARGB_8888);
		progress.draw(new Canvas(bitmap));
		return bitmap.getPixel((int) (progress.getWidth() * share), 0) == Color.rgb(0x43, 0xA0, 0x47);
	}

	/**
	 * The first folder under VCamera's cache path, where the recording's parts and its encoded mp4
	 * are kept.
	 */
	private File mediaFolder() {
		return new File(VCamera.getVideoCachePath()).listFiles()[0];
	}

	@Test
	public void recordEncodePreviewAndUploadTheVideo() throws Exception {
		open("farm-videos", CameraType.MVKAllCamera);
		// With the 30 s length, 2000 ms fills 2/30 ≈ 6.7% of the bar, so it is green at 6% and not
		// at 7%; the finish button stays hidden. Adding 1500 ms gives 3500/30 ≈ 11.7%, green at
		// 11%, and finish appears.
		press(2000);
		assertTrue(filledAt(0.06f));
		assertFalse(filledAt(0.07f));
		assertEquals(View.INVISIBLE, view(R.id.button_finish).getVisibility());
		press(1500);
		assertTrue(filledAt(0.11f));
		assertEquals(View.VISIBLE, view(R.id.button_finish).getVisibility());

		// The first finish encodes: a ProgressDialog is shown and dismissed, and the folder's
		// <name>.mp4 holds one line per recorded part in order.
		view(R.id.button_finish).performClick();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
		assertEquals(View.VISIBLE, view(R.id.button_preivew).getVisibility());
		File video = new File(mediaFolder(), mediaFolder().getName() + ".mp4");
		assertEquals("part 2000 ms\npart 1500 ms\n", new String(Files.readAllBytes(video.toPath()), "UTF-8"));
		// Playback starts on a posted step, so the looper runs 50 ms before the check; a click on
		// button_preivew leaves it playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(screen.isPlaying());
		view(R.id.button_preivew).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(screen.isPlaying());
		byte[] recorded = Files.readAllBytes(video.toPath());

		// The second finish uploads. success carries the store's URL, the screen finishes, the
		// recording folder is deleted, and the stored bytes equal the encoded file.
		view(R.id.button_finish).performClick();
		SdkTestBase.await(() -> !results.isEmpty());
		String url = "https://video-store.example/farm-videos/" + video.getName();
		assertEquals("success " + url, results.get(0));
		assertTrue(screen.isFinishing());
		assertFalse(video.getParentFile().exists());
		assertArrayEquals(recorded, HttpRequester.get(url, null, null));

		// The stats upload follows on its own. Its duration is the player's 3500 ms in whole
		// seconds, and changing a signed parameter afterwards must make the signature fail.
		SdkTestBase.await(() -> !StubServer.calls("/game/2/videoInfo/upload").isEmpty());
		StubServer.Call stats = StubServer.calls("/game/2/videoInfo/upload").get(0);
		assertEquals(url, stats.params.get("videoURL"));
		assertEquals("3", stats.params.get("duration"));
		assertEquals("u-7", stats.params.get("gameID"));
		assertTrue(VideoServers.signOk(stats.params));
		stats.params.put("duration", "30");
		assertFalse(VideoServers.signOk(stats.params));
	}

	@Test
	public void aFailedUploadKeepsTheScreen() {
		// 3200 ms is enough for finish to show. The first click encodes and the second uploads to
		// a bucket the store does not know, so the callback fails while the screen stays open with
		// the retry text on button_preivew.
		open("no-such-bucket", CameraType.MVKRearCamera);
		press(3200);
		view(R.id.button_finish).performClick();
		view(R.id.button_finish).performClick();
		SdkTestBase.await(() -> !results.isEmpty());
		assertTrue(results.get(0).startsWith("fail"));
		assertFalse(screen.isFinishing());
		assertEquals("上传失败，请重新上传....", ((Button) view(R.id.button_preivew)).getText().toString());
	}

	@Test
	public void backClosesAtOnceOrAsksFirst() {
		// With nothing recorded, back finishes at once; after 1000 ms of recording it asks first,
		// and the dialog's negative button gives the video up and finishes.
		open("farm-videos", CameraType.MVKAllCamera);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		open("farm-videos", CameraType.MVKAllCamera);
		press(1000);
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("放弃这段视频吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void frontCameraModeNeedsAFrontCamera() {
		// device() adds only a back camera, so the front-only mode fails with code 40231 and
		// closes the screen.
		open("farm-videos", CameraType.MVKFrontCamera);
		assertEquals("[fail 40231]", results.toString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cameraSwitchAndFlashFollowTheCamera() {
		// The LED box follows the camera in use: it is enabled after one switch, and after
		// switching back it is both unchecked and disabled, so the flash state does not carry
		// over.
		addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
		open("farm-videos", CameraType.MVKAllCamera);
		CheckBox switcher = view(R.id.record_camera_switcher);
		CheckBox led = view(R.id.record_camera_led);
		assertEquals(View.VISIBLE, switcher.getVisibility());
		switcher.performClick();
		assertTrue(led.isEnabled());
		led.performClick();
		assertTrue(led.isChecked());
		switcher.performClick();
		assertFalse(led.isChecked());
		assertFalse(led.isEnabled());
	}

	@Test
	public void initKeepsTheAppAndStartsTheServices() {
		// init in VideoTestBase puts the cache under DCIM/farm_videos, stores the app id and
		// starts AssertService. Writing the saved referee list and the certificate into the files
		// dir finishes later, so that part is awaited.
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/farm_videos/",
				VCamera.getVideoCachePath());
		assertEquals("1001", SharedPrefsUtil.getValue(app, "appid", null));
		assertEquals("com.yixia.camera.demo.service.AssertService",
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		SdkTestBase.await(() -> new File(app.getFilesDir(), "445999").exists() && new File(app.getFilesDir(), "MomoRootCA.der").exists());
	}

	@Test
	public void moMoLogDebugSwitchesTheLogOnAndOff() {
		// DEBUG is read on every call: while false the message is dropped, while true it is logged
		// at INFO. A list is printed one element per line as [index]:value, with null written as
		// null.
		MoMoLog.DEBUG = false;
		MoMoLog.i("farm-quiet");
		MoMoLog.DEBUG = true;
		MoMoLog.i("farm-loud");
		MoMoLog.i(Arrays.asList("farm-list", null));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("farm-quiet")));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("farm-loud") && l.type == Log.INFO));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("[0]:farm-list,\n[1]:null")));
	}
}
