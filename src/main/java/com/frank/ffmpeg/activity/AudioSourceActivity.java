/*
 * Shows the audio records stored with LitePal as a one-column list, newest id first, and lets the
 * user import audio files, play one at a time, and convert, share, rename or delete an item from a
 * menu. initViews reads two launch extras, builds the adapter and loads the list, and onResume
 * reloads it so records saved on other screens appear on return. selectType 1 puts the adapter in
 * select mode and makes finish hand back the selection, while sourceType 1 makes delete also
 * remove the file. A MediaPlayer is created for each play and released on stop and on destroy.
 */
package com.frank.ffmpeg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.frank.ffmpeg.FFmpegApplication;
import com.frank.ffmpeg.adapter.MyAudioAdapter;
import com.frank.ffmpeg.c.GridSpacingItemDecoration;
import com.frank.ffmpeg.g.FileUtil;
import com.frank.ffmpeg.g.MediaDurationUtil;
import com.frank.ffmpeg.g.MediaTextUtil;
import com.frank.ffmpeg.model.AudioEntityVo;
import com.frank.ffmpeg.model.GlideEngine;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;
import com.dalravik.converter.R;

public class AudioSourceActivity extends BaseActivity {

    @BindView(com.dalravik.converter.R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(com.dalravik.converter.R.id.list)
    RecyclerView list;

    /**
     * Null when nothing plays; playAudio replaces it after stopPlayer releases the old one, so at
     * most one player exists.
     */
    private MediaPlayer mediaPlayer = null;
    private MyAudioAdapter listAdapter;

    /**
     * Stays -1 unless the screen is launched through startForSelect, which passes 1; the value
     * goes to the adapter's select mode and gates the result set in finish.
     */
    private int selectType = -1;
    /**
     * Stays 0 unless the screen is launched through startForSource, which passes 1; only then does
     * deleting an item also delete its file.
     */
    private int sourceType = 0;

    /**
     * Records are sorted by descending id, so ids 3, 7, 5 become 7, 5, 3; with no records the
     * adapter gets null instead of an empty list.
     */
    private void loadAudioList() {
        List<AudioEntityVo> records = LitePal.findAll(AudioEntityVo.class);
        if (records.size() > 0) {
            Collections.sort(records, (o1, o2) -> o2.getId() - o1.getId());
            listAdapter.setList(records);
        } else {
            listAdapter.setList(null);
        }
    }

    private void playAudio(AudioEntityVo vo) {
        // Releases any previous player first, so starting a new item stops the old one.
        stopPlayer();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(vo.getFilePath());
            // prepare() is synchronous and blocks the UI thread until the source is ready. On
            // IOException the unprepared player is released and the item marked stopped.
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            vo.setPlaying(false);
        }
    }

    /**
     * Opens the library's audio gallery with multiple selection, up to 9 items in 4 columns; only
     * a non-empty result is imported, and cancelling does nothing.
     */
    private void openAudioPicker() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAudio())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxVideoSelectNum(9)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result.size() > 0) {
                            importSelectedMedia(result);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    /**
     * Each picked file is copied into the app's audio directory under its own file name and a
     * record for the copy is saved; the new records are then appended to the adapter together. Two
     * picks with the same file name map to the same newPath and still get two records.
     */
    private void importSelectedMedia(List<LocalMedia> result) {
        List<AudioEntityVo> allAudioList = new ArrayList<>();
        for (LocalMedia media : result) {
            String realPath = FileUtil.getRealFilePath(media);
            // Keeps the text after the last "/", so "/music/song.mp3" gives "song.mp3"; with no
            // "/" the index is -1 and the whole path is kept.
            String filename = realPath.substring(realPath.lastIndexOf("/") + 1);
            String newPath = FFmpegApplication.getInstance().getAudioDir() + filename;
            FileUtil.copyFile(realPath, newPath);

            AudioEntityVo audio = new AudioEntityVo();
            audio.setFilePath(newPath);
            audio.setDuration(MediaDurationUtil.getAudioDuration(newPath) / 1000);
            audio.setName(newPath.substring(newPath.lastIndexOf("/") + 1));
            audio.setAudioTime(MediaTextUtil.formatDuration(audio.getDuration()));
            audio.setFileSize(FileUtil.getFileSize(newPath));
            audio.save();
            allAudioList.add(audio);
        }
        listAdapter.addData(allAudioList);
    }

    /**
     * Both starters use request code 8888 and differ only in which extra they set to 1, leaving
     * the other at its default.
     */
    public static void startForSelect(Activity ctx) {
        Intent intent = new Intent(ctx, AudioSourceActivity.class);
        intent.putExtra("selectType", 1);
        ctx.startActivityForResult(intent, 8888);
    }

    public static void startForSource(Activity ctx) {
        Intent intent = new Intent(ctx, AudioSourceActivity.class);
        intent.putExtra("sourceType", 1);
        ctx.startActivityForResult(intent, 8888);
    }

    /**
     * The item's position decides the action: 0 opens the converter with the file path, 1 shares
     * the file, 2 opens the rename dialog, and any other index deletes the record and reloads the
     * list.
     */
    private void showItemMenu(final AudioEntityVo vo) {
        String[] items = new String[]{"转换", "分享", "重命名", "删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择");
        builder.setItems(items, (dialogInterface, i) -> {
            if (i == 0) {
                AudioTransformActivity.start(context, vo.getFilePath());
            } else if (1 == i) {
                FileUtil.shareFile(context, vo.getFilePath());
            } else if (2 == i) {
                showRenameDialog(vo);
            } else {
                // The database record is deleted first; the file itself is removed only in source
                // mode.
                vo.delete();
                if (sourceType == 1) {
                    FileUtil.deleteFile(vo.getFilePath());
                }
                loadAudioList();
            }
        });
        builder.show();
    }

    private void showRenameDialog(AudioEntityVo audio) {
        final EditText input = new EditText(this);

        // 只编辑最后一个点之前的部分，保留扩展名
        String fileName = audio.getName();
        int dot = fileName.lastIndexOf('.');
        // For "song.mp3" the field shows "song" and ".mp3" is appended back on confirm; "a.tar.gz"
        // splits at the last dot into "a.tar" and ".gz"; a name with no dot gets no extension.
        String baseName = dot >= 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot >= 0 ? fileName.substring(dot) : "";
        input.setText(baseName);
        input.setSelection(baseName.length());

        new AlertDialog.Builder(AudioSourceActivity.this)
                .setTitle("重命名")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the stored name changes and filePath is left as is; an empty entry
                        // leaves just the extension, such as ".mp3".
                        audio.setName(input.getText().toString().trim() + extension);
                        audio.update(audio.getId());
                        loadAudioList();
                    }
                })
                .create().show();
    }

    private void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void openSettings(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    private void onAddClick(View view) {
        openAudioPicker();
    }

    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        showItemMenu(listAdapter.getItem(position));
    }

    /**
     * Tapping the playing item stops it, and tapping any other item starts that one. The adapter
     * is refreshed after playAudio, so a failed start, which clears the mark, also shows.
     */
    private void togglePlay(AudioEntityVo vo) {
        if (vo.isPlaying()) {
            vo.setPlaying(false);
            stopPlayer();
        } else {
            // Only one item plays at a time, so any other item loses its playing mark.
            for (AudioEntityVo item : listAdapter.getData()) {
                item.setPlaying(false);
            }
            vo.setPlaying(true);
            playAudio(vo);
        }
        listAdapter.notifyDataSetChanged();
    }

    private AudioEntityVo selectedAudio;

    @Override
    protected void onAdClosed() {
        // Shares only when an item is held in selectedAudio.
        if (selectedAudio != null) {
            FileUtil.shareFile(this, selectedAudio.getFilePath());
        }
    }

    @Override
    protected void initViews() {
        // The defaults -1 and 0 mean a plain launch with neither mode on.
        selectType = getIntent().getIntExtra("selectType", -1);
        sourceType = getIntent().getIntExtra("sourceType", 0);

        topBar.setTitle(getString(R.string.app_name));
        topBar.addLeftImageButton(com.dalravik.converter.R.mipmap.setting_icon, com.dalravik.converter.R.id.qmui_topbar_item_left_back)
                .setOnClickListener(view -> openSettings(view));

        topBar.addRightImageButton(com.dalravik.converter.R.mipmap.add, com.dalravik.converter.R.id.qmui_dialog_edit_right_icon)
                .setOnClickListener(view -> onAddClick(view));

        listAdapter = new MyAudioAdapter();
        listAdapter.setSelectMode(selectType);
        listAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        listAdapter.setClickListener(vo -> togglePlay(vo));

        list.setLayoutManager(new GridLayoutManager(this, 1));
        list.addItemDecoration(new GridSpacingItemDecoration(1, 10, 10));
        list.setAdapter(listAdapter);

        // onResume loads the list again right after this, and the same reload covers returns from
        // other screens.
        loadAudioList();

        showAdDialog();
    }

    @Override
    int getLayoutId() {
        return com.dalravik.converter.R.layout.activity_main;
    }

    @Override
    void onViewClick(View view) {
    }

    @Override
    void onFilePicked(String filePath) {
        // A missing file is ignored without a message, while a file that fails the audio check
        // gets a toast.
        if (!FileUtil.isFileExists(filePath)) {
            return;
        }

        if (FileUtil.isAudioFile(filePath)) {
            // Unlike importSelectedMedia, the file is not copied, so the record points at the
            // picked path.
            AudioEntityVo audio = new AudioEntityVo();
            audio.setFilePath(filePath);
            audio.setDuration(MediaDurationUtil.getAudioDuration(filePath) / 1000);
            audio.setName(filePath.substring(filePath.lastIndexOf("/") + 1));

            audio.setAudioTime(MediaTextUtil.formatDuration(audio.getDuration()));
            audio.setFileSize(FileUtil.getFileSize(filePath));
            audio.save();

            listAdapter.addData(audio);
        } else {
            showToast(getString(com.dalravik.converter.R.string.wrong_audio_format));
        }
    }

    /**
     * In select mode the checked records go back to the caller as a JSON list.
     */
    @Override
    public void finish() {
        if (selectType == 1) {
            setResult(RESULT_OK, new Intent().putExtra("filePathList", new Gson().toJson(listAdapter.getSelectedList())));
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAudioList();
    }

    @Override
    protected void onDestroy() {
        // The player can be released after super because stopPlayer uses no bound view.
        super.onDestroy();
        stopPlayer();
    }
}
