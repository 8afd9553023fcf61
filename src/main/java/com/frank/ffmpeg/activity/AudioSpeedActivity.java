/*
 * Plays one audio file, named by the "filePath" launch extra, from the seek bar's start, and
 * writes a tempo-changed MP3 copy through FFmpegRunner. uiHandler is the hub: 1002 moves the
 * playback position and shows or hides the percentage, 9012 shows the progress layout, 1112 saves
 * the output record and hides it, and 8899 stops playback. Within this class only the one-second
 * timer and updateProgress post messages; the runner receives the same handler. Playback holds a
 * MediaPlayer and a tick executor, both created in playAudio and both torn down in stopAudio.
 */
package com.frank.ffmpeg.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dalravik.converter.R;
import com.frank.ffmpeg.FFmpegApplication;
import com.frank.ffmpeg.d.FFmpegRunner;
import com.frank.ffmpeg.g.FFmpegCommandBuilder;
import com.frank.ffmpeg.g.FileUtil;
import com.frank.ffmpeg.g.MediaDurationUtil;
import com.frank.ffmpeg.g.MediaTextUtil;
import com.frank.ffmpeg.g.PreciseMath;
import com.frank.ffmpeg.model.AudioEntityVo;
import com.frank.ffmpeg.view.SeekBarAutoPlay;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AudioSpeedActivity extends BaseActivity {

    @BindView(R.id.tvAudioName)
    TextView tvAudioName;
    @BindView(R.id.tvStartTime)
    TextView tvStartTime;
    @BindView(R.id.tvEndTime)
    TextView tvEndTime;
    @BindView(R.id.tvPlayTime)
    TextView tvPlayTime;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv3)
    TextView tv3;
    @BindView(R.id.tv4)
    TextView tv4;
    @BindView(R.id.seekBar)
    SeekBarAutoPlay seekBar;
    @BindView(R.id.btnPlay)
    Button btnPlay;

    /**
     * Index from 0 to 3 into the speed table in exportAudio, starting at the first factor.
     */
    private int speedIndex = 0;
    /**
     * True between a successful start and stopAudio; the handler moves the position only while it
     * is set.
     */
    private boolean playing = false;
    private MediaPlayer mediaPlayer = null;
    private String filePath = "";
    /**
     * A new executor is made on each play and shut down in stopAudio.
     */
    private ScheduledThreadPoolExecutor progressExecutor = null;

    private LinearLayout progressLayout;
    private TextView progressText;
    private FFmpegRunner ffmpegTask;
    /**
     * Set by exportAudio and read by saveExported once the runner's end message arrives.
     */
    private String outputPath = "";

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1002:
                    // Timer ticks carry arg1 0, so each tick hides the percentage; a positive arg1
                    // such as 42 shows "42%".
                    int progress = msg.arg1;
                    if (playing)
                        updateProgress();
                    if (progress > 0) {
                        progressText.setVisibility(View.VISIBLE);
                        progressText.setText(String.format(Locale.getDefault(), "%d%%", progress));
                    } else
                        progressText.setVisibility(View.INVISIBLE);
                    break;
                case 1112:
                    // The runner can still post its end after destroy, when nothing is saved.
                    if (!isDestroyed()) saveExported();
                    progressLayout.setVisibility(View.GONE);
                    break;
                case 9012:
                    progressLayout.setVisibility(View.VISIBLE);
                    break;
                case 8899:
                    stopAudio();
                    break;
            }
        }
    };

    /**
     * Playback starts at the seek bar's start second, so start 15 seeks to 15000 ms; a tick then
     * posts 1002 at once and every 1000 ms after that.
     */
    private void playAudio() {
        btnPlay.setBackgroundResource(R.mipmap.pause);
        progressExecutor = new ScheduledThreadPoolExecutor(2);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();

            mediaPlayer.seekTo(seekBar.getSeekStart() * 1000);
            tvPlayTime.setText(MediaTextUtil.formatDuration(seekBar.getSeekStart()));
            mediaPlayer.start();

            playing = true;
            progressExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(1002);
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        } catch (IOException e) {
            e.printStackTrace();
            // The player is nulled before stopAudio so that it does not stop the released player;
            // stopAudio then resets the button, the time label and the executor.
            mediaPlayer.release();
            mediaPlayer = null;
            stopAudio();
        }
    }

    /**
     * All four labels are reset first, then the tapped one is highlighted and its index kept; an
     * unknown id leaves every label plain and speedIndex unchanged.
     */
    private void selectSpeed(int id) {
        tv1.setTextColor(getResources().getColor(R.color.mainBgColor));
        tv2.setTextColor(getResources().getColor(R.color.mainBgColor));
        tv3.setTextColor(getResources().getColor(R.color.mainBgColor));
        tv4.setTextColor(getResources().getColor(R.color.mainBgColor));

        tv1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tv2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tv3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tv4.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        switch (id) {
            default:
                break;
            case R.id.tv1:
                speedIndex = 0;
                tv1.setTextColor(getResources().getColor(R.color.colorWhite));
                tv1.setBackgroundResource(R.mipmap.reduce_red);
                break;
            case R.id.tv2:
                speedIndex = 1;
                tv2.setTextColor(getResources().getColor(R.color.colorWhite));
                tv2.setBackgroundResource(R.mipmap.reduce_red);
                break;
            case R.id.tv3:
                speedIndex = 2;
                tv3.setTextColor(getResources().getColor(R.color.colorWhite));
                tv3.setBackgroundResource(R.mipmap.reduce_red);
                break;
            case R.id.tv4:
                speedIndex = 3;
                tv4.setTextColor(getResources().getColor(R.color.colorWhite));
                tv4.setBackgroundResource(R.mipmap.reduce_red);
                break;
        }
    }

    /**
     * Can run more than once, because the null checks skip release and shutdown when nothing is
     * playing.
     */
    private void stopAudio() {
        playing = false;
        btnPlay.setBackgroundResource(R.mipmap.play);
        seekBar.setProgressLow(0);
        tvPlayTime.setText("00:00");

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (progressExecutor != null) {
            // Stops further ticks; a tick already queued still reaches the handler, but playing is
            // false by then.
            progressExecutor.shutdownNow();
            progressExecutor = null;
        }
    }

    private void exportAudio() {
        outputPath = FFmpegApplication.getInstance().getAudioDir() + System.currentTimeMillis() + ".mp3";
        // speedIndex 2, chosen through tv3, gives the factor 1.5.
        final float[] speeds = {0.5f, 0.75f, 1.5f, 2f};

        ffmpegTask.executeCommand(FFmpegCommandBuilder.buildTempoCommand(filePath, outputPath, speeds[speedIndex]));

    }

    /**
     * Saves a type 1 record for the exported file, opens the list in source mode, where delete
     * also removes the file, then stops playback.
     */
    private void saveExported() {
        AudioEntityVo vo = new AudioEntityVo();
        vo.setName(outputPath.substring(outputPath.lastIndexOf("/") + 1));
        vo.setDuration(MediaDurationUtil.getAudioDuration(outputPath));
        vo.setFileSize(FileUtil.getFileSize(outputPath));
        vo.setFilePath(outputPath);
        vo.setAudioTime(MediaTextUtil.formatDuration(vo.getDuration() / 1000));
        vo.setType(1);
        vo.save();

        AudioSourceActivity.startForSource(this);

        stopAudio();
    }

    /**
     * Rounds the position to whole seconds, so 12600 ms gives 13, and moves the seek bar and the
     * time label there.
     */
    private void updateProgress() {
        if (mediaPlayer == null)
            return;

        long end = seekBar.getSeekEnd();

        long current = mediaPlayer.getCurrentPosition();
        try {
            double lowSec = Math.round(PreciseMath.divide2(current, 1000.0d));
            seekBar.setProgressLow(lowSec);
            tvPlayTime.setText(MediaTextUtil.formatDuration((int) lowSec));

            if (lowSec >= end) {// 播放到选择区末尾，稍后停止
                uiHandler.sendEmptyMessageDelayed(8899, 1000);
            }
        } catch (IllegalAccessException e) {
            // The exception is checked, so a call in the try declares it; when it is thrown, the
            // rest of this tick is skipped.
            e.printStackTrace();
        }

    }

    @Override
    protected void onAdClosed() {
        // Export also starts when the ad closes, not only from the export button.
        exportAudio();
    }

    @Override
    protected void initViews() {
        setClickListeners(R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.btnPlay, R.id.btnExport, R.id.btnBack);
        filePath = getIntent().getStringExtra("filePath");

        // A blank or missing path ends the screen before the runner is created.
        if (MediaTextUtil.isBlankOrNull(filePath)) {
            finish();
            return;
        }

        // The name label is set only when the path contains a "/".
        if (filePath.contains("/")) {
            tvAudioName.setText(filePath.substring(filePath.lastIndexOf("/") + 1));
        }

        seekBar.setCanTouch(false);
        // The upper bound is the duration divided by 1000, in whole seconds.
        seekBar.setProgressHigh(MediaDurationUtil.getAudioDuration(filePath) / 1000);
        tvEndTime.setText(MediaTextUtil.formatDuration(MediaDurationUtil.getAudioDuration(filePath) / 1000));

        // The runner gets uiHandler, which is how export progress and the end signal reach the
        // handler.
        ffmpegTask = new FFmpegRunner(uiHandler);

        // These two views are not bound by annotation and are looked up here by id.
        progressLayout = requireView(R.id.layout_progress);
        progressText = requireView(R.id.txt_progress);

        showAdDialog();
    }

    @Override
    int getLayoutId() {
        return R.layout.audio_speed_ui;
    }

    @Override
    void onViewClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.btnBack:
                finish();
                break;
            case R.id.tv1:
            case R.id.tv2:
            case R.id.tv3:
            case R.id.tv4:
                selectSpeed(v.getId());
                break;
            case R.id.btnPlay:
                if (playing) {
                    stopAudio();
                } else {
                    playAudio();
                }
                break;
            // Exports directly, without showing the ad dialog.
            case R.id.btnExport:
                exportAudio();
                break;
        }
    }

    @Override
    void onFilePicked(String filePath) {
    }

    @Override
    protected void onDestroy() {
        // Before super, whose unbind clears the views stopAudio resets.
        stopAudio();
        super.onDestroy();
        // Drops pending ticks and any delayed 8899 so they do not run after destroy.
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
    }
}
