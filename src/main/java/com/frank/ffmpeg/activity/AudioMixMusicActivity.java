/*
 * Mixes a picked audio file with one of four bundled background tracks through FFmpegRunner, then
 * lets the user preview and save the mix. For the selected tab, prepareSegments converts the
 * background source several times and concatenates the copies into a looped track. It then mixes
 * that track with the source, or mixes at once if the looped file already exists. The handler ties
 * the steps together: the first 1112 after a build deletes the temporary copies and starts the
 * mix, and the mix's own 1112 only hides progress. Playback uses a MediaPlayer and a one-second
 * timer posting 1002 ticks, and stopPlayback tears both down.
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 音乐混录
 */
public class AudioMixMusicActivity extends BaseActivity {

    /**
     * Looped background outputs, one per tab and indexed by selectedIndex; initViews deletes them
     * so each launch rebuilds them, and within a session a built loop is reused.
     */
    private String[] bgMusicPaths = new String[]{
            FFmpegApplication.getInstance().getAudioDir() + "wenxinbg.mp3",
            FFmpegApplication.getInstance().getAudioDir() + "huankuaibg.mp3",
            FFmpegApplication.getInstance().getAudioDir() + "zhenhanbg.mp3",
            FFmpegApplication.getInstance().getAudioDir() + "jingsongbg.mp3"
    };

    /**
     * Converted copies queued by the current build; prepareSegments fills it and cleanTempFiles
     * deletes the files and clears it.
     */
    private List<String> tempFiles = new ArrayList<>();

    /**
     * True while the segment build runs, so the next 1112 starts the mix instead of only hiding
     * progress. Tab taps are ignored meanwhile.
     */
    private boolean isProcessing = false;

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
     * Ranges 0 to 3 for tv1 to tv4 and indexes both bgMusicPaths and the source array in
     * prepareSegments.
     */
    private int selectedIndex = 0;

    //是否正在播放
    private boolean isPlaying = false;

    //音频播放器
    private MediaPlayer mediaPlayer = null;

    //音频文件路径
    private String filePath = "";

    //定时任务线程池
    private ScheduledThreadPoolExecutor progressExecutor = null;

    /**
     * Path of the latest mix; playAudio and saveMixedAudio both read it, and it is empty until
     * mixBackgroundMusic first runs.
     */
    private String outputPath = "";

    private LinearLayout progressLayout;

    private TextView progressText;

    private FFmpegRunner commandRunner;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1002: //进度修改
                    if (isPlaying) {
                        updatePlayProgress();
                    }
                    // A 1002 with a positive arg1 shows it as a percentage, e.g. 42 gives "42%";
                    // the timer's empty 1002 messages carry arg1 0 and hide the text.
                    if (msg.arg1 > 0) {
                        progressText.setVisibility(View.VISIBLE);
                        progressText.setText(String.format(Locale.getDefault(), "%d%%", msg.arg1));
                    } else {
                        progressText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 9012: //开始执行
                    progressLayout.setVisibility(View.VISIBLE);
                    break;
                case 1112: //执行完成
                    // The flag tells the build's completion apart from the mix's completion; only
                    // the first leads to cleanup and mixing.
                    if (isProcessing) {
                        cleanTempFiles();
                    }
                    progressLayout.setVisibility(View.GONE);
                    break;
                case 8899: //播放完成
                    stopPlayback();
                    break;
            }
        }
    };

    /**
     * 混录背景音乐
     */
    private void mixBackgroundMusic() {
        //原始音频
        String audioPath = this.filePath;
        //背景音乐
        String bgPath = bgMusicPaths[selectedIndex];
        //输出路径
        outputPath = FFmpegApplication.getInstance().getAudioDir() + System.currentTimeMillis() + ".mp3";
        // Runs as a separate command after the build, so it posts its own 1112, which now only
        // hides the progress layout.
        commandRunner.executeCommand(FFmpegCommandBuilder.buildMixCommand(audioPath, bgPath, outputPath));
    }

    private void saveMixedAudio() {
        AudioEntityVo audioEntityVo = new AudioEntityVo();
        audioEntityVo.setName(outputPath.substring(outputPath.lastIndexOf("/") + 1));
        audioEntityVo.setDuration(MediaDurationUtil.getAudioDuration(outputPath));
        audioEntityVo.setFileSize(FileUtil.getFileSize(outputPath));
        audioEntityVo.setFilePath(outputPath);
        audioEntityVo.setAudioTime(MediaTextUtil.formatDuration(audioEntityVo.getDuration() / 1000));
        audioEntityVo.setType(1);
        audioEntityVo.save();

        AudioSourceActivity.startForSource(this);
        // Any preview playback is stopped once the record is saved and the list screen is opened.
        stopPlayback();
    }

    //用于更新播放时间
    private void updatePlayProgress() {
        if (mediaPlayer == null) {
            return;
        }
        double second = 0.00;
        // Compared below against the rounded second count of the current position.
        int seekEndTime = seekBar.getSeekEnd();
        double currentTime = mediaPlayer.getCurrentPosition();
        try {
            //转成秒数
            second = PreciseMath.divide2(currentTime, 1000);
            // Rounds to whole seconds: 1499 ms gives 1.499 and then 1, while 1500 ms gives 2.
            second = Math.round(second);
            seekBar.setProgressLow(second);
            tvPlayTime.setText(MediaTextUtil.formatDuration((int) second));
            if (second >= seekEndTime) {
                // Every tick at or past the end posts another delayed 8899, so several may arrive;
                // stopPlayback handles that because it checks for null.
                messageHandler.sendEmptyMessageDelayed(8899, 1000);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    //播放选中片段
    private void playAudio() {
        btnPlay.setBackgroundResource(R.mipmap.pause);
        // A new executor is made for each play; stopPlayback shuts it down and clears the field.
        progressExecutor = new ScheduledThreadPoolExecutor(2);

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(outputPath);
            mediaPlayer.prepare();
            // The seek bar start is in seconds and seekTo takes milliseconds, so a start of 12
            // seeks to 12000.
            mediaPlayer.seekTo(seekBar.getSeekStart() * 1000);
            tvPlayTime.setText(MediaTextUtil.formatDuration(seekBar.getSeekStart()));
            mediaPlayer.start();
            isPlaying = true;
            // The timer runs off the main thread and only posts 1002, so the UI changes in the
            // handler; it first fires with no delay, then every 1000 ms.
            progressExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    messageHandler.sendEmptyMessage(1002);
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        } catch (IOException e) {
            e.printStackTrace();
            // Nulling the player first means stopPlayback only resets the UI and executor and does
            // not call stop() on a player that failed to prepare.
            mediaPlayer.release();
            mediaPlayer = null;
            stopPlayback();
        }
    }

    //点击tab
    private void selectTab(int id) {
        // The running build and its mix keep the tab they were started for.
        if (isProcessing) {
            return;
        }
        // All four tabs are reset to the unselected look before the chosen one is highlighted.
        tv1.setTextColor(getResources().getColor(R.color.mainBgColor));
        tv2.setTextColor(getResources().getColor(R.color.mainBgColor));
        tv3.setTextColor(getResources().getColor(R.color.mainBgColor));
        tv4.setTextColor(getResources().getColor(R.color.mainBgColor));

        tv1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tv2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tv3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tv4.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        switch (id) {
            case R.id.tv1:
                selectedIndex = 0;
                tv1.setTextColor(getResources().getColor(R.color.colorWhite));
                tv1.setBackgroundResource(R.mipmap.reduce_red);
                break;
            case R.id.tv2:
                selectedIndex = 1;
                tv2.setTextColor(getResources().getColor(R.color.colorWhite));
                tv2.setBackgroundResource(R.mipmap.reduce_red);
                break;
            case R.id.tv3:
                selectedIndex = 2;
                tv3.setTextColor(getResources().getColor(R.color.colorWhite));
                tv3.setBackgroundResource(R.mipmap.reduce_red);
                break;
            case R.id.tv4:
                selectedIndex = 3;
                tv4.setTextColor(getResources().getColor(R.color.colorWhite));
                tv4.setBackgroundResource(R.mipmap.reduce_red);
                break;
        }
        // Each tab change either reuses or builds the loop for the new selection and then mixes
        // it.
        prepareSegments();
    }

    /**
     * Builds the looped track for the selected tab by converting the source several times and
     * concatenating the copies. If the looped file already exists it is mixed at once.
     */
    private void prepareSegments() {
        String[] bgSourcePaths = new String[]{
                FFmpegApplication.getInstance().getAudioDir() + "wenxin.mp3",
                FFmpegApplication.getInstance().getAudioDir() + "huankuai.mp3",
                FFmpegApplication.getInstance().getAudioDir() + "zhenhan.mp3",
                FFmpegApplication.getInstance().getAudioDir() + "jingsong.mp3"
        };
        // An existing loop for this tab skips the build, and no 1112 cleanup is needed.
        if (new File(bgMusicPaths[selectedIndex]).exists()) {
            mixBackgroundMusic();
            return;
        }
        // Set before the commands are queued so their final 1112 reaches cleanTempFiles.
        isProcessing = true;

        // Both durations feed the copy count below; their ratio decides how many background copies
        // cover the source.
        int audioDuration = MediaDurationUtil.getAudioDuration(filePath);
        int bgDuration = MediaDurationUtil.getAudioDuration(bgSourcePaths[selectedIndex]);
        try {
            // The copy count is the rounded ratio of audio to background duration, plus one. A
            // ratio of 2.4 gives 2 + 1 = 3 copies.
            long copyCount = Math.round(PreciseMath.divide2(audioDuration, bgDuration)) + 1;
            List<String[]> commandList = new ArrayList<>();
            for (int i = 0; i < copyCount; i++) {
                // The loop index is appended after the milliseconds, so with 12345 ms and i = 2
                // the name is "123452tmp.mp3"; indexes keep names distinct within one build.
                String tempFilePath = FFmpegApplication.getInstance().getAudioDir() + System.currentTimeMillis() + i + "tmp.mp3";
                String[] command = FFmpegCommandBuilder.buildConvertCommand(bgSourcePaths[selectedIndex], tempFilePath);
                tempFiles.add(tempFilePath);
                commandList.add(command);
            }
            // The concat step is queued last so it runs after every copy is written, and it writes
            // straight into the tab's looped path.
            commandList.add(FFmpegCommandBuilder.buildConcatCommand(tempFiles, bgMusicPaths[selectedIndex]));
            commandRunner.executeCommands(commandList);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    private void cleanTempFiles() {
        // Clearing the flag first means the 1112 from the mix started below only hides progress.
        isProcessing = false;
        for (String path : tempFiles) {
            FileUtil.deleteFile(path);
        }
        tempFiles.clear();
        mixBackgroundMusic();
    }

    //停止播放
    private void stopPlayback() {
        // Can run when nothing is playing: the UI resets, and the null checks skip the player and
        // executor.
        isPlaying = false;
        btnPlay.setBackgroundResource(R.mipmap.play);
        seekBar.setProgressLow(0.00);
        tvPlayTime.setText("00:00");

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (progressExecutor != null) {
            progressExecutor.shutdownNow();
            progressExecutor = null;
        }
    }

    @Override
    protected void onAdClosed() {
        saveMixedAudio();
    }

    @Override
    protected void initViews() {
        // Listeners go on before the blank-path check, so they are set even when the activity
        // finishes at once.
        setClickListeners(R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.btnPlay, R.id.btnExport, R.id.btnBack);
        filePath = getIntent().getStringExtra("filePath");
        if (MediaTextUtil.isBlankOrNull(filePath)) {
            finish();
            return;
        }
        // The name label is only filled when the path contains a '/'.
        if (filePath.contains("/")) {
            tvAudioName.setText(filePath.substring(filePath.lastIndexOf("/") + 1));
        }
        seekBar.setCanTouch(false);
        // The seek bar's upper bound is the source duration divided by 1000, matching the second
        // counts used in playback.
        seekBar.setProgressHigh(MediaDurationUtil.getAudioDuration(filePath) / 1000);
        tvEndTime.setText(MediaTextUtil.formatDuration(MediaDurationUtil.getAudioDuration(filePath) / 1000));
        commandRunner = new FFmpegRunner(messageHandler);
        progressLayout = requireView(R.id.layout_progress);
        progressText = requireView(R.id.txt_progress);
        // The background sources ship as raw resources; copies already in the audio dir are kept.
        FileUtil.copyRawResource(this, R.raw.wenxin, "wenxin.mp3");
        FileUtil.copyRawResource(this, R.raw.huankuai, "huankuai.mp3");
        FileUtil.copyRawResource(this, R.raw.zhenhan, "zhenhan.mp3");
        FileUtil.copyRawResource(this, R.raw.jingsong, "jingsong.mp3");
        // Removing the old loops makes prepareSegments rebuild them from the copied raw sources.
        for (String path : bgMusicPaths) {
            FileUtil.deleteFile(path);
        }
        // Builds and mixes the loop for tab 0, the default selectedIndex.
        prepareSegments();
        showAdDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and the timer before pending messages are removed, so no further ticks
        // are posted afterwards.
        stopPlayback();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnExport:
                saveMixedAudio();
                break;
            case R.id.btnPlay:
                // The play button toggles playback, and isPlaying decides which way it goes.
                if (isPlaying) {
                    stopPlayback();
                } else {
                    playAudio();
                }
                break;
            case R.id.tv1:
            case R.id.tv2:
            case R.id.tv3:
            case R.id.tv4:
                selectTab(view.getId());
                break;
        }
    }

    @Override
    void onFilePicked(String filePath) {

    }

    @Override
    int getLayoutId() {
        return R.layout.audio_mix_music_ui;
    }
}
