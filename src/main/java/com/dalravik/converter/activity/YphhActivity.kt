/*
 * Lets the user trim two audio tracks and then mix the trimmed parts into one new file. Each track
 * has a start handle and an end handle that are dragged along a timeline; every drag maps a pixel
 * position to a time and stores it in startTime1/endTime1 or startTime2/endTime2. A single
 * MediaPlayer plays whichever track was tapped last, and a main-looper Handler moves the spectrum
 * bar and time label while it plays. Confirming starts a chain: cut track 1, then cut track 2,
 * then mix the two cut files. Each FFmpeg callback starts the next step on the UI thread, and the
 * output paths are kept in fields so that every step can clean up.
 */
package com.dalravik.converter.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dalravik.converter.App
import com.dalravik.converter.R
import com.dalravik.converter.ViewIds
import com.dalravik.converter.base.BaseActivity
import com.dalravik.converter.entity.MediaModel
import com.dalravik.converter.util.FileOpener
import com.dalravik.converter.util.FileUtils
import com.dalravik.converter.util.TimeFormat
import com.dalravik.converter.util.ToastUtils
import com.caesar.musicspectrumbarlibrary.MusicSpectrumBar
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.ArrayList

/**
 * 音频合并
 * 实现时间轴
 */
class YphhActivity : BaseActivity() {

    /**
     * Playback position taken from MediaPlayer (milliseconds). It is saved on pause and in
     * onPause, and onResume seeks back to it.
     */
    private var currentPosition = 0
    /**
     * Kept range of track 1, in the units of mediaModels[0].durationV. endTime1 starts at the full
     * duration in setupPlayer, so an untouched end handle keeps the whole track.
     */
    private var startTime1 = 0
    private var endTime1 = 0

    /**
     * Kept range of track 2. It follows the same rules as track 1, against
     * mediaModels[1].durationV.
     */
    private var startTime2 = 0
    private var endTime2 = 0

    /**
     * Track that is loaded in mediaPlayer now. The layoutAudio clicks switch it, and it decides
     * whether a handle drag seeks the player and which suffix the mix output gets.
     */
    private lateinit var mediaModel: MediaModel
    /**
     * Both input tracks from the intent. Index 0 and index 1 are read everywhere, so the list must
     * hold at least two models.
     */
    private lateinit var mediaModels: ArrayList<MediaModel>

    /**
     * Drag limits for the handles of track 1, taken from the handle x positions once layout has
     * run. They stay 0 until the posted layoutFirstTrackHandles runs.
     */
    private var minOffset1 = 0f
    private var maxOffset1 = 0f

    /**
     * Drag limits for the handles of track 2, set by layoutSecondTrackHandles in the same way.
     */
    private var minOffset2 = 0f
    private var maxOffset2 = 0f


    /**
     * Paths of the two trimmed files. They are fields because the later callbacks delete them on
     * success or failure.
     */
    private var outputPath1 = ""
    private var outputPath2 = ""

    /**
     * One player is shared by both tracks. Switching tracks resets it and loads the other track's
     * path.
     */
    private val mediaPlayer = MediaPlayer()

    /**
     * Bound to the main looper, so handleMessage can touch views directly. Each message updates
     * the progress once and schedules the next tick only while the player is playing.
     */
    private val playbackHandler = object : Handler(Looper.getMainLooper()) {
        // Turns a delayed post back into a message, so each tick enters handleMessage again.
        private val tickRunnable = Runnable { sendTick() }

        override fun handleMessage(msg: Message) {
            if (mediaPlayer.isPlaying) {
                currentPosition = mediaPlayer.currentPosition
                // Percentage of the track played, for the spectrum bar. Example: 15000 / 60000 *
                // 100 = 25.
                val current = (currentPosition.toDouble() / mediaPlayer.duration * 100).toInt()

                findViewById<MusicSpectrumBar>(ViewIds.spectrumBar).setCurrent(current)
                findViewById<TextView>(ViewIds.tvPlayTime).text = TimeFormat.formatTime(currentPosition)

                // About 20 ticks a second. The loop stops by itself once isPlaying is false, and
                // onBtnClick restarts it on play.
                postDelayed(tickRunnable, 50)
            }
        }

        fun sendTick() {
            sendEmptyMessage(0)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_yphh
    }

    override fun initView() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("音频混合")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }

        // The `!!` throws if the intent has no "models" extra. The first model becomes the track
        // that is loaded at start.
        mediaModels = intent.getParcelableArrayListExtra("models")!!
        mediaModel = mediaModels[0]


        // Must come after mediaModel is set, because setupPlayer loads mediaModel.path into the
        // player.
        setupPlayer()

        findViewById<TextView>(ViewIds.tvCancel).setOnClickListener {
            finish()
        }

        findViewById<TextView>(ViewIds.tvConfirm).setOnClickListener {
            confirm()
        }

        // Tapping a track row loads that track into the shared player. Playback does not start
        // here; the play button starts it.
        findViewById<RelativeLayout>(ViewIds.layoutAudio1).setOnClickListener {
            mediaModel = mediaModels[0]
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
            // reset puts the player back in its idle state, which setDataSource needs when a
            // source is already loaded.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(mediaModel.path)
            mediaPlayer.isLooping = false
            // prepare blocks until the track is ready. The old position is not carried over, so
            // the new track starts from 0.
            mediaPlayer.prepare()


            findViewById<TextView>(ViewIds.tvCurrentName).text = findViewById<TextView>(ViewIds.tvName1).text
        }
        // Same as the row of track 1, but it loads mediaModels[1].
        findViewById<RelativeLayout>(ViewIds.layoutAudio2).setOnClickListener {
            mediaModel = mediaModels[1]
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
            mediaPlayer.reset()
            mediaPlayer.setDataSource(mediaModel.path)
            mediaPlayer.isLooping = false
            mediaPlayer.prepare()


            findViewById<TextView>(ViewIds.tvCurrentName).text = findViewById<TextView>(ViewIds.tvName2).text
        }

        findViewById<TextView>(ViewIds.tvName1).text = mediaModels[0].name
        findViewById<TextView>(ViewIds.tvCurrentName).text = findViewById<TextView>(ViewIds.tvName1).text
        findViewById<TextView>(ViewIds.tvName2).text = mediaModels[1].name
        setupContainer(findViewById(ViewIds.flContainer))
    }

    /**
     * Posting cutFirstTrack onto the top bar's queue runs it on the UI thread after
     * super.doConfirm has returned.
     */
    override fun doConfirm() {
        super.doConfirm()
        findViewById<QMUITopBarLayout>(ViewIds.topBar).post {
            cutFirstTrack()
        }

    }

    private fun hideProgressDialog() {
        hideLoading()
    }

    /**
     * Runs after layout, so the handle widths are measured. Insetting the wave and track by half a
     * handle width on each side lines the centres of the handles up with the ends of the waveform.
     */
    private fun layoutFirstTrackHandles() {
        val layoutParams = findViewById<ImageView>(ViewIds.ivWave1).layoutParams as RelativeLayout.LayoutParams
        layoutParams.marginStart = findViewById<ImageView>(ViewIds.ivStart1).width / 2
        layoutParams.marginEnd = findViewById<ImageView>(ViewIds.ivStart1).width / 2
        findViewById<ImageView>(ViewIds.ivWave1).layoutParams = layoutParams

        val trackLayoutParams = findViewById<View>(ViewIds.viewTrack1).layoutParams as RelativeLayout.LayoutParams
        trackLayoutParams.height = findViewById<RelativeLayout>(ViewIds.layoutAudio1).height
        trackLayoutParams.marginStart = findViewById<ImageView>(ViewIds.ivStart1).width / 2
        trackLayoutParams.marginEnd = findViewById<ImageView>(ViewIds.ivStart1).width / 2
        findViewById<View>(ViewIds.viewTrack1).layoutParams = trackLayoutParams

        val selectLayoutParams = findViewById<View>(ViewIds.viewSelect1).layoutParams as RelativeLayout.LayoutParams
        selectLayoutParams.height = findViewById<RelativeLayout>(ViewIds.layoutAudio1).height
        // The negative start margin shifts the selection left by half a handle. The start-handle
        // drag then sets its x to the centre of the handle.
        selectLayoutParams.marginStart = -findViewById<ImageView>(ViewIds.ivStart1).width / 2
        selectLayoutParams.marginEnd = findViewById<ImageView>(ViewIds.ivStart1).width / 2
        findViewById<View>(ViewIds.viewSelect1).layoutParams = selectLayoutParams

        // The positions of the handles right after layout become the outer drag limits: the start
        // handle cannot go left of minOffset1, and the end handle cannot go right of maxOffset1.
        minOffset1 = findViewById<ImageView>(ViewIds.ivStart1).x
        maxOffset1 = findViewById<ImageView>(ViewIds.ivEnd1).x
    }
    /**
     * Same layout as for track 1, applied to the views of track 2 and to minOffset2/maxOffset2.
     */
    private fun layoutSecondTrackHandles() {
        val layoutParams = findViewById<ImageView>(ViewIds.ivWave2).layoutParams as RelativeLayout.LayoutParams
        layoutParams.marginStart = findViewById<ImageView>(ViewIds.ivStart2).width / 2
        layoutParams.marginEnd = findViewById<ImageView>(ViewIds.ivStart2).width / 2
        findViewById<ImageView>(ViewIds.ivWave2).layoutParams = layoutParams

        val trackLayoutParams = findViewById<View>(ViewIds.viewTrack2).layoutParams as RelativeLayout.LayoutParams
        trackLayoutParams.height = findViewById<RelativeLayout>(ViewIds.layoutAudio2).height
        trackLayoutParams.marginStart = findViewById<ImageView>(ViewIds.ivStart2).width / 2
        trackLayoutParams.marginEnd = findViewById<ImageView>(ViewIds.ivStart2).width / 2
        findViewById<View>(ViewIds.viewTrack2).layoutParams = trackLayoutParams

        val selectLayoutParams = findViewById<View>(ViewIds.viewSelect2).layoutParams as RelativeLayout.LayoutParams
        selectLayoutParams.height = findViewById<RelativeLayout>(ViewIds.layoutAudio2).height
        selectLayoutParams.marginStart = -findViewById<ImageView>(ViewIds.ivStart2).width / 2
        selectLayoutParams.marginEnd = findViewById<ImageView>(ViewIds.ivStart2).width / 2
        findViewById<View>(ViewIds.viewSelect2).layoutParams = selectLayoutParams
        minOffset2 = findViewById<ImageView>(ViewIds.ivStart2).x
        maxOffset2 = findViewById<ImageView>(ViewIds.ivEnd2).x
    }

    /**
     * Loads the first track and wires the four drag handles. Every move recomputes the handle
     * position, the selection box, the time range and the info label.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupPlayer() {
        // No reset is needed here because the player is newly created and still idle.
        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()
        // Until an end handle is dragged, each range runs to the end of its track.
        endTime1 = mediaModels[0].durationV.toInt()
        endTime2 = mediaModels[1].durationV.toInt()
        findViewById<TextView>(ViewIds.tvCurrentName).text = mediaModel.name
        findViewById<TextView>(ViewIds.tvInfo1).text =
            FileUtils.getSuffix(mediaModel.name) + "," + mediaModel.duration + "s"


        // 第一音频调整
        findViewById<ImageView>(ViewIds.ivStart1).post {
            // Posted so the measurement runs after the first layout pass; the widths would be 0
            // before it.
            layoutFirstTrackHandles()
        }

        // Captured by the listener across events. It holds where the finger touched the handle on
        // ACTION_DOWN.
        var lastLeft = 0f
        findViewById<ImageView>(ViewIds.ivStart1).setOnTouchListener { _, event ->
            val touchX = event.x
            // event.x is relative to the handle itself. Because the handle moves with the finger,
            // touchX minus the grab point is the step since the last event.
            if (event.action == MotionEvent.ACTION_DOWN) {
                // 记录按下时手指的坐标
                lastLeft = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                // 通过移动距离来计算偏移后的起始坐标
                val offset = touchX - lastLeft
                // Candidate position, checked against both limits before it is applied.
                val newX = findViewById<ImageView>(ViewIds.ivStart1).x + offset

                // The start handle is kept between minOffset1 and the end handle minus its own
                // width. Example: end at 500 and width 40 gives a maximum of 460.
                if (newX < minOffset1) {
                    // 防止超出屏幕边界进行回弹处理
                    findViewById<ImageView>(ViewIds.ivStart1).x = minOffset1
                } else if (newX > findViewById<ImageView>(ViewIds.ivEnd1).x - findViewById<ImageView>(ViewIds.ivStart1).width) {
                    // 根据当前拖动的图标的宽度做比较，防止图标相互覆盖
                    findViewById<ImageView>(ViewIds.ivStart1).x =
                        findViewById<ImageView>(ViewIds.ivEnd1).x - findViewById<ImageView>(ViewIds.ivStart1).width
                } else {
                    findViewById<ImageView>(ViewIds.ivStart1).x += offset
                }

                // The left edge of the selection follows the centre of the start handle, and its
                // width is the gap between the two handles.
                findViewById<View>(ViewIds.viewSelect1).x =
                    findViewById<ImageView>(ViewIds.ivStart1).x + findViewById<ImageView>(ViewIds.ivStart1).width / 2

                val selectLayoutParams =
                    findViewById<View>(ViewIds.viewSelect1).layoutParams as RelativeLayout.LayoutParams
                selectLayoutParams.width =
                    (findViewById<ImageView>(ViewIds.ivEnd1).x - findViewById<ImageView>(ViewIds.ivStart1).x).toInt()

                findViewById<View>(ViewIds.viewSelect1).layoutParams = selectLayoutParams
                // Maps x to time as a share of maxOffset1. Example: x=200, maxOffset1=800 and
                // duration 60000 give 15000.
                startTime1 =
                    if (findViewById<ImageView>(ViewIds.ivStart1).x == 0f) 0 else (((findViewById<ImageView>(ViewIds.ivStart1).x / maxOffset1) * (mediaModels[0].durationV.toInt())).toInt())
                findViewById<TextView>(ViewIds.tvInfo1).text =
                    FileUtils.getSuffix(mediaModels[0].name) + "," + TimeFormat.formatRange(
                        TimeFormat.formatTime(
                            startTime1
                        ), TimeFormat.formatTime(endTime1)
                    )
                // Seeks only when track 1 is the one loaded, so the player previews the new start
                // point.
                if (mediaModel == mediaModels[0]) mediaPlayer.seekTo(startTime1)
            }
            // Returning true consumes ACTION_DOWN, which is needed for the later ACTION_MOVE
            // events to arrive.
            true
        }

        // Grab point for the end handle of track 1, kept the same way as lastLeft.
        var lastRight = 0f
        findViewById<ImageView>(ViewIds.ivEnd1).setOnTouchListener { _, event ->
            val touchX = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                // 记录按下时手指的坐标
                lastRight = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                // 通过移动距离来计算偏移后的起始坐标
                val offset = touchX - lastRight
                val newX = findViewById<ImageView>(ViewIds.ivEnd1).x + offset

                // The end handle is kept between the start handle plus its width and maxOffset1.
                if (newX > maxOffset1) {
                    // 防止超出屏幕边界进行回弹处理
                    findViewById<ImageView>(ViewIds.ivEnd1).x = maxOffset1
                } else if (newX < findViewById<ImageView>(ViewIds.ivStart1).x + findViewById<ImageView>(ViewIds.ivStart1).width) {
                    // 根据当前拖动的图标的宽度做比较，防止图标相互覆盖
                    findViewById<ImageView>(ViewIds.ivEnd1).x =
                        findViewById<ImageView>(ViewIds.ivStart1).x + findViewById<ImageView>(ViewIds.ivStart1).width
                } else {
                    findViewById<ImageView>(ViewIds.ivEnd1).x += offset
                }


                // Only the width changes, because the left edge of the selection is owned by the
                // start handle.
                val selectLayoutParams =
                    findViewById<View>(ViewIds.viewSelect1).layoutParams as RelativeLayout.LayoutParams
                selectLayoutParams.width =
                    (findViewById<ImageView>(ViewIds.ivEnd1).x - findViewById<ImageView>(ViewIds.ivStart1).x).toInt()

                findViewById<View>(ViewIds.viewSelect1).layoutParams = selectLayoutParams
                // Reaching maxOffset1 gives the full duration. Otherwise the share of the gap on
                // the right is subtracted. Example: maxOffset1=800, x=600 and duration 60000 give
                // 60000-15000=45000.
                endTime1 =
                    if (findViewById<ImageView>(ViewIds.ivEnd1).x == maxOffset1) mediaModels[0].durationV.toInt() else
                        mediaModels[0].durationV.toInt() - (((((maxOffset1 - findViewById<ImageView>(ViewIds.ivEnd1).x) / maxOffset1) * (mediaModels[0].durationV.toInt())).toInt()))
                findViewById<TextView>(ViewIds.tvInfo1).text =
                    FileUtils.getSuffix(mediaModels[0].name) + "," + TimeFormat.formatRange(
                        TimeFormat.formatTime(
                            startTime1
                        ), TimeFormat.formatTime(endTime1)
                    )
            }
            true
        }


        // 第二音频调整
        findViewById<ImageView>(ViewIds.ivStart2).post {
            // Layout for the handles of track 2, posted for the same measurement reason as track
            // 1.
            layoutSecondTrackHandles()
        }

        // The handles of track 2 repeat the logic of track 1 with their own grab points, limits
        // and startTime2/endTime2.
        var lastLeft2 = 0f
        findViewById<ImageView>(ViewIds.ivStart2).setOnTouchListener { _, event ->
            val touchX = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                // 记录按下时手指的坐标
                lastLeft2 = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                // 通过移动距离来计算偏移后的起始坐标
                val offset = touchX - lastLeft2
                val newX = findViewById<ImageView>(ViewIds.ivStart2).x + offset

                if (newX < minOffset2) {
                    // 防止超出屏幕边界进行回弹处理
                    findViewById<ImageView>(ViewIds.ivStart2).x = minOffset2
                } else if (newX > findViewById<ImageView>(ViewIds.ivEnd2).x - findViewById<ImageView>(ViewIds.ivStart2).width) {
                    // 根据当前拖动的图标的宽度做比较，防止图标相互覆盖
                    findViewById<ImageView>(ViewIds.ivStart2).x =
                        findViewById<ImageView>(ViewIds.ivEnd2).x - findViewById<ImageView>(ViewIds.ivStart2).width
                } else {
                    findViewById<ImageView>(ViewIds.ivStart2).x += offset
                }

                findViewById<View>(ViewIds.viewSelect2).x =
                    findViewById<ImageView>(ViewIds.ivStart2).x + findViewById<ImageView>(ViewIds.ivStart2).width / 2

                val selectLayoutParams =
                    findViewById<View>(ViewIds.viewSelect2).layoutParams as RelativeLayout.LayoutParams
                selectLayoutParams.width =
                    (findViewById<ImageView>(ViewIds.ivEnd2).x - findViewById<ImageView>(ViewIds.ivStart2).x).toInt()

                findViewById<View>(ViewIds.viewSelect2).layoutParams = selectLayoutParams
                startTime2 =
                    if (findViewById<ImageView>(ViewIds.ivStart2).x == 0f) 0 else (((findViewById<ImageView>(ViewIds.ivStart2).x / maxOffset2) * (mediaModels[1].durationV.toInt())).toInt())
                findViewById<TextView>(ViewIds.tvInfo2).text =
                    FileUtils.getSuffix(mediaModels[1].name) + "," + TimeFormat.formatRange(
                        TimeFormat.formatTime(
                            startTime2
                        ), TimeFormat.formatTime(endTime2)
                    )
                // Seeks only when track 2 is the one loaded in the player.
                if (mediaModel == mediaModels[1]) mediaPlayer.seekTo(startTime2)

            }
            true
        }

        var lastRight2 = 0f
        findViewById<ImageView>(ViewIds.ivEnd2).setOnTouchListener { _, event ->
            val touchX = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                // 记录按下时手指的坐标
                lastRight2 = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                // 通过移动距离来计算偏移后的起始坐标
                val offset = touchX - lastRight2
                val newX = findViewById<ImageView>(ViewIds.ivEnd2).x + offset

                // The end handle of track 2 is kept between the start handle plus its width and
                // maxOffset2.
                if (newX > maxOffset2) {
                    // 防止超出屏幕边界进行回弹处理
                    findViewById<ImageView>(ViewIds.ivEnd2).x = maxOffset2
                } else if (newX < findViewById<ImageView>(ViewIds.ivStart2).x + findViewById<ImageView>(ViewIds.ivStart2).width) {
                    // 根据当前拖动的图标的宽度做比较，防止图标相互覆盖
                    findViewById<ImageView>(ViewIds.ivEnd2).x =
                        findViewById<ImageView>(ViewIds.ivStart2).x + findViewById<ImageView>(ViewIds.ivStart2).width
                } else {
                    findViewById<ImageView>(ViewIds.ivEnd2).x += offset
                }


                val selectLayoutParams =
                    findViewById<View>(ViewIds.viewSelect2).layoutParams as RelativeLayout.LayoutParams
                selectLayoutParams.width =
                    (findViewById<ImageView>(ViewIds.ivEnd2).x - findViewById<ImageView>(ViewIds.ivStart2).x).toInt()

                findViewById<View>(ViewIds.viewSelect2).layoutParams = selectLayoutParams
                // Same mapping as endTime1, against maxOffset2 and the duration of track 2.
                endTime2 =
                    if (findViewById<ImageView>(ViewIds.ivEnd2).x == maxOffset2) mediaModels[1].durationV.toInt() else
                        mediaModels[1].durationV.toInt() - (((((maxOffset2 - findViewById<ImageView>(ViewIds.ivEnd2).x) / maxOffset2) * (mediaModels[1].durationV.toInt())).toInt()))
                findViewById<TextView>(ViewIds.tvInfo2).text =
                    FileUtils.getSuffix(mediaModels[1].name) + "," + TimeFormat.formatRange(
                        TimeFormat.formatTime(
                            startTime2
                        ), TimeFormat.formatTime(endTime2)
                    )
            }
            true
        }
    }

    /**
     * First step of the chain. It cuts startTime1..endTime1 of track 1 into outputPath1, and
     * CutFirstCallBack then starts cutSecondTrack.
     */
    fun cutFirstTrack() {
        // Each cut keeps its own track's suffix; the mix output takes the currently selected
        // mediaModel's.
        outputPath1 =
            "${App.getContext().getOutputDir()}/audio_hb1_${FileUtils.getTimeName()}${FileUtils.getSuffix(mediaModels[0].name)}"
        // The loading dialog opened here stays up through all three FFmpeg steps. Only the error
        // callbacks or a successful mix close it.
        showLoading("混合中")
        // runCmd runs inside a GlobalScope coroutine, off the main thread. The callbacks therefore
        // switch to the UI thread before they touch views.
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(
                    mediaModels[0].path,
                    startTime1,
                    endTime1,
                    outputPath1
                ), CutFirstCallBack(this@YphhActivity)
            )
        }

    }

    /**
     * Second step. It cuts startTime2..endTime2 of track 2 into outputPath2, and CutSecondCallBack
     * then starts mixTracks.
     */
    fun cutSecondTrack() {
        outputPath2 =
            "${App.getContext().getOutputDir()}/audio_hb2_${FileUtils.getTimeName()}${FileUtils.getSuffix(mediaModels[1].name)}"
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(
                    mediaModels[1].path,
                    startTime2,
                    endTime2,
                    outputPath2
                ), CutSecondCallBack(this@YphhActivity)
            )
        }

    }

    /**
     * Links the first cut to the second. Its error path removes only outputPath1, because the
     * second cut has not started yet.
     */
    private class CutFirstCallBack(private val activity: YphhActivity) : CommonCallBack() {
        override fun onStart() {
            super.onStart()
        }

        override fun onComplete() {
            activity.runOnUiThread {
                activity.cutSecondTrack()
            }
        }

        override fun onCancel() {
            super.onCancel()
        }

        /**
         * Cleans up the partial first cut, closes the dialog and reports that track 1 could not be
         * cut.
         */
        override fun onError(errorCode: Int, errorMsg: String?) {
            super.onError(errorCode, errorMsg)
            activity.runOnUiThread {
                FileOpener.deleteFile(activity.mContext, activity.outputPath1)
                activity.hideProgressDialog()
                ToastUtils.show("音频1资源不支持裁剪")
            }
        }
    }

    /**
     * Final step. It mixes the two cut files into a new file named with the prefix audio_hb3.
     */
    fun mixTracks() {
        val outFilePath =
            "${App.getContext().getOutputDir()}/audio_hb3_${FileUtils.getTimeName()}${FileUtils.getSuffix(mediaModel.name)}"
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.mixAudio(outputPath1, outputPath2, outFilePath),
                MixCallBack(this@YphhActivity, outFilePath)
            )
        }
    }

    /**
     * Holds outFilePath so that both the success path and the error path can act on the mixed
     * file.
     */
    private class MixCallBack(
            private val activity: YphhActivity,
            private val outFilePath: String
    ) : CommonCallBack() {
        override fun onStart() {
            super.onStart()
        }

        override fun onComplete() {
            activity.runOnUiThread {
                activity.hideProgressDialog()
                ToastUtils.show("混合成功")
                // The trimmed intermediates are deleted once the mix exists. refreshFile is then
                // called with the new output path.
                FileOpener.deleteFile(activity.mContext, activity.outputPath1)
                FileOpener.deleteFile(activity.mContext, activity.outputPath2)
                FileOpener.refreshFile(activity.mContext, outFilePath)
                activity.findViewById<TextView>(ViewIds.tvSavePath).text =
                        "保存地址：${outFilePath}"
                // Tapping the save path copies the output path to the clipboard as plain text.
                activity.findViewById<TextView>(ViewIds.tvSavePath).setOnClickListener {
                    val clipboardManager =
                            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboardManager.setPrimaryClip(
                            ClipData.newPlainText(
                                    "Label",
                                    outFilePath
                            )
                    )
                    Toast.makeText(activity.mContext, "复制成功！", Toast.LENGTH_SHORT).show()
                }
            }
        }

        override fun onCancel() {
            super.onCancel()
        }

        /**
         * On failure all three files are removed: both cuts and any partial mix output.
         */
        override fun onError(errorCode: Int, errorMsg: String?) {
            super.onError(errorCode, errorMsg)
            activity.runOnUiThread {
                activity.hideProgressDialog()
                FileOpener.deleteFile(activity.mContext, activity.outputPath1)
                FileOpener.deleteFile(activity.mContext, activity.outputPath2)
                FileOpener.deleteFile(activity.mContext, outFilePath)
                ToastUtils.show("资源不支持混合")
            }
        }
    }

    /**
     * Links the second cut to the mix. On error it deletes both cut paths, because the first one
     * already exists.
     */
    private class CutSecondCallBack(private val activity: YphhActivity) : CommonCallBack() {
        override fun onStart() {
            super.onStart()
        }

        override fun onComplete() {
            activity.runOnUiThread {
                activity.mixTracks()
            }
        }

        override fun onCancel() {
            super.onCancel()
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            super.onError(errorCode, errorMsg)
            activity.runOnUiThread {
                activity.hideProgressDialog()
                FileOpener.deleteFile(activity.mContext, activity.outputPath1)
                FileOpener.deleteFile(activity.mContext, activity.outputPath2)
                ToastUtils.show("音频2资源不支持裁剪")
            }
        }
    }

    /**
     * Toggles the play button. Starting also kicks off the handler's tick loop, because that loop
     * ends each time playback stops.
     */
    fun onBtnClick(v: View) {
        when (v) {
            findViewById<QMUIAlphaImageButton>(ViewIds.btnPlay) -> {
                if (mediaPlayer.isPlaying) {
                    currentPosition = mediaPlayer.currentPosition
                    mediaPlayer.pause()
                } else {
                    mediaPlayer.start()
                    playbackHandler.sendTick()
                }
            }
        }
    }

    /**
     * Saves the position before pausing so that onResume can seek back to it.
     */
    override fun onPause() {
        currentPosition = mediaPlayer.currentPosition
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
        super.onPause()
    }

    /**
     * Only seeks; playback stays paused until the user presses play again.
     */
    override fun onResume() {
        super.onResume()
        mediaPlayer.seekTo(currentPosition)
    }

    override fun onDestroy() {
        // Pending ticks are dropped before release, so handleMessage cannot call into a released
        // player.
        playbackHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        super.onDestroy()
    }
}
