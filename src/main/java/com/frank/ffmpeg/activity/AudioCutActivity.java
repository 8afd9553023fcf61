/*
 * Plays one audio file between two marks on a SeekBarPressure and trims that range into a new file
 * in the app's audio directory. Playback uses a MediaPlayer and a one-second scheduler that posts
 * 1002 to the handler. The handler updates the clock and, once the end mark is reached, posts 7789
 * to restart from the start mark. Trimming sends one command to an FFmpegRunner that shares the
 * handler. stopPlayback releases the player, timer and pending restarts, and runs on toggle, save,
 * failed start and destroy.
 */
package com.frank.ffmpeg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.frank.ffmpeg.view.SeekBarPressure;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AudioCutActivity extends BaseActivity {

    private FFmpegRunner exporter;
    @BindView(R.id.seekBar)
    SeekBarPressure seekBar;
    @BindView(R.id.ivPlay)
    ImageView ivPlay;
    @BindView(R.id.tvPlayTime)
    TextView tvPlayTime;
    @BindView(R.id.tvAudioName)
    TextView tvAudioName;

    private LinearLayout progressLayout;
    private TextView progressText;

    private ScheduledThreadPoolExecutor scheduler = null;
    private MediaPlayer mediaPlayer = null;

    /**
     * Set from the filePath intent extra. initViews closes the screen when it is blank or null.
     */
    private String filePath = "";
    private String outputPath; //导出路径

    /**
     * True while the player runs. It decides whether ivPlay stops or starts playback and whether
     * 1002 ticks update the clock.
     */
    private boolean playing = false;

    /**
     * Created on the main thread during construction. Message 9012 and the arg1 percentage in 1002
     * drive the export overlay, while 7789 drives looped playback.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9012:
                    progressLayout.setVisibility(View.VISIBLE);
                    break;

                case 1002:
                    if (playing) {
                        updatePlayTime();
                    }

                    int pv = msg.arg1;
                    if (pv > 0) {
                        progressText.setVisibility(View.VISIBLE);
                        progressText.setText(String.format(Locale.getDefault(), "%d%%", pv));
                    } else {
                        progressText.setVisibility(View.INVISIBLE);
                    }
                    break;

                case 7789: //播放结束
                    // Once the position passes seekEnd, the end check posts 7789 on every tick, so
                    // duplicates are dropped before the restart. Releasing the player and nulling
                    // the scheduler lets playAudio create both afresh, which loops from the start
                    // mark.
                    removeMessages(7789);
                    mediaPlayer.release();
                    scheduler.shutdownNow();
                    scheduler = null;
                    playAudio();
                    break;

                // Saves before hiding the overlay, but not after destroy, as the runner can
                // still post then. saveResult also stops playback.
                case 1112:
                    if (!isDestroyed()) {
                        saveResult();
                    }
                    progressLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Clearing playing first keeps queued 1002 ticks from updating the clock. Removing 7789 keeps
     * a pending restart from reopening the player after stop.
     */
    private void stopPlayback() {
        playing = false;
        handler.removeMessages(7789);
        ivPlay.setBackgroundResource(R.mipmap.play);

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /**
     * 更新播放计时
     */
    private void updatePlayTime() {
        // Null when stopped or after a failed prepare, even though ticks may still be queued.
        if (mediaPlayer == null) {
            return;
        }

        int seekEnd = seekBar.getSeekEnd();
        try {
            // With seekEnd at 10, a rounded value of 10 or more posts 7789 after 1000 ms. Each
            // later tick posts it again until it is handled.
            double seconds = Math.round(PreciseMath.divide2(mediaPlayer.getCurrentPosition(), 1000.0));
            Log.i("FFmpegApplication", "round=" + seconds + " , max =" + seekEnd);
            tvPlayTime.setText(MediaTextUtil.formatDuration((int) seconds));
            if (seconds >= seekEnd) {
                handler.sendEmptyMessageDelayed(7789, 1000);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放音频
     */
    private void playAudio() {
        // Set before preparing. If prepare throws, stopPlayback clears it again.
        playing = true;
        // A new scheduler is made on each start. Every path that reaches here has already shut
        // down and nulled the previous one, or never made one.
        scheduler = new ScheduledThreadPoolExecutor(2);

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            // The start mark is multiplied by 1000 for seekTo, which takes milliseconds; for
            // example, mark 3 seeks to 3000.
            mediaPlayer.seekTo(seekBar.getSeekStart() * 1000);
            tvPlayTime.setText(MediaTextUtil.formatDuration(seekBar.getSeekStart()));
            mediaPlayer.start();
            playing = true;

            // The first tick fires at once, then one every 1000 ms, and each posts 1002 for the
            // clock and the end check.
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1002);
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        } catch (IOException e) {
            // Only IOException is caught. The player is released and nulled before stopPlayback,
            // so stopPlayback skips stop() on a player that never prepared.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            stopPlayback();
        }
    }

    /**
     * 裁剪音频
     */
    private void cutAudio() {
        // The trim length passed on is seekEnd - seekStart, e.g. marks 3 and 10 give 7. Equal or
        // reversed marks are rejected with a toast.
        int seekStart = seekBar.getSeekStart();
        int seekEnd = seekBar.getSeekEnd();
        if (seekEnd > seekStart) {
            // The output keeps the source file's extension behind a millisecond-stamp name.
            String extension = FileUtil.getFileExtension(filePath);
            outputPath = FFmpegApplication.getInstance().getAudioDir() + System.currentTimeMillis() + extension;
            String[] command = FFmpegCommandBuilder.buildTrimCommand(filePath, seekStart, seekEnd - seekStart, outputPath);
            // When the builder returns null, nothing is executed.
            if (exporter != null && command != null) {
                exporter.executeCommand(command);
            }
        } else {
            showToast("裁剪时长必须大于1秒");
        }
    }

    /**
     * Stores an AudioEntityVo for outputPath (name after the last '/', duration from the file,
     * type 1), then opens AudioSourceActivity. Playback stops last, so the player does not keep
     * running behind the new screen.
     */
    private void saveResult() {
        AudioEntityVo vo = new AudioEntityVo();
        vo.setName(outputPath.substring(outputPath.lastIndexOf("/") + 1));
        vo.setDuration(MediaDurationUtil.getAudioDuration(outputPath));
        vo.setFileSize(FileUtil.getFileSize(outputPath));
        vo.setFilePath(outputPath);
        vo.setAudioTime(MediaTextUtil.formatDuration(vo.getDuration() / 1000));
        vo.setType(1);
        vo.save();

        AudioSourceActivity.startForSource(this);
        stopPlayback();
    }

    @Override
    protected void onAdClosed() {
        cutAudio();
    }

    @Override
    protected void initViews() {
        setupActionBar();
        Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        // Returns right after finish(), so the seek bar range, runner and click listeners stay
        // unset for this instance.
        if (MediaTextUtil.isBlankOrNull(filePath)) {
            finish();
            return;
        }
        // Without a '/', the name view keeps its layout text.
        if (filePath.contains("/")) {
            tvAudioName.setText(filePath.substring(filePath.lastIndexOf("/") + 1));
        }

        // The upper seek bound is the file's duration divided by 1000, on the same scale as the
        // marks that playAudio multiplies by 1000.
        seekBar.setProgressHigh(MediaDurationUtil.getAudioDuration(filePath) / 1000);
        exporter = new FFmpegRunner(handler);

        setClickListeners(
                R.id.btnExport,
                R.id.ivPlay,
                R.id.btnBack
        );
        progressLayout = requireView(R.id.layout_progress);
        progressText = requireView(R.id.txt_progress);
        showAdDialog();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases playback before dropping every queued message, including any pending 7789
        // restart.
        stopPlayback();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ivPlay:
                if (playing) {
                    stopPlayback();
                } else {
                    // The pause icon is set before starting. A failed start resets it to play
                    // through stopPlayback.
                    ivPlay.setBackgroundResource(R.mipmap.pause);
                    playAudio();
                }
                break;

            case R.id.btnExport:
                cutAudio(); //导出
                break;

            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.audio_cut_ui;
    }

    @Override
    void onFilePicked(String filePath) {

    }
}
