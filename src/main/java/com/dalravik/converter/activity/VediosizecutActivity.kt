/*
 * Lets the user pick a time range of a video with a two-slider seek bar, preview the video, and
 * run an FFmpeg command that either cuts that range into a new video file or turns it into a GIF,
 * depending on the "istogif" intent flag. initData reads the MediaModel from the intent and wires
 * up the seek bar, top bar and VideoView. The save button stores the slider positions as whole
 * seconds in startSecond and endSecond, and editvedio passes those fields to the FFmpeg command
 * builders. The command runs in a GlobalScope coroutine, and its callbacks switch to the UI thread
 * to dismiss the loading indicator, show the output path stored in cutPath or gifPath, and let a
 * tap copy that path to the clipboard.
 */
package com.dalravik.converter.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.dalravik.converter.App
import com.dalravik.converter.R
import com.dalravik.converter.ViewIds
import com.dalravik.converter.base.BaseActivity
import com.dalravik.converter.entity.MediaModel
import com.dalravik.converter.util.FileOpener
import com.dalravik.converter.util.FileUtils
import com.dalravik.converter.util.TimeFormat
import com.dalravik.converter.util.ToastUtils
import com.dalravik.converter.view.VideoCropSeekBar
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.edmodo.cropper.CropImageView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

class VediosizecutActivity : BaseActivity() {
    /**
     * Assigned only when the "model" extra is present. Every later use reads it directly.
     */
    private lateinit var mediaModel: MediaModel
    private var toGif = false
    /**
     * Whole seconds, truncated from the seek bar's millisecond slide positions in onSaveClick.
     * Both this and endSecond stay 0 until the save button is pressed.
     */
    private var startSecond = 0
    private var endSecond = 0
    /**
     * Set once the crop view has been sized, so replaying the video does not redo the setup.
     */
    private var cropReady = false
    /**
     * Public read, private write, because CropCallBack reads it when FFmpeg finishes or fails.
     */
    var cutPath = ""
        private set
    var gifPath = ""
        private set
    private var videoWidth = 0
    private var videoHeight = 0

    override fun getLayoutId(): Int = R.layout.activity_vediosizecut

    override fun initData() {
        val parcelableExtra = intent.getParcelableExtra<MediaModel>("model")
        toGif = intent.getBooleanExtra("istogif", false)
        if (parcelableExtra != null) {
            mediaModel = parcelableExtra
        }
        val title = intent.getStringExtra("title")
        val cropSeekBar = findViewById<VideoCropSeekBar>(ViewIds.cropSeekBar)
        cropSeekBar.setVideoUri(Uri.parse(mediaModel.path))
        // The video's duration caps how far apart the two sliders can be.
        cropSeekBar.setCropMaxInterval(mediaModel.durationV)
        // The slide positions are read back from the seek bar rather than taken from the callback values
        cropSeekBar.setOnSectionChange { _, _ ->
            val leftSlideSecond = cropSeekBar.leftSlideSecond
            val rightSlideSecond = cropSeekBar.rightSlideSecond
            // The labels are updated only when the left slide lies below durationV and the right
            // slide lies in (0, durationV]. Other positions leave the previous text in place.
            if (leftSlideSecond < mediaModel.durationV && rightSlideSecond > 0 && rightSlideSecond <= mediaModel.durationV) {
                findViewById<TextView>(ViewIds.startTimeText).text = TimeFormat.format(leftSlideSecond)
                findViewById<TextView>(ViewIds.endTimeText).text = TimeFormat.format(rightSlideSecond)
            }
        }
        val topBar = findViewById<QMUITopBarLayout>(ViewIds.topBar)
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClick)
        topBar.addRightImageButton(R.mipmap.ic_btsave, R.id.top_bar_right_text).setOnClickListener(this::onSaveClick)
        initVideoView()
        loadAdView(findViewById<FrameLayout>(ViewIds.contentFrame))
    }

    override fun onLayoutReady() {
        super.onLayoutReady()
        // Posting to the top bar defers the call until after its pending layout pass. The call
        // runs with startSecond and endSecond as they stand at that moment.
        findViewById<QMUITopBarLayout>(ViewIds.topBar).post { runEditVideo() }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSaveClick(view: View) {
        val cropSeekBar = findViewById<VideoCropSeekBar>(ViewIds.cropSeekBar)
        // Integer division truncates the value, so a left slide at 12500 ms becomes 12.
        startSecond = (cropSeekBar.leftSlideSecond / 1000L).toInt()
        endSecond = (cropSeekBar.rightSlideSecond / 1000L).toInt()
        checkPermission()
    }

    /**
     * Fits the video's aspect ratio inside the crop view's current bounds. This relies on the view
     * already having a measured width and height.
     */
    private fun setupCropView(mediaPlayer: MediaPlayer) {
        videoWidth = mediaPlayer.videoWidth
        videoHeight = mediaPlayer.videoHeight
        val cropView = findViewById<CropImageView>(ViewIds.cropView)
        val layoutParams = cropView.layoutParams
        val ratio = videoWidth.toFloat() / videoHeight
        val ratioView = cropView.width.toFloat() / cropView.height
        // Example: a 1920x1080 video has a ratio of about 1.78, and a 1000x1000 view has a ratio
        // of 1.0. The video is wider than the view, so the width stays 1000 and the height becomes
        // 562. A narrower video keeps the full height and scales the width instead.
        if (ratio > ratioView) {
            layoutParams.width = cropView.width
            layoutParams.height = (cropView.width / ratio).toInt()
        } else {
            layoutParams.width = (ratio * cropView.height).toInt()
            layoutParams.height = cropView.height
        }
        cropView.layoutParams = layoutParams
        // The view gets a blank transparent bitmap of exactly the fitted size, so its crop frame
        // covers the video's displayed area.
        cropView.setImageBitmap(Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888))
        cropView.visibility = View.GONE
        cropReady = true
    }

    private fun runEditVideo() {
        editvedio(startSecond, endSecond)
    }

    private fun initVideoView() {
        val videoView = findViewById<VideoView>(ViewIds.videoView)
        videoView.setVideoPath(mediaModel.path)
        videoView.setOnPreparedListener(this::onVideoPrepared)
        videoView.setOnCompletionListener(this::onVideoCompletion)
        videoView.setOnClickListener(this::onVideoClick)
        findViewById<QMUIAlphaImageButton>(ViewIds.playButton).setOnClickListener(this::onPlayButtonClick)
    }

    private fun onVideoPrepared(mediaPlayer: MediaPlayer) {
        // Seeking 100 ms in shows a frame instead of a black surface before playback starts.
        findViewById<VideoView>(ViewIds.videoView).seekTo(100)
        if (!cropReady) {
            setupCropView(mediaPlayer)
        }
    }

    private fun onVideoCompletion(mediaPlayer: MediaPlayer) {
        findViewById<QMUIAlphaImageButton>(ViewIds.playButton).setImageResource(R.mipmap.start_icon)
    }

    private fun onVideoClick(view: View) {
        findViewById<QMUIAlphaImageButton>(ViewIds.playButton).visibility = View.VISIBLE
    }

    private fun onPlayButtonClick(view: View) {
        val videoView = findViewById<VideoView>(ViewIds.videoView)
        // Toggles playback. In both cases the button is reset to the start icon and hidden, and a
        // tap on the video shows it again.
        if (videoView.isPlaying) {
            videoView.pause()
        } else {
            videoView.start()
        }
        findViewById<QMUIAlphaImageButton>(ViewIds.playButton).setImageResource(R.mipmap.start_icon)
        findViewById<QMUIAlphaImageButton>(ViewIds.playButton).visibility = View.GONE
    }

    /**
     * Builds the callback for GIF conversion. path is captured when the callback is created, so a
     * later editvedio call cannot change the path this callback reports.
     */
    private fun buildCallBack(successText: String, path: String): CommonCallBack {
        return object : CommonCallBack() {
            override fun onCancel() {
                runOnUiThread { ToastUtils.show("用户取消") }
                Log.d("FFmpegCmd", "Cancel")
            }

            override fun onComplete() {
                Log.d("FFmpegCmd", "onComplete")
                // FFmpeg callbacks can arrive on the coroutine's worker thread, so every view
                // change is posted to the UI thread.
                runOnUiThread {
                    ToastUtils.show("视频转Gif成功")
                    // Opens the result viewer with the GIF's path under the "gifpath" key.
                    startActivity<GifviewActivity>("gifpath" to path)
                    val savePathText = findViewById<TextView>(ViewIds.savePathText)
                    savePathText.text = "保存地址：$path"
                    // Tapping the path label copies the saved path to the clipboard as plain text.
                    savePathText.setOnClickListener {
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("Label", path))
                        Toast.makeText(mActivity, "复制成功！", Toast.LENGTH_SHORT).show()
                    }
                    dismissLoading()
                }
            }

            override fun onError(result: Int, errorMsg: String?) {
                runOnUiThread {
                    ToastUtils.show("视频资源不支持转Gif")
                    dismissLoading()
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                runOnUiThread { }
            }

            override fun onStart() {
                Log.d("FFmpegCmd", "onStart")
                runOnUiThread { }
            }
        }
    }

    /**
     * Shows a loading indicator, builds a timestamped output path, and launches the FFmpeg run off
     * the main thread. startTime and endTime are in seconds.
     */
    fun editvedio(startTime: Int, endTime: Int) {
        if (toGif) {
            showLoading("转Gif中")
            gifPath = "${App.getContext().getGifDir()}/gif_${FileUtils.createTimeStamp()}.gif"
            GlobalScope.launch {
                FFmpegCommand.runCmd(FFmpegUtils.video2Gif(mediaModel.path, startTime, endTime, gifPath), buildCallBack("视频转Gif完成", gifPath))
            }
        } else {
            showLoading("裁剪中")
            // No separator is placed between the timestamp and the sanitized original name, so the
            // name directly follows the digits of the timestamp.
            cutPath = "${App.getContext().getVideoDir()}/videopath_${FileUtils.createTimeStamp()}" + FileUtils.sanitizeFileName(mediaModel.name)
            GlobalScope.launch {
                FFmpegCommand.runCmd(FFmpegUtils.cutVideo(mediaModel.path, startTime, endTime, cutPath), CropCallBack(this@VediosizecutActivity))
            }
        }
    }

    /**
     * Callback for the cut branch. It holds the activity and reads cutPath only when a result
     * arrives, so it reports whatever path is stored at that moment.
     */
    class CropCallBack(private val activity: VediosizecutActivity) : CommonCallBack() {
        override fun onCancel() {
            super.onCancel()
        }

        override fun onComplete() {
            activity.runOnUiThread {
                activity.dismissLoading()
                ToastUtils.show("裁剪成功")
                val savePathText = activity.findViewById<TextView>(ViewIds.savePathText)
                savePathText.text = "保存地址：${activity.cutPath}"
                savePathText.setOnClickListener {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("Label", activity.cutPath))
                    Toast.makeText(activity.mActivity, "复制成功！", Toast.LENGTH_SHORT).show()
                }
                activity.dismissLoading()
            }
        }

        override fun onError(result: Int, errorMsg: String?) {
            super.onError(result, errorMsg)
            activity.runOnUiThread {
                // Removes the file at cutPath after a failed cut, then clears the loading
                // indicator and reports the failure.
                FileOpener.deleteFile(activity.mActivity, activity.cutPath)
                activity.dismissLoading()
                ToastUtils.show("视频资源不支持裁剪")
            }
        }

        override fun onStart() {
            super.onStart()
        }
    }
}
