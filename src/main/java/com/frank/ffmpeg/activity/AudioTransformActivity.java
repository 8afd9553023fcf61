/*
 * Lets the user preview the audio file named in the launching intent and convert it to mp3, m4a,
 * wav or aac through FFmpegRunner. initViews reads the path, sizes the seek bar to the file's
 * duration in seconds, and builds the runner around the shared handler. All UI work goes through
 * that handler. A fixed-rate scheduler posts ticks that move the playback display, the runner's
 * begin and finish messages show and hide the progress layout, and finishing saves an
 * AudioEntityVo record and closes the screen. playAudio is reached only while playing is false,
 * after stopPlayback has released any earlier player and scheduler.
 */
package com.frank.ffmpeg.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AudioTransformActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    @BindView(R.id.tvMp3)
    TextView tvMp3;

    @BindView(R.id.tvWav)
    TextView tvWav;

    @BindView(R.id.tvM4a)
    TextView tvM4a;

    @BindView(R.id.tvAac)
    TextView tvAac;

    @BindView(R.id.tvAudioName)
    TextView tvAudioName;
    @BindView(R.id.tvStartTime)
    TextView tvStartTime;
    @BindView(R.id.tvEndTime)
    TextView tvEndTime;
    @BindView(R.id.tvPlayTime)
    TextView tvPlayTime;

    @BindView(R.id.seekBar)
    SeekBarAutoPlay seekBar;

    @BindView(R.id.btnPlay)
    Button btnPlay;

    // 0 - mp3, 1 - m4a, 2 - wav, 3 - aac
    private int formatIndex = 0;
    /**
     * True only between mediaPlayer.start in playAudio and the next stopPlayback; it gates tick
     * handling and decides what the play button does.
     */
    private boolean playing = false;
    private MediaPlayer mediaPlayer = null;
    private String filePath = "";

    /**
     * A new executor is created for each playback and shut down in stopPlayback, so it is non-null
     * only while audio is playing.
     */
    private ScheduledThreadPoolExecutor scheduler = null;
    private FFmpegRunner runner;
    private LinearLayout layoutProgress;
    private TextView txtProgress;
    /**
     * Set by exportAudio and read later by finishExport when the finish message arrives, so it
     * must hold the path of the conversion in progress.
     */
    private String outputPath = "";

    private void goBack(View v) {
        finish();
    }

    /**
     * The path travels under the "filePath" extra that initViews reads; a blank or missing value
     * makes the screen close at once.
     */
    public static void start(Context context, String path) {
        Intent starter = new Intent(context, AudioTransformActivity.class);
        starter.putExtra("filePath", path);
        context.startActivity(starter);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1002:
                    Log.i("FFmpegApplication", "MSG_PROGRESS");
                    if (playing) updatePlayProgress();
                    // arg1 carries a percentage. Ticks from the scheduler use sendEmptyMessage, so
                    // their arg1 is 0 and they hide the percentage text.
                    int progress = msg.arg1;
                    if (progress > 0) {
                        txtProgress.setVisibility(View.VISIBLE);
                        txtProgress.setText(String.format(Locale.getDefault(), "%d%%", progress));
                    } else {
                        txtProgress.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1112:
                    Log.i("FFmpegApplication", "MSG_FINISH");
                    // finishExport reads outputPath and closes the activity. The runner can still
                    // post this after destroy, when nothing is saved.
                    if (!isDestroyed()) finishExport();
                    // The progress layout is hidden even when the activity is already destroyed
                    // and nothing was saved.
                    layoutProgress.setVisibility(View.GONE);
                    break;
                case 9012:
                    Log.i("FFmpegApplication", "MSG_BEGIN");
                    layoutProgress.setVisibility(View.VISIBLE);
                    break;
                case 8899:
                    // playback reached the end of the selected range
                    stopPlayback();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onAdClosed() {
        // Closing the ad starts a conversion with whatever formatIndex is current, the same as
        // pressing the export button.
        exportAudio();
    }

    @Override
    protected void initViews() {
        topBar.setTitle("转换");
        topBar.addLeftBackImageButton().setOnClickListener(v -> goBack(v));
        setClickListeners(R.id.tvMp3, R.id.tvWav, R.id.tvM4a, R.id.tvAac, R.id.btnPlay, R.id.btnExport);

        filePath = getIntent().getStringExtra("filePath");
        // Leaving here skips creating the runner, so no export can start for a blank path.
        if (MediaTextUtil.isBlankOrNull(filePath)) {
            finish();
            return;
        }
        // The name label is filled only when the path contains a slash; otherwise it keeps its
        // layout text.
        if (filePath.contains("/")) {
            tvAudioName.setText(filePath.substring(filePath.lastIndexOf("/") + 1));
        }
        seekBar.setCanTouch(false);
        // The duration is divided by 1000, which turns a value like 185000 into 185, so the bar's
        // range and the end label are in whole seconds.
        seekBar.setProgressHigh(MediaDurationUtil.getAudioDuration(filePath) / 1000);
        tvEndTime.setText(MediaTextUtil.formatDuration(MediaDurationUtil.getAudioDuration(filePath) / 1000));
        runner = new FFmpegRunner(handler);
        layoutProgress = (LinearLayout) findView(R.id.layout_progress);
        txtProgress = (TextView) findView(R.id.txt_progress);
        showAdDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and scheduler; clearing the handler then drops queued ticks and any
        // delayed 8899 stop.
        stopPlayback();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tvMp3:
            case R.id.tvWav:
            case R.id.tvM4a:
            case R.id.tvAac:
                selectFormat(view.getId());
                break;
            case R.id.btnPlay:
                if (playing) {
                    stopPlayback();
                } else {
                    playAudio();
                }
                break;
            case R.id.btnExport:
                exportAudio();
                break;
            default:
                break;
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.audio_transform_ui;
    }

    @Override
    void onFilePicked(String path) {

    }

    private void exportAudio() {
        // The order of this array must match the indices set in selectFormat, for example tvWav
        // sets 2, which selects "wav".
        String[] types = new String[]{"mp3", "m4a", "wav", "aac"};
        // Each output file is named after the current millisecond time and placed in the
        // application's audio directory.
        outputPath = FFmpegApplication.getInstance().getAudioDir() + System.currentTimeMillis() + "." + types[formatIndex];
        runner.executeCommand(FFmpegCommandBuilder.buildConvertCommand(filePath, outputPath));
    }

    private void finishExport() {
        AudioEntityVo audio = new AudioEntityVo();
        // The record's name is the text after the last slash of the output path.
        audio.setName(outputPath.substring(outputPath.lastIndexOf("/") + 1));
        audio.setDuration(MediaDurationUtil.getAudioDuration(outputPath));
        audio.setFileSize(FileUtil.getFileSize(outputPath));
        audio.setFilePath(outputPath);
        // The stored duration is divided by 1000 before formatting, so 185000 becomes 185 seconds.
        audio.setAudioTime(MediaTextUtil.formatDuration(audio.getDuration() / 1000));
        audio.setType(1);
        audio.save();
        // Playback is stopped before finish so the player and scheduler do not outlive the screen.
        stopPlayback();
        FileUtil.scanMediaFile(context, outputPath);
        finish();
    }

    /**
     * Converts the player position to rounded seconds, for example 12600 ms gives 12.6 and then
     * 13, and moves the low thumb and the time label. Once that value reaches the bar's seek end,
     * it queues message 8899 one second later. Each later tick queues another until playback
     * stops.
     */
    private void updatePlayProgress() {
        if (mediaPlayer == null) return;
        int stop = seekBar.getSeekEnd();
        long currentPosition = mediaPlayer.getCurrentPosition();
        try {
            double seekTime = PreciseMath.divide2(currentPosition, 1000);
            double progress = Math.round(seekTime);
            seekBar.setProgressLow(progress);
            tvPlayTime.setText(MediaTextUtil.formatDuration((int) progress));
            if (progress >= stop) {
                handler.sendEmptyMessageDelayed(8899, 1000);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void playAudio() {
        btnPlay.setBackgroundResource(R.mipmap.pause);
        // The first tick runs immediately and then repeats every 1000 ms until shutdownNow in
        // stopPlayback.
        scheduler = new ScheduledThreadPoolExecutor(2);
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            // The seek start is in seconds, so 30 becomes 30000 ms.
            mediaPlayer.seekTo(seekBar.getSeekStart() * 1000);
            tvPlayTime.setText(MediaTextUtil.formatDuration(seekBar.getSeekStart()));
            mediaPlayer.start();
            playing = true;
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1002);
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        } catch (IOException e) {
            // On a load failure the player is released first and nulled, so stopPlayback skips it
            // and only resets the UI and the scheduler.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            stopPlayback();
        }
    }

    /**
     * Clears the highlight on all four labels, then highlights the chosen one and records its
     * index for exportAudio.
     */
    private void selectFormat(int resId) {
        tvMp3.setTextColor(getResources().getColor(R.color.mainBgColor));
        tvWav.setTextColor(getResources().getColor(R.color.mainBgColor));
        tvM4a.setTextColor(getResources().getColor(R.color.mainBgColor));
        tvAac.setTextColor(getResources().getColor(R.color.mainBgColor));
        tvMp3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tvWav.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tvM4a.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tvAac.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        switch (resId) {
            case R.id.tvMp3:
                formatIndex = 0;
                tvMp3.setTextColor(getResources().getColor(R.color.colorWhite));
                tvMp3.setBackgroundResource(R.mipmap.reduce_red);
                break;
            case R.id.tvWav:
                formatIndex = 2;
                tvWav.setTextColor(getResources().getColor(R.color.colorWhite));
                tvWav.setBackgroundResource(R.mipmap.reduce_red);
                break;
            case R.id.tvM4a:
                formatIndex = 1;
                tvM4a.setTextColor(getResources().getColor(R.color.colorWhite));
                tvM4a.setBackgroundResource(R.mipmap.reduce_red);
                break;
            case R.id.tvAac:
                formatIndex = 3;
                tvAac.setTextColor(getResources().getColor(R.color.colorWhite));
                tvAac.setBackgroundResource(R.mipmap.reduce_red);
                break;
            default:
                break;
        }
    }

    /**
     * Can be called repeatedly: the null checks skip a player or scheduler that was already
     * released, and the UI is reset each time.
     */
    private void stopPlayback() {
        playing = false;
        btnPlay.setBackgroundResource(R.mipmap.play);
        seekBar.setProgressLow(0);
        tvPlayTime.setText("00:00");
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
}
