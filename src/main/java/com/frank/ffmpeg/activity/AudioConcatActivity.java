/*
 * Lets the user gather several audio files in a list and merge them into one MP3 in the app's
 * audio directory. Picked files arrive through onActivityResult into a ConcatAdapter. Export
 * builds one convert command per item into a temp MP3, adds a final concat command and hands the
 * whole list to an FFmpegRunner that shares this activity's handler. The handler shows and hides
 * the progress overlay and updates the percentage. On message 1112 it deletes the temp files and
 * records the result.
 */
package com.frank.ffmpeg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dalravik.converter.R;
import com.frank.ffmpeg.FFmpegApplication;
import com.frank.ffmpeg.adapter.ConcatAdapter;
import com.frank.ffmpeg.c.GridSpacingItemDecoration;
import com.frank.ffmpeg.d.FFmpegRunner;
import com.frank.ffmpeg.g.FFmpegCommandBuilder;
import com.frank.ffmpeg.g.FileUtil;
import com.frank.ffmpeg.g.MediaDurationUtil;
import com.frank.ffmpeg.g.MediaTextUtil;
import com.frank.ffmpeg.model.AudioEntityVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AudioConcatActivity extends BaseActivity {

    private FFmpegRunner exporter;
    private ConcatAdapter adapter;
    @BindView(R.id.list)
    RecyclerView list;

    private LinearLayout progressLayout;
    private TextView progressText;

    private ScheduledThreadPoolExecutor scheduler = null;

    /**
     * Temp paths written by exportAudio, deleted when message 1112 arrives while an export is
     * marked.
     */
    private List<String> tmpFileList = new ArrayList<>();

    private double progress = 0;
    private String outputPath; //导出路径
    /**
     * True from exportAudio until the next 1112 message. A 1112 that arrives while this is false
     * only hides the overlay, so a result is saved at most once per export.
     */
    private boolean exporting = false;

    //消息处理
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        // Built with the no-argument Handler constructor while the activity is constructed, so
        // messages run on the main thread and may touch views. Message 9012 shows the overlay, and
        // 1002 shows arg1 as a percentage.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9012:
                    progressLayout.setVisibility(View.VISIBLE);
                    break;

                case 1002:
                    // Messages sent with sendEmptyMessage, such as the timer ticks, carry arg1 = 0
                    // and hide the text. For example, arg1 = 42 shows 42%.
                    int pv = msg.arg1;
                    if (pv > 0) {
                        progressText.setVisibility(View.VISIBLE);
                        progressText.setText(String.format(Locale.getDefault(), "%d%%", pv));
                    } else {
                        progressText.setVisibility(View.INVISIBLE);
                    }
                    break;

                case 1112:
                    progressLayout.setVisibility(View.GONE);
                    if (exporting) {
                        exporting = false;
                        // Temp files are removed before saveResult, which reads only outputPath.
                        for (String filePath : tmpFileList) {
                            FileUtil.deleteFile(filePath);
                        }
                        // The runner can still post this after destroy, when nothing is saved.
                        if (!isDestroyed()) {
                            saveResult();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 开启进度定时器
     */
    private void startProgressTimer() {
        // Ticks every 100 ms, and each tick increments progress and posts 1002. A timer from an
        // earlier tap is shut down first.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        scheduler = new ScheduledThreadPoolExecutor(2);
        // Delay 0 means the first tick runs at once; shutdownNow here or in onDestroy ends the
        // timer.
        scheduler.scheduleAtFixedRate(this::updateProgress, 0, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * 合并音频命令
     */
    private void exportAudio() {
        // Needs a runner and at least two list items; otherwise the call does nothing, including
        // when reached from onAdClosed.
        if (exporter != null && adapter.getData().size() >= 2) {
            exporting = true;

            // The result is named with the current millisecond count plus .mp3, for example
            // 1234.mp3 under getAudioDir().
            String name = System.currentTimeMillis() + ".mp3";
            outputPath = FFmpegApplication.getInstance().getAudioDir() + name;

            List<String[]> convertList = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < adapter.getData().size(); i++) {
                AudioEntityVo vo = adapter.getItem(i);
                // The index i follows the timestamp, so items built within the same millisecond
                // still get distinct temp names.
                String target = FFmpegApplication.getInstance().getAudioDir() + System.currentTimeMillis() + i + "tmp.mp3";
                String[] command = FFmpegCommandBuilder.buildConvertCommand(vo.getFilePath(), target);
                paths.add(target);
                tmpFileList.add(target);
                convertList.add(command);
            }

            // The concat command is added after every convert command and reads the temp paths
            // collected above. With three items, the list holds four commands.
            convertList.add(FFmpegCommandBuilder.buildConcatCommand(paths, outputPath));

            // 执行命令
            exporter.executeCommands(convertList);
        }
    }

    /**
     * Builds and saves a record for outputPath. The name is the text after the last '/', so
     * /a/audio/123.mp3 gives 123.mp3. The duration is read from the file and divided by 1000
     * before formatting, and the type is set to 1. After save() stores it, AudioSourceActivity
     * opens.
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
    }

    private void onDeleteClick(AudioEntityVo vo) {
        adapter.removeItem(vo);
    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        // Runs on a scheduler thread, and only the message post reaches the UI, through handler.
        progress += 1;
        handler.sendEmptyMessage(1002);
    }

    @Override
    protected void onAdClosed() {
        exportAudio();
    }

    @Override
    protected void initViews() {
        setClickListeners(
                R.id.btnBack,
                R.id.ivPlay,
                R.id.tvAdd,
                R.id.btnExport
        );
        progressLayout = requireView(R.id.layout_progress);
        progressText = requireView(R.id.txt_progress);
        // The runner receives this activity's handler, so any messages it sends arrive in
        // handleMessage.
        exporter = new FFmpegRunner(handler);

        adapter = new ConcatAdapter();
        adapter.setDeleteListener(vo -> {
            onDeleteClick(vo);
        });
        // A single column, so the grid behaves as a vertical list.
        list.setLayoutManager(new GridLayoutManager(this, 1));
        list.addItemDecoration(new GridSpacingItemDecoration(1, 10, 10));
        list.setAdapter(adapter);

        showAdDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the 8888 request with RESULT_OK is handled. Its filePathList extra is parsed into
        // AudioEntityVo items that are appended to the adapter.
        if (8888 == requestCode) {
            if (RESULT_OK == resultCode) {
                String result = data.getStringExtra("filePathList");
                List<AudioEntityVo> audios = MediaTextUtil.parseList(result, AudioEntityVo.class);

                adapter.addData(audios);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and drops queued messages, so no pending tick or stale overlay message
        // reaches the views after destroy.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.tvAdd:
                AudioSourceActivity.startForSelect(this);
                break;

            case R.id.btnExport:
                exportAudio();
                break;

            default:
                // Of the ids registered in initViews, only R.id.ivPlay reaches this branch, so
                // tapping it restarts the progress timer.
                startProgressTimer();
                break;

        }
    }

    @Override
    int getLayoutId() {
        return R.layout.audio_concat_ui;
    }

    @Override
    void onFilePicked(String filePath) {

    }
}
