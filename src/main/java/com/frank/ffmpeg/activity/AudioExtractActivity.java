/*
 * Plays the picked video and extracts its audio track into a new .aac file through FFmpegRunner.
 * When the runner posts message 1112, the result is saved as an AudioEntityVo and
 * AudioSourceActivity is opened. initViews reads the "filePath" extra and finishes at once if it
 * is blank. Otherwise it creates the runner with the handler, sets up the player and shows the ad
 * dialog. Extraction starts from either the confirm button or onAdClosed, and onDestroy drops
 * pending messages and releases the player.
 */
package com.frank.ffmpeg.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import butterknife.BindView;

import com.dalravik.converter.R;
import com.frank.ffmpeg.FFmpegApplication;
import com.frank.ffmpeg.d.FFmpegRunner;
import com.frank.ffmpeg.g.FileUtil;
import com.frank.ffmpeg.g.FFmpegCommandBuilder;
import com.frank.ffmpeg.g.MediaDurationUtil;
import com.frank.ffmpeg.g.MediaTextUtil;
import com.frank.ffmpeg.model.AudioEntityVo;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;

/**
 * 提取音频
 */
public class AudioExtractActivity extends BaseActivity {

    /**
     * Source video path from the intent; also the player's data source and, after its last '/',
     * the player title.
     */
    private String filePath;

    /**
     * Set anew by each extractAudio call; saveAudioRecord reads it, so it names the most recent
     * run's output.
     */
    private String outputPath;

    @BindView(R.id.video_player)
    StandardGSYVideoPlayer videoPlayer;

    /**
     * Posts its status codes to messageHandler; it must exist before extractAudio runs, which
     * initViews ensures unless it finished early.
     */
    private FFmpegRunner commandRunner;

    OrientationUtils orientationUtils;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The runner can still post its end after destroy, when nothing must be saved.
            if (msg.what == 1112 && !isDestroyed()) {
                saveAudioRecord();
            }
        }
    };

    private void extractAudio() {
        // The name is the current millisecond count, so each run writes a fresh file, e.g.
        // <audioDir>/12345.aac.
        outputPath = FFmpegApplication.getInstance().getAudioDir() + File.separator + System.currentTimeMillis() + ".aac";
        commandRunner.executeCommand(FFmpegCommandBuilder.buildExtractAudioCommand(filePath, outputPath));

    }

    private void saveAudioRecord() {
        AudioEntityVo audioEntityVo = new AudioEntityVo();
        // Keeps the text after the last '/', e.g. ".../audio/12345.aac" gives "12345.aac"; a path
        // without '/' yields lastIndexOf -1 and so the whole path.
        audioEntityVo.setName(outputPath.substring(outputPath.lastIndexOf("/") + 1));
        audioEntityVo.setDuration(MediaDurationUtil.getAudioDuration(outputPath));
        audioEntityVo.setFileSize(FileUtil.getFileSize(outputPath));
        audioEntityVo.setFilePath(outputPath);
        // The stored duration is divided by 1000 before formatting, so 65000 becomes 65.
        audioEntityVo.setAudioTime(MediaTextUtil.formatDuration(audioEntityVo.getDuration() / 1000));
        audioEntityVo.setType(1);
        audioEntityVo.save();

        AudioSourceActivity.startForSource(this);
        // The player is released once the record is saved and the list screen is started.
        videoPlayer.release();
    }

    //初始化视频播放器
    private void initVideoPlayer() {
        videoPlayer.setUp(filePath, true, filePath.substring(filePath.lastIndexOf("/") + 1));
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        // Created after setUp so the fullscreen button below can hand its taps to it.
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoPlayer.startPlayLogic();
    }

    @Override
    protected void onAdClosed() {
        extractAudio();
    }

    @Override
    protected void initViews() {
        filePath = getIntent().getStringExtra("filePath");
        if (MediaTextUtil.isBlankOrNull(filePath)) {
            finish();
            return;
        }
        commandRunner = new FFmpegRunner(messageHandler);
        setClickListeners(R.id.btnConfirm, R.id.btnBack);
        initVideoPlayer();
        showAdDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            // A null token removes every pending callback and message, including late 1112s from
            // the runner.
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            // Nulled after release so the field no longer points at a released player.
            videoPlayer = null;
        }
    }

    @Override
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnConfirm:
                extractAudio();
                break;
        }
    }

    @Override
    void onFilePicked(String filePath) {

    }

    @Override
    int getLayoutId() {
        return R.layout.audio_extract_ui;
    }
}
