/*
 * Records video in press-and-hold segments through a native recorder, encodes the segments, plays
 * the result back on the same SurfaceView and then uploads it. onCreate reads the intent extras
 * and builds the views and recorder, and the touch listener starts and stops each segment. The
 * handler repaints the progress bar every 30 ms while recording and stops recording when the time
 * limit is reached. The first press of the finish button starts encoding, and the encode-complete
 * callback opens a MediaPlayer on the output. A later press uploads the file through OssUploader
 * and reports the outcome to the GameVideoSdk record callback. Playback is tracked by the
 * playerState and playerTargetState ints, which the MediaPlayer callbacks, the surface callbacks
 * and the onClick handler all change.
 */
package com.talvetra.game.video.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talletra.exception.MDKException;
import com.talletra.http.MResource;
import com.talvetra.game.video.sdk.http.manager.StatisticsLogHttpManager;
import com.talvetra.game.video.sdk.log.MDKError;
import com.talvetra.game.video.sdk.log.MoMoLog;
import com.yixia.camera.demo.log.Logger;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.MediaRecorderBase;
import com.yixia.weibo.sdk.MediaRecorderNative;
import com.yixia.weibo.sdk.MediaRecorderSystem;
import com.yixia.weibo.sdk.VCamera;
import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.util.DeviceUtils;
import com.yixia.weibo.sdk.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class MediaRecorderNativeActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener{

    /**
     * 600000 ms is ten minutes; maxTime is clamped to it for the progress bar, the MediaObject
     * limit, the stop timer and the touch check.
     */
    private static final int MAX_RECORD_TIME = 600000;// 最长录制时间（毫秒）

    /**
     * Handler message that repaints the progress bar and re-posts itself while recording.
     */
    private static final int MSG_INTERVAL = 0;

    /**
     * Handler message, posted with a delay, that ends the current segment when the time budget is
     * used up.
     */
    private static final int MSG_RECORD_TIME_COMPLETE = 1;

    /**
     * Repaint period in milliseconds for the progress loop.
     */
    private static final long RECORD_INTERVAL = 30L;

    /**
     * recordState values: 101 while recording, 102 after a stop or a failed encode, 103 while
     * encoding, 104 once encoded output is previewable; the finish button uploads only in 104.
     */
    private static final int ACTIVITY_RECORDING = 101;

    private static final int ACTIVITY_RECORDING_COMPLETE = 102;

    private static final int ACTIVITY_EDITING = 103;

    private static final int ACTIVITY_EDITED_AND_PREVIEW = 104;

    /**
     * playerState also takes 1, set by openVideo while preparing, and -1 after an error; neither
     * has a named constant.
     */
    private static final int STATE_IDLE = 0;

    private static final int STATE_PREPARED = 2;

    private static final int STATE_PLAYING = 3;

    private static final int STATE_PAUSED = 4;

    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private static final int STATE_RELEASE = 5;

    private Button cancelButton;// 取消按钮

    private Button previewButton;// 预览按钮

    private Button finishButton;// 完成按钮

    private boolean recorderReady = false;

    /**
     * -1 until the first segment starts.
     */
    private int recordState = -1;// 录制状态

    private MediaPlayer mediaPlayer;// 视频预览播放器

    private SurfaceHolder surfaceHolder;// 播放器用控件

    private SurfaceView previewView;// 预览控件

    private String bucketName;

    /**
     * Limit in milliseconds, from the max_time extra given in seconds; without the extra it is
     * -1000.
     */
    private int maxTime = -1;// 允许摄像时间

    private ImageView recordController;// 录制控制图标

    private ProgressView progressView;// 录制进度控件

    private MediaRecorderBase recorder;// 视频录制类

    private MediaObject mediaObject;// 数据实例

    private String userId;

    private String externalParam;

    private CheckBox cameraSwitcher;// 摄像头切换

    /**
     * 闪光灯按钮
     */
    private CheckBox cameraLed;
    /**
     * Whole seconds of total recorded footage, recomputed at each stop and reset to 0 at each
     * start; sent with the statistics log after upload.
     */
    private int recordedSeconds;

    /**
     * Bottom bar colour: blackColor when idle and pressBgColor while a segment records.
     */
    private int blackColor, pressBgColor;

    private CameraType cameraType;

    private RelativeLayout bottomLayout;

    /**
     * One-shot flag: onPause skips recorder.release when it is set and then clears it.
     */
    private volatile boolean skipRelease;

    /**
     * 是否正在录制
     */
    private volatile boolean recording;

    /**
     * 视频时长
     */
    private int videoDuration;

    /**
     * 播放器状态
     */
    private int playerState;

    /**
     * 播放器目标状态
     */
    private int playerTargetState;

    /**
     * 视频源
     */
    private Uri videoUri;

    /**
     * Video size; zeroed by resetPreview and filled on prepare and on size changes.
     */
    private int videoWidth;

    private int videoHeight;

    /**
     * Acts only when playerState is 1, which openVideo sets after prepareAsync, so a prepare
     * finishing after releasePlayer or an error is ignored.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (playerState == 1) {
                playerState = STATE_PREPARED;
                try {
                    // Duration and size are read in separate try blocks, so a failure in one still
                    // lets the other be stored.
                    videoDuration = mp.getDuration();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                try {
                    videoWidth = mp.getVideoWidth();

                    videoHeight = mp.getVideoHeight();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // Both wanted states lead to start(), so a video opened after encoding plays at
                // once; any other target leaves the player prepared but idle.
                switch (playerTargetState) {
                    case STATE_PREPARED:
                        MoMoLog.i("onPrepared ===  STATE_PREPARED");
                        start();
                        break;
                    case STATE_PLAYING:
                        MoMoLog.i("onPrepared ===  STATE_PLAYING");
                        start();
                        break;
                }
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            MoMoLog.i("onCompletion ===");
            // start() accepts this state, so the preview button can replay a finished video.
            playerState = STATE_PLAYBACK_COMPLETED;
        }
    };

    /****
     * 播放器错误回调
     */
    private MediaPlayer.OnErrorListener playerErrorListener = new MediaPlayer.OnErrorListener() {
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            MoMoLog.i("[VideoView]Error:" + framework_err + "," + impl_err);
            playerState = -1;
            return true;
        }
    };

    /**
     * 视频尺寸回调
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;

            MoMoLog.i("mVideoWidth = " + videoWidth + ", mVideoHeight" + videoHeight);
        }
    };

    /****
     * 播放信息回调
     */
    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // false means no info event is handled here.
            return false;
        }
    };

    /****
     * seekTo后通知
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
        }
    };

    /**
     * 延时计数器
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handler is created during activity construction, so messages run on the main thread
            // and may touch views.
            switch (msg.what) {
            case MSG_INTERVAL:// 30 毫秒一次，刷新进度条
                // The loop ends when the recorder is gone or the activity is closing.
                if (recorder == null || isFinishing()) {
                    return;
                }
                if (progressView != null) {
                    progressView.invalidate();
                }

                // Re-posting only while recording lets stopRecording end the loop just by clearing
                // the flag.
                if (recording) {
                    sendEmptyMessageDelayed(MSG_INTERVAL, RECORD_INTERVAL);
                }
                break;
            case MSG_RECORD_TIME_COMPLETE:
                stopRecording();
                break;
            }
        }
    };

    /**
     * 触摸监听器
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event unconsumed when there is no recorder.
            if (recorder == null) {
                return false;
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The effective cap is the smaller of maxTime and MAX_RECORD_TIME; e.g. maxTime
                // 15000 with 15000 ms already recorded refuses a new segment. With the default
                // maxTime of -1000, every duration passes this check and no segment starts.
                if (maxTime > MAX_RECORD_TIME ? mediaObject.getDuration() >= MAX_RECORD_TIME : mediaObject.getDuration() >= maxTime)
                    break;
                startRecording();
                break;

            case MotionEvent.ACTION_UP:
                if (recording) {
                    stopRecording();

                    mediaObject.getDuration();
                }
                break;

            default:
                break;
            }
            // Consuming ACTION_DOWN is needed for the view to receive the matching ACTION_UP.
            return true;
        }
    };

    /**
     * Callbacks driven by recorder.startEncoding from the finish button.
     */
    private MediaRecorderBase.OnEncodeListener encodeListener = new MediaRecorderBase.OnEncodeListener() {
        @Override
        public void onEncodeStart() {
            recordState = ACTIVITY_EDITING;// 设置状态为编辑中
            showProgress("", getString(MResource.getIdByName(MediaRecorderNativeActivity.this, "string", "record_camera_progress_message")));
        }

        @Override
        public void onEncodeProgress(int progress) {
        }

        @Override
        public void onEncodeError() {
            recordState = ACTIVITY_RECORDING_COMPLETE;// 编辑失败，回到录制完成状态
            hideProgress();
        }

        // Switches the screen to preview-and-upload mode and plays the encoded file.
        @Override
        public void onEncodeComplete() {
            hideProgress();
            recordState = ACTIVITY_EDITED_AND_PREVIEW;// 设置状态为编辑完，并且看过预览效果
            previewButton.setVisibility(View.VISIBLE);
            finishButton.setText("上传");
            cameraSwitcher.setEnabled(false);
            recordController.setEnabled(false);

            recorderReady = false;
            // resetPreview clears playerTargetState, so the target must be set after it for
            // onPrepared to start playback.
            resetPreview();
            playerTargetState = STATE_PREPARED;
            openVideo(Uri.parse(mediaObject.getOutputTempVideoPath()));
        }
    };

    /**
     * Recorder video and audio errors are ignored.
     */
    private MediaRecorderBase.OnErrorListener recorderErrorListener = new MediaRecorderBase.OnErrorListener() {
        @Override
        public void onVideoError(int what, int extra) {
        }

        @Override
        public void onAudioError(int what, String message) {
        }
    };

    /**
     * The prepared event callback
     */
    private MediaRecorderBase.OnPreparedListener recorderPreparedListener = new MediaRecorderBase.OnPreparedListener() {
        public void onPrepared() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // readIntent must run first because initViews uses maxTime and cameraType.
        readIntent();
        initViews();
    }

    /**
     * 读参数
     */
    private void readIntent() {
        // Resource ids are looked up by type and name at runtime through MResource.
        blackColor = getResources().getColor(MResource.getIdByName(this, "color", "video_black"));
        pressBgColor = getResources().getColor(MResource.getIdByName(this, "color", "video_camera_bottom_press_bg"));
        Intent it = getIntent();
        bucketName = it.getStringExtra("bucket_name");
        // Seconds to milliseconds, e.g. 30 becomes 30000.
        maxTime = it.getIntExtra("max_time", -1) * 1000;
        userId = it.getStringExtra("user_id");
        externalParam = it.getStringExtra("external_param");
        int intCameraType = it.getIntExtra("camera_type", -1);
        // A missing extra passes -1 to the mapping.
        cameraType = CameraType.getCameraType(intCameraType);
    }

    /**
     * init view
     */
    private void initViews() {
        setContentView(MResource.getIdByName(this, "layout", "video_activity_media_record"));
        cancelButton = (Button) findViewById(MResource.getIdByName(this, "id", "button_cancel"));
        previewButton = (Button) findViewById(MResource.getIdByName(this, "id", "button_preivew"));
        finishButton = (Button) findViewById(MResource.getIdByName(this, "id", "button_finish"));
        cancelButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        previewView =  (SurfaceView) findViewById(MResource.getIdByName(this, "id", "record_preview"));
        previewView.getHolder().addCallback(this);

        recordController =  (ImageView) findViewById(MResource.getIdByName(this, "id", "record_controller"));
        progressView =  (ProgressView) findViewById(MResource.getIdByName(this, "id", "record_progress"));
        // Progress bar maximum is min(maxTime, cap); e.g. 30000 stays 30000 and 900000 becomes
        // 600000.
        if (maxTime < MAX_RECORD_TIME) {
            progressView.setMaxDuration(maxTime);
        } else {
            progressView.setMaxDuration(MAX_RECORD_TIME);
        }

        bottomLayout =  (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "bottom_layout"));
        recordController.setOnTouchListener(touchListener);
        recordController.setEnabled(true);

        cameraSwitcher =  (CheckBox) findViewById(MResource.getIdByName(this, "id", "record_camera_switcher"));
        cameraSwitcher.setEnabled(true);
        cameraLed = (CheckBox) findViewById(MResource.getIdByName(this, "id", "record_camera_led"));
        cameraLed.setEnabled(true);
        if (MediaRecorderBase.isSupportFrontCamera()) {
            cameraSwitcher.setVisibility(View.VISIBLE);
            cameraSwitcher.setOnClickListener(this);
        } else {
            cameraSwitcher.setVisibility(View.GONE);
        }

        // 指定了前置或后置摄像头时，隐藏前后摄像头切换按钮
        if (cameraType == CameraType.MVKFrontCamera) {
            cameraSwitcher.setVisibility(View.GONE);

            // 判断是否支持前置摄像头
            if (!MediaRecorderBase.isSupportFrontCamera()) {

                MDKException exception = new MDKException(MDKError.CLIENT_NOT_PROVIDER, MDKError.EMSG_NOT_PROVICER);
                GameVideoSdk.getInstance().getRecordCallBack().onFail(exception);
                finish();
            }
        } else if (cameraType == CameraType.MVKRearCamera) {
            cameraSwitcher.setVisibility(View.GONE);
        } else {
            if (MediaRecorderBase.isSupportFrontCamera()) {
                cameraSwitcher.setVisibility(View.VISIBLE);
                cameraSwitcher.setOnClickListener(this);
            } else {
                cameraSwitcher.setVisibility(View.GONE);
            }
        }

        // The flash toggle is shown only on devices with an LED flash.
        if (DeviceUtils.isSupportCameraLedFlash(this.getPackageManager())) {
            this.cameraLed.setVisibility(View.VISIBLE);
            this.cameraLed.setOnClickListener(this);
        } else
            this.cameraLed.setVisibility(View.GONE);


        /** 计算预览画面尺寸 */
        adjustPreviewSize();

        // The filter parser is freed before being initialised; onResume repeats the same pair.
        UtilityAdapter.freeFilterParser();
        UtilityAdapter.initFilterParser();

        // On a fresh activity both fields are null, so createRecorder is taken.
        if (recorder == null || mediaObject == null) {
            createRecorder();
        } else {
            recorder.prepare();
            if (MediaRecorderBase.isSupportFrontCamera()) {
                if (!recorder.isFrontCamera())
                    recorder.switchCamera();
            }
            if (maxTime * 1000 < MAX_RECORD_TIME)
                mediaObject.setMaxDuration(maxTime * 1000);
            else
                mediaObject.setMaxDuration(MAX_RECORD_TIME);
            progressView.setData(mediaObject);
        }
    }

    /**
     * 计算预览画面尺寸
     */
    private void adjustPreviewSize() {
        // Preview is screen-wide with a 4:3 portrait height, e.g. 1080 wide gives 1440 high.
        int width = DeviceUtils.getScreenWidth(this);
        int height = width * 4 / 3;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        previewView.setLayoutParams(layoutParams);
    }

    /**
     * 创建录制实例
     */
    private void createRecorder() {
        // Builds the recorder, its output folder and MediaObject, binds the preview surface,
        // prepares, and sets the duration limit.
        recorder = new MediaRecorderNative();
        recorderReady = true;
        recorder.setOnErrorListener(recorderErrorListener);

        recorder.setOnEncodeListener(encodeListener);
        File f = new File(VCamera.getVideoCachePath());
        if (!FileUtils.checkFile(f))
            f.mkdirs();
        // The current time in milliseconds names the output folder under the video cache path.
        String key = String.valueOf(System.currentTimeMillis());
        // The returned MediaObject collects the recorded parts and gives the total duration used
        // everywhere else.
        mediaObject = recorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);
        recorder.setOnSurfaveViewTouchListener(this.previewView);
        recorder.setSurfaceHolder(this.previewView.getHolder());
        recorder.prepare();

        // On devices with a front camera the recorder is moved to it if not already there.
        if (MediaRecorderBase.isSupportFrontCamera()) {
            if (!recorder.isFrontCamera())
                recorder.switchCamera();
        }
        // Same clamp as the progress bar, in milliseconds.
        if (maxTime < MAX_RECORD_TIME)
            mediaObject.setMaxDuration(maxTime);
        else
            mediaObject.setMaxDuration(MAX_RECORD_TIME);
    }

    /**
     * 启动录制
     */
    private void startRecording() {

        if (recorder != null) {

            // A null part means the recorder did not start, and the method leaves before any state
            // changes.
            MediaObject.MediaPart part = recorder.startRecord();
            if (part == null)
                return;

            // For a system-backed recorder the switcher is hidden once a segment starts.
            if (recorder instanceof MediaRecorderSystem) {
                cameraSwitcher.setVisibility(View.GONE);
            }

            progressView.setData(mediaObject);
        }

        recorderReady = true;// 可释放
        recording = true;// 避免重复录制

        recordState = ACTIVITY_RECORDING;// 设置状态为：录制中

        recordController.setImageResource(MResource.getIdByName(this, "drawable", "video_record_controller_press"));// 设置录制按钮的背景
        bottomLayout.setBackgroundColor(pressBgColor);

        if (handler != null) {

            // Removing before sending keeps only one repaint loop and one stop timer pending.
            handler.removeMessages(MSG_INTERVAL);
            handler.sendEmptyMessage(MSG_INTERVAL);// 发送刷新消息

            handler.removeMessages(MSG_RECORD_TIME_COMPLETE);

            // The stop timer fires after the remaining budget, e.g. maxTime 15000 with 6000 ms
            // recorded gives 9000 ms.
            if (maxTime > MAX_RECORD_TIME)
                handler.sendEmptyMessageDelayed(MSG_RECORD_TIME_COMPLETE, MAX_RECORD_TIME - mediaObject.getDuration());// 发送结束消息
            else
                handler.sendEmptyMessageDelayed(MSG_RECORD_TIME_COMPLETE, maxTime - mediaObject.getDuration());// 发送结束消息
        }
        cameraSwitcher.setEnabled(false);// 禁用切换摄像头按钮
        cameraLed.setEnabled(false);// 禁用闪光灯按钮
        recordedSeconds = 0;

    }

    /**
     * 结束录制
     */
    private void stopRecording() {
        // Clearing the flag first ends the repaint loop at its next tick.
        recording = false;// 停止录制

        recordState = ACTIVITY_RECORDING_COMPLETE;// 设置状态为：录制完成

        recordController.setImageResource(MResource.getIdByName(this, "drawable", "video_record_controller_normal"));// 设置录制按钮的背景
        bottomLayout.setBackgroundColor(blackColor);

        if (recorder != null)
            recorder.stopRecord();// 录制完成

        cameraSwitcher.setEnabled(true); // 打开切换摄像头按钮
        cameraLed.setEnabled(true);// 打开闪光灯按钮
        // Removing the pending timer stops an earlier deadline from ending a later segment.
        handler.removeMessages(MSG_RECORD_TIME_COMPLETE);// 移除延时
        // e.g. 7450 ms total gives 7 seconds by integer division.
        recordedSeconds = refreshDuration() / 1000;// 毫秒转秒
    }

    /**
     * 刷新录制时长
     */
    private int refreshDuration() {
        int duration = 0;

        if (isFinishing() || mediaObject == null)
            return duration;

        duration = mediaObject.getDuration();

        if (duration < 3000) {// 是否大于3秒
            // With nothing recorded the camera switcher is shown again.
            if (duration == 0) {
                cameraSwitcher.setVisibility(View.VISIBLE);
            }
            if (finishButton.getVisibility() != View.INVISIBLE) {
                finishButton.setVisibility(View.INVISIBLE);
            }
        } else if (finishButton.getVisibility() != View.VISIBLE) {
            finishButton.setVisibility(View.VISIBLE);
        }
        return duration;
    }

    /**
     * Clears size and player states and prepares the preview surface for playback.
     */
    private void resetPreview() {
        this.videoWidth = 0;
        this.videoHeight = 0;
        previewView.getHolder().setFormat(PixelFormat.RGBA_8888);
        // Push-buffer surfaces are set only on releases before Honeycomb.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            previewView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        previewView.setFocusable(true);
        previewView.setFocusableInTouchMode(true);
        previewView.requestFocus();
        // onPrepared acts only after openVideo moves the state to 1.
        playerState = STATE_IDLE;
        playerTargetState = STATE_IDLE;
    }

    /**
     * 打开视频
     *
     * @param uri
     */
    private void openVideo(Uri uri) {
        // A null uri does nothing, so reOpen before any encoding is a no-op.
        if (uri != null) {
            this.videoUri = uri;
            this.videoDuration = 0;
            Exception ex = null;
            try {
                // A new player gets all listeners and the current display surface; an existing one
                // is only reset.
                if (this.mediaPlayer == null) {
                    this.mediaPlayer = new MediaPlayer();
                    this.mediaPlayer.setOnPreparedListener(preparedListener);
                    this.mediaPlayer.setOnCompletionListener(completionListener);
                    this.mediaPlayer.setOnErrorListener(playerErrorListener);
                    this.mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
                    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    this.mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                    this.mediaPlayer.setOnInfoListener(infoListener);
                    this.mediaPlayer.setDisplay(surfaceHolder);
                    MoMoLog.i("mMediaPlayer == null");
                } else {
                    MoMoLog.i("mMediaPlayer != null");
                    this.mediaPlayer.reset();
                }

                this.mediaPlayer.setDataSource(this, uri);
                this.mediaPlayer.prepareAsync();
                // The intermediate state 1 is what preparedListener checks for.
                this.playerState = 1;
                // The progress bar is hidden once playback takes over the screen.
                progressView.setVisibility(View.GONE);
            } catch (IOException e) {
                ex = e;
            } catch (IllegalArgumentException e) {
                ex = e;
            } catch (Exception e) {
                ex = e;
            }

            if (ex != null) {
                ex.printStackTrace();
                this.playerState = -1;
                if (this.playerErrorListener != null) {
                    // Failures go through the same error path as player errors, with 1 matching
                    // MediaPlayer.MEDIA_ERROR_UNKNOWN.
                    this.playerErrorListener.onError(this.mediaPlayer, 1, 0);
                }
            }
        }
    }

    /**
     * Asks the player only in the playing state, and answers false otherwise or on any exception.
     */
    public boolean isPlaying() {
        if (this.mediaPlayer != null) {
            try {
                if (playerState == STATE_PLAYING) {
                    return this.mediaPlayer.isPlaying();
                }
            } catch (IllegalStateException e) {
                Logger.e(e);
            } catch (Exception e) {
                Logger.e(e);
            }

        }
        return false;
    }

    /**
     * Setting both states to STATE_RELEASE makes preparedListener ignore a late prepare; nulling
     * the player makes the next openVideo build a new one with the current surface.
     */
    void releasePlayer() {
        MoMoLog.i("release =====");
        this.playerState = this.playerTargetState = STATE_RELEASE;
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mediaPlayer = null;
        }
    }

    /**
     * Replays the last opened video; onPrepared then starts it.
     */
    public void reOpen(){
        this.playerTargetState = STATE_PREPARED;
        openVideo(videoUri);
    }

    /**
     * Reopens the same uri; since start() already set the target to playing, the reopened video
     * starts once prepared.
     */
    private void handlePlayerError(Exception e){
        playerState = -1;
        Logger.e(e);
        openVideo(videoUri);
    }

    public void start() {
        // The target is set first, so a call made before preparation completes is honoured later
        // by onPrepared.
        playerTargetState = STATE_PLAYING;
        MoMoLog.i("[SurfaceVideoView]start...1");
        if (this.mediaPlayer != null && (playerState == STATE_PREPARED || playerState == STATE_PAUSED
                || playerState == STATE_PLAYING || playerState == STATE_PLAYBACK_COMPLETED)) {
            try{
                // Skips start when already playing, so repeated calls do not restart the player.
                if(!isPlaying()){
                    this.mediaPlayer.start();
                }
                MoMoLog.i("[SurfaceVideoView]start...2");
                playerState = STATE_PLAYING;
            }catch (IllegalStateException e){
                handlePlayerError(e);
            }catch (Exception e){
                handlePlayerError(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == cameraSwitcher){
            // Flash is switched off before changing cameras, and the toggle is unchecked to match.
            if(cameraLed.isChecked()){
                if(recorder != null)
                    recorder.toggleFlashMode();
                cameraLed.setChecked(false);
            }
            if (recorder != null){
                MoMoLog.i( "切换摄像头-------");
                recorder.switchCamera();
            }else{
                MoMoLog.i( "mMediaRecorder为空-------");
            }
            // The flash toggle is usable only on the rear camera.
            if(recorder.isFrontCamera()) {// 不能使用前置摄像头开启闪光灯
                cameraLed.setEnabled(false);
            }else {
                cameraLed.setEnabled(true);
            }
        }else if(v == cameraLed){
            // Flash requests are ignored on the front camera.
            if(recorder != null && recorder.isFrontCamera()){ // 不能使用前置摄像头开启闪光灯
                return;
            }
            if(recorder != null)
                recorder.toggleFlashMode();
        }else if(v == cancelButton){
            onBackPressed();
        }else if(v == previewButton){
            // Replays the encoded video from the start.
            reOpen();
        }else if(v == finishButton){
            MoMoLog.i("完成录制===");
            // The first press encodes, and onEncodeComplete moves to state 104; later presses
            // upload.
            if (recordState != ACTIVITY_EDITED_AND_PREVIEW) {
                recorder.startEncoding();
            }else{
                previewButton.setText("正在上传，请稍等....");
                String videoPath = mediaObject.getOutputTempVideoPath();
                // The object name is the last path segment, e.g. a/b/v.mp4 gives v.mp4.
                String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
                GameVideoSdkCallback callback = new GameVideoSdkCallback() {
                    @Override
                    public void onFail(Exception exception) {
                        MoMoLog.i("上传失败，请重新上传");
                        // The label is changed on the UI thread because the upload may report from
                        // another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                previewButton.setText("上传失败，请重新上传....");
                            }
                        });
                          GameVideoSdk.getInstance().getRecordCallBack().onFail(exception);
                    }
                    @Override
                    public void onCancel() {
                          GameVideoSdk.getInstance().getRecordCallBack().onCancel();
                    }
                    @Override
                    public void doSucess(final String... resultUrl) {
                        MoMoLog.i("上传完成===");
                        // On success the local media is deleted, the activity closes, the URLs go
                        // to the SDK callback, and a statistics log with the first URL and
                        // recordedSeconds is sent.
                        if (mediaObject != null) {
                            mediaObject.delete();
                        }
                        finish();
                          GameVideoSdk.getInstance().getRecordCallBack().doSucess(resultUrl);
                        StatisticsLogHttpManager manager = new StatisticsLogHttpManager();
                        manager.uploadStatisLog(MediaRecorderNativeActivity.this, GameVideoSdk.getInstance().getAppid(MediaRecorderNativeActivity.this),userId,resultUrl[0]
                                ,recordedSeconds,externalParam);
                    }
                };
                OssUploader.getInstance().uploadFile(bucketName, videoName, videoPath,callback,MediaRecorderNativeActivity.this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Filter parser is rebuilt on every resume, matching the free in onPause.
        UtilityAdapter.freeFilterParser();
        UtilityAdapter.initFilterParser();
        // After onCreate the recorder exists, so the first resume takes the prepare branch.
        if (recorder == null)
            createRecorder();
        else
        {
            recorder.prepare();
            progressView.setData(mediaObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing mid-recording closes the current part first.
        if (this.recordState == ACTIVITY_RECORDING){
            stopRecording();
        }

        UtilityAdapter.freeFilterParser();
        // The recorder is released on every pause unless skipRelease is set, and the flag is
        // cleared so the skip applies once.
        if (!skipRelease && recorder != null)
            recorder.release();
        skipRelease = false;
    }

    @Override
    public void onBackPressed() {
        MoMoLog.i( "onBackPressed====");

        // With nothing recorded, 1 ms or less, the activity stops the polling service and closes
        // without asking.
        if (mediaObject == null || mediaObject.getDuration() <= 1) {
            VCamera.stopPollingService();
            finish();
            return;
        }

        // Otherwise a dialog that cannot be dismissed by touching outside asks first; only its
        // negative button deletes the recording, releases the player and finishes.
        new AlertDialog.Builder(this)
                .setTitle(MResource.getIdByName(this, "string", "hint"))
                .setMessage(MResource.getIdByName(this, "string", "record_camera_exit_dialog_message"))
                .setNegativeButton(MResource.getIdByName(this, "string", "record_camera_cancel_dialog_yes"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mediaObject.delete();
                        releasePlayer();
                        finish();
                    }
                })
                .setPositiveButton(MResource.getIdByName(this, "string", "record_camera_cancel_dialog_no"), null)
                .setCancelable(false)
                .show();
    }


    @Override
    protected void onDestroy() {
        MoMoLog.i("onDestroy ==");
        super.onDestroy();
        // Frees the MediaPlayer if one is still open.
        releasePlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        MoMoLog.i("surfaceChanged ===");
        // Keeps the latest holder for the next player created by openVideo.
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder means the surface is new, either first shown or recreated after
        // surfaceDestroyed, so the last video is reopened on it.
        boolean needReOpen = surfaceHolder == null;
        MoMoLog.i("needReOpen = " + needReOpen);
        this.surfaceHolder = holder;
        if(needReOpen){
            reOpen();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MoMoLog.i("surfaceDestroyed ===");
        // With its display gone, the player is released and rebuilt on the next surfaceCreated.
        this.surfaceHolder = null;
        releasePlayer();
    }

}
