/*
 * An Android screen that plays one audio file and lets the user choose a time range by dragging
 * two handles along a track, then cuts that range to a new file with FFmpeg. initViews reads the
 * MediaModel from the intent, prepares the MediaPlayer and wires the handle touch listeners, and a
 * post on the left handle measures the layout to set the drag bounds. Handle moves turn pixel
 * positions into the shared startPosition and endPosition in milliseconds, which cutAudio passes
 * to FFmpeg. A Handler on the main looper polls the player every 50 ms while it plays to move the
 * spectrum bar, and onPause, onResume and onDestroy keep the player in step with the lifecycle.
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
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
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
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class YpcjActivity : BaseActivity() {
    /**
     * Lookups by view id, filled by findViewCached, so the many repeated findViewById calls in the
     * touch handlers hit the map after the first time.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    override fun getLayoutId() = R.layout.activity_ypcj

    private lateinit var mediaModel: MediaModel
    /**
     * Pixel x limits for the handles, taken from their first laid-out positions in adjustLayout;
     * they stay 0 until that posted call runs.
     */
    private var leftBound = 0f
    private var rightBound = 0f
    private var currentPosition = 0
    /**
     * Range ends in player milliseconds, derived from handle positions; startPosition also feeds
     * seekTo.
     */
    private var startPosition = 0
    private var endPosition = 0
    /**
     * Created with the activity and released in onDestroy, so every use in between must happen
     * before release.
     */
    private val player = MediaPlayer()

    // 使用Handler定期更新进度
    private val progressHandler = ProgressHandler(Looper.getMainLooper())

    override fun initViews() {
        (findViewCached(ViewIds.topBar) as QMUITopBarLayout).apply {
            setTitle("音频裁剪")
            addLeftBackImageButton().setOnClickListener { onBackClick(it) }
            addRightImageButton(R.mipmap.ic_btsave, R.id.top_bar_right_text).setOnClickListener { onSaveClick(it) }
        }
        // With no model the activity shows a toast, finishes and returns from initViews, so
        // initPlayer and initContainer are skipped.
        mediaModel = intent.getParcelableExtra<MediaModel>("model")
            ?: return let {
                Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
                finish()
            }
        initPlayer()
        initContainer(findViewCached(ViewIds.container) as FrameLayout)
    }
    override fun onLayoutReady() {
        super.onLayoutReady()
        (findViewCached(ViewIds.topBar) as QMUITopBarLayout).post {
            cutAudio()
        }
    }
    /**
     * FFmpeg callbacks may arrive off the main thread, so each handler that touches views or
     * toasts goes through runOnUiThread; path is the output file the callbacks scan, show or
     * delete.
     */
    private fun createCallback(label: String, path: String) = object : CommonCallBack() {
        override fun onStart() {
            runOnUiThread { showLoading("转码中") }
        }
        override fun onProgress(progress: Int, pts: Long) {
        }
        override fun onComplete() {
            runOnUiThread {
                dismissLoading()
                ToastUtils.show("裁剪成功")
                // Scanning makes the new file visible to the media store; the path text then
                // becomes tappable to copy it.
                FileOpener.scanFile(mContext, path)
                (findViewCached(ViewIds.savePathText) as TextView).text = "保存地址：$path"
                (findViewCached(ViewIds.savePathText) as TextView).setOnClickListener {
                    copyToClipboard(path)
                }
            }
        }
        override fun onError(errorCode: Int, errorMsg: String?) {
            if (errorMsg != null) {
                Log.d("FFmpegCmd", errorMsg)
            }
            runOnUiThread {
                dismissLoading()
                // On failure the partly written output is removed, so no broken file is left in
                // the save folder.
                FileOpener.deleteFile(mContext, path)
                ToastUtils.show("资源不支持裁剪")
            }
        }
        override fun onCancel() {
            runOnUiThread {
                dismissLoading()
                ToastUtils.show("用户取消")
                // On cancel the output is deleted through FileUtils rather than FileOpener.
                FileUtils.deleteFile(path)
            }
        }
    }
    private fun copyToClipboard(text: String) {
        // 获取剪贴板管理器
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 创建一个新的 ClipData 对象
        val clip = ClipData.newPlainText("Label", text)

        // 将 ClipData 对象设置到剪贴板
        clipboard.setPrimaryClip(clip)

        // 可以选择显示一个提示，告诉用户文本已复制
        Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show()
    }

    private fun cutAudio() {
        // Output name is the save folder, the prefix audio_hb_, a timestamp and the source file's
        // extension, so repeated cuts don't overwrite each other and keep the input format.
        val output = App.getContext().getSavePath() + "/audio_hb_" + FileUtils.timeStamp() + FileUtils.getExtension(
            mediaModel.name)
        // The FFmpeg run goes on a coroutine so the main thread keeps drawing the loading dialog;
        // the positions are milliseconds turned into text by TimeFormat.format.
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(
                    mediaModel.path,
                    TimeFormat.format(startPosition),
                    TimeFormat.format(endPosition),
                    output
                ),
                createCallback("音频裁剪", output)
            )
        }
    }

    private fun onBackClick(view: View) = finish()
    private fun onSaveClick(view: View) = save()
    @SuppressLint("ClickableViewAccessibility")
    private fun initPlayer() {
        player.apply {
            setDataSource(mediaModel.path)
            isLooping = false
            // prepare() blocks until the source is ready, so duration can be read as soon as it
            // returns.
            prepare()
        }
        player.setOnPreparedListener { this.onPrepared(it) }
        (findViewCached(ViewIds.titleText) as TextView).text = mediaModel.name
        (findViewCached(ViewIds.infoText) as TextView).text =
            "${FileUtils.getExtension(mediaModel.name)},${mediaModel.duration}s"

        (findViewCached(ViewIds.leftHandle) as ImageView).post {
            adjustLayout()
        }
        // Each handle keeps its own touch-down x in a FloatRef that the listener lambda captures
        // across events.
        val lastLeftX = Ref.FloatRef()
        (findViewCached(ViewIds.leftHandle) as ImageView).setOnTouchListener { v, event ->
            onLeftHandleTouch(lastLeftX, v, event)
        }
        val lastRightX = Ref.FloatRef()
        (findViewCached(ViewIds.rightHandle) as ImageView).setOnTouchListener { v, event ->
            onRightHandleTouch(lastRightX, v, event)
        }
    }
    private fun onPrepared(mediaPlayer: MediaPlayer) {
        endPosition = player.duration
    }

    /**
     * Insets the track and range background by half a handle width on each side so they run from
     * centre to centre of the handles; selectedRange gets a negative start margin of the same
     * size. For example, a 40 px handle gives 20 px margins.
     */
    private fun adjustLayout() {
        (findViewCached(ViewIds.trackImage) as ImageView).let {
            val params = it.layoutParams as RelativeLayout.LayoutParams
            params.marginStart = (findViewCached(ViewIds.leftHandle) as ImageView).width / 2
            params.marginEnd = (findViewCached(ViewIds.leftHandle) as ImageView).width / 2
            it.layoutParams = params
        }
        findViewCached(ViewIds.rangeBackground)!!.let {
            val params = it.layoutParams as RelativeLayout.LayoutParams
            params.height = (findViewCached(ViewIds.cutLayout) as RelativeLayout).height
            params.marginStart = (findViewCached(ViewIds.leftHandle) as ImageView).width / 2
            params.marginEnd = (findViewCached(ViewIds.leftHandle) as ImageView).width / 2
            findViewCached(ViewIds.rangeBackground)!!.layoutParams = params
        }
        findViewCached(ViewIds.selectedRange)!!.let {
            val params = it.layoutParams as RelativeLayout.LayoutParams
            params.height = (findViewCached(ViewIds.cutLayout) as RelativeLayout).height
            params.marginStart = 0 - (findViewCached(ViewIds.leftHandle) as ImageView).width / 2
            params.marginEnd = (findViewCached(ViewIds.leftHandle) as ImageView).width / 2
            findViewCached(ViewIds.selectedRange)!!.layoutParams = params
        }
        // The handles' first positions become the outer drag limits used by both touch handlers.
        leftBound = (findViewCached(ViewIds.leftHandle) as ImageView).x
        rightBound = (findViewCached(ViewIds.rightHandle) as ImageView).x
    }
    private fun onLeftHandleTouch(
        lastLeftX: Ref.FloatRef,
        view: View,
        event: MotionEvent
    ): Boolean {
        val touchX = event.x
        when (event.action) {
            // event.x is relative to the handle, and the handle moves with the finger, so
            // comparing each move against the down x gives the step since the last frame.
            MotionEvent.ACTION_DOWN -> lastLeftX.element = event.x
            MotionEvent.ACTION_MOVE -> {
                val dx = touchX - lastLeftX.element
                // The left handle is kept between leftBound and one handle width left of the right
                // handle, so the two never overlap.
                if ((findViewCached(ViewIds.leftHandle) as ImageView).x + dx < leftBound) {
                    // 如果小于移动的最左边 则停留在最左边不动
                    (findViewCached(ViewIds.leftHandle) as ImageView).x = leftBound
                } else if ((findViewCached(ViewIds.leftHandle) as ImageView).x + dx > (findViewCached(ViewIds.rightHandle) as ImageView).x - (findViewCached(
                        ViewIds.leftHandle
                    ) as ImageView).width
                ) {
                    // 如果大于最右边移动的边界 则停留在最右边不动
                    (findViewCached(ViewIds.leftHandle) as ImageView).x =
                        (findViewCached(ViewIds.rightHandle) as ImageView).x - (findViewCached(ViewIds.leftHandle) as ImageView).width
                } else {
                    // 如果在中间则正常移动
                    (findViewCached(ViewIds.leftHandle) as ImageView).x = (findViewCached(ViewIds.leftHandle) as ImageView).x + dx
                }
                // The highlighted range starts at the left handle's centre and its width is the
                // gap between the two handles.
                findViewCached(ViewIds.selectedRange)!!.x = (findViewCached(ViewIds.leftHandle) as ImageView).x + (findViewCached(
                    ViewIds.leftHandle
                ) as ImageView).width / 2
                findViewCached(ViewIds.selectedRange)!!.let {
                    val params = it.layoutParams as RelativeLayout.LayoutParams
                    params.width =
                        ((findViewCached(ViewIds.rightHandle) as ImageView).x - (findViewCached(ViewIds.leftHandle) as ImageView).x).toInt()
                    findViewCached(ViewIds.selectedRange)!!.layoutParams = params
                }
                // Start time is the handle x as a share of rightBound times the duration. For
                // example, x 300, rightBound 600 and 60000 ms give 30000 ms.
                startPosition = if ((findViewCached(ViewIds.leftHandle) as ImageView).x == 0F) {
                    0
                } else {
                    ((findViewCached(ViewIds.leftHandle) as ImageView).x / rightBound * player.duration).toInt()
                }
                (findViewCached(ViewIds.infoText) as TextView).text = "${FileUtils.getExtension(mediaModel.name)}," + TimeFormat.formatRange(
                    TimeFormat.format(startPosition),
                    TimeFormat.format(endPosition)
                )
                // Seeking to the new start makes playback begin at the chosen cut point.
                player.seekTo(startPosition)
            }
        }
        // Returning true consumes the gesture so later MOVE events keep coming to this listener.
        return true
    }

    private fun onRightHandleTouch(
        lastRightX: Ref.FloatRef,
        view: View,
        event: MotionEvent
    ): Boolean {
        val touchX = event.x
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastRightX.element = event.x
            MotionEvent.ACTION_MOVE -> {
                val dx = touchX - lastRightX.element
                // The right handle is kept between one handle width right of the left handle and
                // rightBound.
                if ((findViewCached(ViewIds.rightHandle) as ImageView).x + dx > rightBound) {
                    // 如果大于最右边 则停留在最右边不动
                    (findViewCached(ViewIds.rightHandle) as ImageView).x = rightBound
                } else if ((findViewCached(ViewIds.rightHandle) as ImageView).x + dx < (findViewCached(
                        ViewIds.leftHandle
                    ) as ImageView).x + (findViewCached(
                        ViewIds.leftHandle
                    ) as ImageView).width
                ) {
                    // 如果小于最左边移动的边界 则停留在最左边不动
                    (findViewCached(ViewIds.rightHandle) as ImageView).x =
                        (findViewCached(ViewIds.leftHandle) as ImageView).x + (findViewCached(ViewIds.leftHandle) as ImageView).width
                } else {
                    // 如果在中间则正常移动
                    (findViewCached(ViewIds.rightHandle) as ImageView).x = (findViewCached(ViewIds.rightHandle) as ImageView).x + dx
                }
                findViewCached(ViewIds.selectedRange)!!.let {
                    val params = it.layoutParams as RelativeLayout.LayoutParams
                    params.width =
                        ((findViewCached(ViewIds.rightHandle) as ImageView).x - (findViewCached(ViewIds.leftHandle) as ImageView).x).toInt()
                    findViewCached(ViewIds.selectedRange)!!.layoutParams = params
                }
                // At rightBound the end is the full duration; otherwise the distance left to
                // rightBound is taken off the end as a share of duration. For example, x 450,
                // rightBound 600 and 60000 ms give 60000 − 15000 = 45000 ms.
                endPosition = if ((findViewCached(ViewIds.rightHandle) as ImageView).x == rightBound) {
                    player.duration
                } else {
                    player.duration - ((rightBound - (findViewCached(ViewIds.rightHandle) as ImageView).x) / rightBound * player.duration).toInt()
                }
                (findViewCached(ViewIds.infoText) as TextView).text = "${FileUtils.getExtension(mediaModel.name)}," + TimeFormat.formatRange(
                    TimeFormat.format(startPosition),
                    TimeFormat.format(endPosition)
                )
            }
        }
        return true
    }

    /**
     * Only found views are stored, so an id with no view is searched again on every call and the
     * caller gets null.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Only the play button is handled: pausing saves the position, and starting also starts the 50
     * ms progress loop.
     */
    fun onBtnClick(v: View) {
        when (v) {
            findViewCached(ViewIds.playButton) -> {
                if (player.isPlaying) {
                    currentPosition = player.currentPosition
                    player.pause()
                } else {
                    player.start()
                    progressHandler.postTick()
                }
            }
        }
    }

    override fun onPause() {
        // The position is saved before pausing so onResume can seek back to it.
        currentPosition = player.currentPosition
        if (player.isPlaying) {
            player.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        player.seekTo(currentPosition)
    }

    override fun onDestroy() {
        // Pending ticks are dropped before release, because a tick that ran after release would
        // call isPlaying on a released MediaPlayer, which throws IllegalStateException.
        progressHandler.removeCallbacksAndMessages(null)
        player.release()
        super.onDestroy()
    }

    // 自定义Handler来更新播放进度
    private inner class ProgressHandler(looper: Looper) : Handler(looper) {
        /**
         * Posts message 0 right away. handleMessage then queues tickRunnable, which posts again,
         * so the loop keeps itself going.
         */
        fun postTick() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            // The loop ends as soon as playback stops; postTick from onBtnClick starts it again.
            if (!player.isPlaying) return

            currentPosition = player.currentPosition
            // Progress is the percent of duration played. For example, 15000 of 60000 ms gives 25.
            val progress = (currentPosition.toDouble() / player.duration.toDouble() * 100).toInt()
            (findViewCached(ViewIds.spectrumBar) as MusicSpectrumBar).setCurrent(progress)
            (findViewCached(ViewIds.infoText) as TextView).text =
                "${FileUtils.getExtension(mediaModel.name)},${TimeFormat.format(currentPosition)}"
            postDelayed(tickRunnable, 50) // 50ms后再次检查
        }

        private val tickRunnable = Runnable { postTick() }
    }
}
