/*
 * Lets the user trim two audio files passed in the intent and join the trimmed pieces into one new
 * file. initView reads the models and wires the clicks. initPlayer loads the first file into a
 * single MediaPlayer and sets up two pairs of draggable handles, whose pixel positions become
 * cutStart and cutEnd values for each file. A handler loop refreshes the progress display while
 * playing. On confirmation, cutFirstTrack, cutSecondTrack and joinTracks run FFmpeg commands in
 * sequence, each started from the previous one's completion callback, and the intermediate files
 * are deleted on success or failure.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dalravik.converter.App
import com.dalravik.converter.R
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

class YppjActivity : BaseActivity() {

    /**
     * One player serves both files. Switching files goes through reset(), setDataSource() and
     * prepare(). onDestroy releases it, so nothing may touch it after that.
     */
    private val player: MediaPlayer = MediaPlayer()

    private lateinit var mediaModel: MediaModel
    /**
     * Last known playback position. It is written by the progress loop, by pausing through the
     * play button and by onPause, and onResume seeks back to it. Switching files does not reset
     * it.
     */
    private var playbackPosition: Int = 0

    // Refreshes the progress bar and the play time every 50 ms while playing
    private val playbackHandler = object : Handler(Looper.getMainLooper()) {
        // The loop reschedules itself through this runnable: each run sends message 0, and
        // handling that message posts the runnable again 50 ms later.
        private val tickRunnable = Runnable { tick() }

        // The loop stops as soon as the player is not playing, so pausing needs no explicit
        // cancel. A fresh tick() is needed to start it again.
        override fun handleMessage(msg: Message) {
            if (!player.isPlaying) return
            playbackPosition = player.currentPosition
            // Progress is a percentage of the player's duration. At position 30000 of duration
            // 120000, 30000 / 120000.0 * 100 gives 25.
            val progressValue = (playbackPosition / player.duration.toDouble() * 100).toInt()
            findViewById<MusicSpectrumBar>(R.id.playbackProgress).setCurrent(progressValue)
            findViewById<TextView>(R.id.currentPlayTime).text = TimeFormat.formatTime(playbackPosition)
            postDelayed(tickRunnable, 50)
        }

        // Starts the refresh loop. onBtnClick calls it right after player.start().
        fun tick() {
            sendEmptyMessage(0)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_yppj
    }

    override fun initView() {
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("音频拼接")
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener { finish() }

        // Throws if the "models" extra is missing. The code below indexes entries 0 and 1, so at
        // least two models are required. mediaModels must be set before initPlayer(), which reads
        // both entries.
        mediaModels = intent.getParcelableArrayListExtra<MediaModel>("models")!!
        mediaModel = mediaModels[0]

        initPlayer()
        findViewById<View>(R.id.cancel1).setOnClickListener { finish() }

        // confirm() is inherited. The trim-and-join chain in this class starts from onConfirmed.
        findViewById<View>(R.id.confirm1).setOnClickListener { confirm() }
        // Selecting a file card makes that file the player's source. Playback is paused, and
        // reset() returns the player to the idle state that MediaPlayer requires before
        // setDataSource(). prepare() is synchronous, so the file is ready when the click returns.
        // The selected file also decides the joined output's suffix.
        findViewById<View>(R.id.viewContainer1).setOnClickListener {
            mediaModel = mediaModels[0]
            if (player.isPlaying) {
                player.pause()
            }
            player.reset()
            player.setDataSource(mediaModel.path)
            player.isLooping = false
            player.prepare()
            findViewById<TextView>(R.id.currentFile).text = findViewById<TextView>(R.id.file1).text
        }
        findViewById<View>(R.id.viewContainer2).setOnClickListener {
            mediaModel = mediaModels[1]
            if (player.isPlaying) {
                player.pause()
            }
            player.reset()
            player.setDataSource(mediaModel.path)
            player.isLooping = false
            player.prepare()
            findViewById<TextView>(R.id.currentFile).text = findViewById<TextView>(R.id.file2).text
        }
        // File 1 starts as the current file, matching what initPlayer loaded.
        findViewById<TextView>(R.id.file1).text = mediaModels[0].name
        findViewById<TextView>(R.id.currentFile).text = findViewById<TextView>(R.id.file1).text
        findViewById<TextView>(R.id.file2).text = mediaModels[1].name
        showAd(findViewById<FrameLayout>(R.id.adFrameLayout))
    }

    override fun onConfirmed() {
        super.onConfirmed()
        // Runs cutFirstTrack() as a separate message on the main thread instead of inside
        // onConfirmed.
        findViewById<QMUITopBarLayout>(R.id.topbar).post { cutFirstTrack() }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initPlayer() {
        // A freshly constructed player is already idle, so this first setDataSource() needs no
        // reset().
        player.setDataSource(mediaModel.path)
        player.isLooping = false
        player.prepare()
        // Each end defaults to the file's full durationV, so an untouched right handle keeps the
        // whole tail. Starts stay at their default of 0.
        cutEnd1 = mediaModels[0].durationV.toInt()
        cutEnd2 = mediaModels[1].durationV.toInt()
        findViewById<TextView>(R.id.currentFile).text = mediaModel.name
        // Shows the suffix plus mediaModel.duration and "s". Dragging a file 1 handle overwrites
        // this text with a formatted range.
        findViewById<TextView>(R.id.totalTime).text = FileUtils.getFileSuffix(mediaModel.name) + "," + mediaModel.duration + "s"

        // Posted so it runs after layout, when handle and container sizes are known. Insetting the
        // bar and both areas by half a handle width lines their ends up with the handle centres.
        // The handles' x values at that moment become file 1's drag limits and time scale.
        findViewById<ImageView>(R.id.ivHandler1).post {
            val lp1 = findViewById<ImageView>(R.id.ivHandler12).layoutParams as RelativeLayout.LayoutParams
            lp1.setMarginStart(findViewById<ImageView>(R.id.ivHandler1).width / 2)
            lp1.setMarginEnd(findViewById<ImageView>(R.id.ivHandler1).width / 2)
            findViewById<ImageView>(R.id.ivHandler12).layoutParams = lp1

            val lpArea = findViewById<View>(R.id.v1).layoutParams as RelativeLayout.LayoutParams

            lpArea.height = findViewById<RelativeLayout>(R.id.viewContainer1).height
            lpArea.setMarginStart(findViewById<ImageView>(R.id.ivHandler1).width / 2)
            lpArea.setMarginEnd(findViewById<ImageView>(R.id.ivHandler1).width / 2)
            findViewById<View>(R.id.v1).layoutParams = lpArea

            val lpAreaMask = findViewById<View>(R.id.v2).layoutParams as RelativeLayout.LayoutParams
            lpAreaMask.height = findViewById<RelativeLayout>(R.id.viewContainer1).height
            lpAreaMask.setMarginStart(-findViewById<ImageView>(R.id.ivHandler1).width / 2)
            lpAreaMask.setMarginEnd(findViewById<ImageView>(R.id.ivHandler1).width / 2)
            findViewById<View>(R.id.v2).layoutParams = lpAreaMask


            leftHandleStartX = findViewById<ImageView>(R.id.ivHandler1).getX()
            rightHandleStartX = findViewById<ImageView>(R.id.ivHandler2).getX()
        }
        var lastLeftX = 0f
        // event.x is relative to the handle, which moves with the finger. So dx is how far the
        // finger has drifted from where it first touched the handle, and moving the handle by dx
        // keeps it under the finger.
        findViewById<ImageView>(R.id.ivHandler1).setOnTouchListener { v, event ->
            val x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastLeftX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val dx = x - lastLeftX
                // Clamps the left handle between its starting x and one handle width before the
                // right handle, so the two handles never overlap.
                if (findViewById<ImageView>(R.id.ivHandler1).getX() + dx < leftHandleStartX) {
                    findViewById<ImageView>(R.id.ivHandler1).x = leftHandleStartX
                } else if (findViewById<ImageView>(R.id.ivHandler1).getX() + dx > findViewById<ImageView>(R.id.ivHandler2).getX() - findViewById<ImageView>(R.id.ivHandler1).width) {
                    findViewById<ImageView>(R.id.ivHandler1).x =
                        findViewById<ImageView>(R.id.ivHandler2).getX() - findViewById<ImageView>(R.id.ivHandler1).width
                } else {
                    findViewById<ImageView>(R.id.ivHandler1).x = findViewById<ImageView>(R.id.ivHandler1).getX() + dx
                }
                // The v2 area starts at the centre of the left handle and is as wide as the gap
                // between the two handles' x values.
                findViewById<View>(R.id.v2).x =
                    findViewById<ImageView>(R.id.ivHandler1).getX() + findViewById<ImageView>(R.id.ivHandler1).width / 2
                val lpArea = findViewById<View>(R.id.v2).layoutParams as RelativeLayout.LayoutParams
                lpArea.width = (findViewById<ImageView>(R.id.ivHandler2).getX() - findViewById<ImageView>(R.id.ivHandler1).getX()).toInt()
                findViewById<View>(R.id.v2).layoutParams = lpArea
                // The start time scales the handle's x by rightHandleStartX. With
                // rightHandleStartX 800, x 200 and durationV 60000, 200 / 800 * 60000 gives 15000,
                // which is also what seekTo receives as milliseconds.
                cutStart1 = if (findViewById<ImageView>(R.id.ivHandler1).getX() == 0f) {
                    0
                } else {
                    (findViewById<ImageView>(R.id.ivHandler1).getX() / rightHandleStartX * mediaModels[0].durationV.toInt()).toInt()
                }
                findViewById<TextView>(R.id.totalTime).text = FileUtils.getFileSuffix(mediaModels[0].name) + "," + TimeFormat.formatRange(TimeFormat.formatTime(cutStart1), TimeFormat.formatTime(cutEnd1))
                // Moves playback to the new start so a play press begins at the trimmed position,
                // when file 1 is the one loaded.
                if (mediaModel == mediaModels[0]) player.seekTo(cutStart1)
            }
            // Returning true consumes ACTION_DOWN, which is what makes the later ACTION_MOVE
            // events reach this view.
            true
        }

        var lastRightX = 0f
        findViewById<ImageView>(R.id.ivHandler2).setOnTouchListener { v, event ->
            val x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastRightX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val dx = x - lastRightX
                // Clamps the right handle between one handle width right of the left handle and
                // its own starting x, the right end of the track.
                if (findViewById<ImageView>(R.id.ivHandler2).getX() + dx > rightHandleStartX) {
                    findViewById<ImageView>(R.id.ivHandler2).x = rightHandleStartX
                } else if (findViewById<ImageView>(R.id.ivHandler2).getX() + dx < findViewById<ImageView>(R.id.ivHandler1).getX() + findViewById<ImageView>(R.id.ivHandler1).width) {
                    findViewById<ImageView>(R.id.ivHandler2).x =
                        findViewById<ImageView>(R.id.ivHandler1).getX() + findViewById<ImageView>(R.id.ivHandler1).width
                } else {
                    findViewById<ImageView>(R.id.ivHandler2).x = findViewById<ImageView>(R.id.ivHandler2).getX() + dx
                }

                // Only the width changes here; v2's x stays tied to the left handle.
                val lpArea = findViewById<View>(R.id.v2).layoutParams as RelativeLayout.LayoutParams
                lpArea.width = (findViewById<ImageView>(R.id.ivHandler2).getX() - findViewById<ImageView>(R.id.ivHandler1).getX()).toInt()
                findViewById<View>(R.id.v2).layoutParams = lpArea

                // The end time is the full durationV minus the share cut off on the right. With
                // rightHandleStartX 800, x 600 and durationV 60000, 60000 - (200 / 800 * 60000)
                // gives 45000. Unlike the left handle, this one does not seek the player.
                cutEnd1 = if (findViewById<ImageView>(R.id.ivHandler2).x == rightHandleStartX) {
                    mediaModels[0].durationV.toInt()
                } else {
                    mediaModels[0].durationV.toInt() - ((rightHandleStartX - findViewById<ImageView>(R.id.ivHandler2).getX()) / rightHandleStartX * mediaModels[0].durationV.toInt()).toInt()
                }
                findViewById<TextView>(R.id.totalTime).text = FileUtils.getFileSuffix(mediaModels[0].name) + "," + TimeFormat.formatRange(TimeFormat.formatTime(cutStart1), TimeFormat.formatTime(cutEnd1))
            }
            true
        }

        // The same post-layout setup for file 2's handles, its areas v3 and v4, and its own drag
        // limits.
        findViewById<ImageView>(R.id.ivHandler3).post {
            val lp1 = findViewById<ImageView>(R.id.ivHandler34).layoutParams as RelativeLayout.LayoutParams
            lp1.setMarginStart(findViewById<ImageView>(R.id.ivHandler3).width / 2)
            lp1.setMarginEnd(findViewById<ImageView>(R.id.ivHandler3).width / 2)
            findViewById<ImageView>(R.id.ivHandler34).layoutParams = lp1

            val lpArea = findViewById<View>(R.id.v3).layoutParams as RelativeLayout.LayoutParams

            lpArea.height = findViewById<RelativeLayout>(R.id.viewContainer2).height
            lpArea.setMarginStart(findViewById<ImageView>(R.id.ivHandler3).width / 2)
            lpArea.setMarginEnd(findViewById<ImageView>(R.id.ivHandler3).width / 2)
            findViewById<View>(R.id.v3).layoutParams = lpArea

            val lpAreaMask = findViewById<View>(R.id.v4).layoutParams as RelativeLayout.LayoutParams
            lpAreaMask.height = findViewById<RelativeLayout>(R.id.viewContainer2).height
            lpAreaMask.setMarginStart(-findViewById<ImageView>(R.id.ivHandler3).width / 2)
            lpAreaMask.setMarginEnd(findViewById<ImageView>(R.id.ivHandler3).width / 2)
            findViewById<View>(R.id.v4).layoutParams = lpAreaMask
            leftHandleInitialX = findViewById<ImageView>(R.id.ivHandler3).getX()
            rightHandleInitialX = findViewById<ImageView>(R.id.ivHandler4).getX()
        }
        var lastLeftX2 = 0f
        // Mirrors file 1's left handle. It writes cutStart2 and seeks only when file 2 is the
        // loaded file.
        findViewById<ImageView>(R.id.ivHandler3).setOnTouchListener { v, event ->
            val x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastLeftX2 = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val dx = x - lastLeftX2
                if (findViewById<ImageView>(R.id.ivHandler3).getX() + dx < leftHandleInitialX) {
                    findViewById<ImageView>(R.id.ivHandler3).x = leftHandleInitialX
                } else if (findViewById<ImageView>(R.id.ivHandler3).getX() + dx > findViewById<ImageView>(R.id.ivHandler4).getX() - findViewById<ImageView>(R.id.ivHandler3).width) {
                    findViewById<ImageView>(R.id.ivHandler3).x =
                        findViewById<ImageView>(R.id.ivHandler4).getX() - findViewById<ImageView>(R.id.ivHandler3).width
                } else {
                    findViewById<ImageView>(R.id.ivHandler3).x = findViewById<ImageView>(R.id.ivHandler3).getX() + dx
                }

                findViewById<View>(R.id.v4).x =
                    findViewById<ImageView>(R.id.ivHandler3).getX() + findViewById<ImageView>(R.id.ivHandler3).width / 2
                val lpArea = findViewById<View>(R.id.v4).layoutParams as RelativeLayout.LayoutParams
                lpArea.width = (findViewById<ImageView>(R.id.ivHandler4).getX() - findViewById<ImageView>(R.id.ivHandler3).getX()).toInt()
                findViewById<View>(R.id.v4).layoutParams = lpArea
                cutStart2 = if (findViewById<ImageView>(R.id.ivHandler3).getX() == 0f) {
                    0
                } else {
                    (findViewById<ImageView>(R.id.ivHandler3).getX() / rightHandleInitialX * mediaModels[1].durationV.toInt()).toInt()
                }
                findViewById<TextView>(R.id.totalTime2).text = FileUtils.getFileSuffix(mediaModels[1].name) + "," + TimeFormat.formatRange(TimeFormat.formatTime(cutStart2), TimeFormat.formatTime(cutEnd2))
                if (mediaModel == mediaModels[1]) player.seekTo(cutStart2)
            }
            true
        }
        var lastRightX2 = 0f
        // Mirrors file 1's right handle, writing cutEnd2 and updating only the width of v4.
        findViewById<ImageView>(R.id.ivHandler4).setOnTouchListener { v, event ->
            val x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastRightX2 = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val dx = x - lastRightX2
                if (findViewById<ImageView>(R.id.ivHandler4).getX() + dx > rightHandleInitialX) {
                    findViewById<ImageView>(R.id.ivHandler4).x = rightHandleInitialX
                } else if (findViewById<ImageView>(R.id.ivHandler4).getX() + dx < findViewById<ImageView>(R.id.ivHandler3).getX() + findViewById<ImageView>(R.id.ivHandler3).width) {
                    findViewById<ImageView>(R.id.ivHandler4).x =
                        findViewById<ImageView>(R.id.ivHandler3).getX() + findViewById<ImageView>(R.id.ivHandler3).width
                } else {
                    findViewById<ImageView>(R.id.ivHandler4).x = findViewById<ImageView>(R.id.ivHandler4).getX() + dx
                }

                val lpArea = findViewById<View>(R.id.v4).layoutParams as RelativeLayout.LayoutParams
                lpArea.width = (findViewById<ImageView>(R.id.ivHandler4).getX() - findViewById<ImageView>(R.id.ivHandler3).getX()).toInt()
                findViewById<View>(R.id.v4).layoutParams = lpArea
                cutEnd2 = if (findViewById<ImageView>(R.id.ivHandler4).getX() == rightHandleInitialX) {
                    mediaModels[1].durationV.toInt()
                } else mediaModels[1].durationV.toInt() - (((rightHandleInitialX - findViewById<ImageView>(R.id.ivHandler4).getX()) / rightHandleInitialX) * mediaModels[1].durationV.toInt()).toInt()
                findViewById<TextView>(R.id.totalTime2).text = FileUtils.getFileSuffix(mediaModels[1].name) + "," + TimeFormat.formatRange(TimeFormat.formatTime(cutStart2), TimeFormat.formatTime(cutEnd2))
            }
            true
        }
    }


    //First Step：Cut the audio
    fun cutFirstTrack() {
        // First of three chained steps: cutFirstTrack() trims file 1, and its onComplete starts
        // cutSecondTrack(), which trims file 2 and then starts joinTracks() to join the two. Each
        // step starts the next on the UI thread. The intermediate paths are kept in fields so later
        // steps and their error handlers can delete them.
        outputPath1 = App.getContext().getOutputDir() +
                "/audio_hb1_" + FileUtils.getTimeString() + FileUtils.getFileSuffix(mediaModels[0].name)
        // The loading indicator is shown once here. It is hidden by whichever later step completes
        // the join or fails.
        showLoading("拼接中")
        // runCmd runs inside a GlobalScope coroutine, off the main thread, so the callbacks hand
        // UI work and the next step back through runOnUiThread. The coroutine is not tied to the
        // activity's lifecycle.
        GlobalScope.launch {
            // cutStart1 and cutEnd1 are the values set by the handles, in the same units as
            // durationV.
            FFmpegCommand.runCmd(FFmpegUtils.cutAudio(mediaModels[0].path, cutStart1, cutEnd1, outputPath1), object : CommonCallBack() {
                override fun onCancel() {
                    super.onCancel()
                }

                override fun onComplete() {
                    runOnUiThread(Runnable { cutSecondTrack() })
                }

                // Only the first piece can exist at this point, so only outputPath1 is deleted.
                override fun onError(errorCode: Int, errorMsg: String) {
                    super.onError(errorCode, errorMsg)
                    runOnUiThread {
                        FileOpener.deleteFile(mContext, outputPath1)
                        hideLoading()
                        ToastUtils.show("音频1资源不支持裁剪")
                    }
                }

                override fun onStart() {
                    super.onStart()
                }
            })
        }
    }

    fun cutSecondTrack() {
        // Builds the second intermediate name with the same pattern as cutFirstTrack. It does not
        // show the loading indicator again.
        outputPath2 = App.getContext().getOutputDir() +
                "/audio_hb2_" + FileUtils.getTimeString() + FileUtils.getFileSuffix(mediaModels[1].name)
        GlobalScope.launch {
            FFmpegCommand.runCmd(FFmpegUtils.cutAudio(mediaModels[1].path, cutStart2, cutEnd2, outputPath2), object : CommonCallBack() {
                override fun onCancel() {
                    super.onCancel()
                }

                override fun onComplete() {
                    runOnUiThread(Runnable { joinTracks() }) //拼接接口去执行
                }

                // Both intermediates are deleted here, because file 1's piece was already written.
                override fun onError(errorCode: Int, errorMsg: String) {
                    super.onError(errorCode, errorMsg)
                    runOnUiThread {
                        hideLoading()
                        FileOpener.deleteFile(mContext, outputPath1)
                        FileOpener.deleteFile(mContext, outputPath2)
                        ToastUtils.show("音频2资源不支持裁剪")
                    }
                }

                override fun onStart() {
                    super.onStart()
                }
            })
        }
    }

    //Second Step：Splice audio files
    fun joinTracks() {
        // The joined output takes its suffix from mediaModel, the currently selected file; each
        // cut piece keeps its own source file's suffix.
        val outFilePath = App.getContext().getOutputDir() +
                "/audio_hb3_" + FileUtils.getTimeString() + FileUtils.getFileSuffix(mediaModel.name)
        GlobalScope.launch {
            // Joins the two trimmed pieces in order, file 1's piece first.
            FFmpegCommand.runCmd(FFmpegUtils.concatAudio(outputPath1, outputPath2, outFilePath), object : CommonCallBack() {
                override fun onCancel() {
                    super.onCancel()
                }

                // On success the intermediates are deleted, the new file is refreshed through
                // FileOpener, and its path is shown. Tapping the path copies it to the clipboard.
                override fun onComplete() {
                    runOnUiThread {
                        hideLoading()
                        ToastUtils.show("拼接成功")
                        FileOpener.deleteFile(mContext, outputPath1)
                        FileOpener.deleteFile(mContext, outputPath2)
                        FileOpener.refreshFile(mContext, outFilePath)
                        findViewById<TextView>(R.id.saveAddress).text = "保存地址：$outFilePath"
                        findViewById<View>(R.id.saveAddress).setOnClickListener {
                            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", outFilePath))
                            Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // A failed join removes both intermediates and any partial output.
                override fun onError(errorCode: Int, errorMsg: String) {
                    super.onError(errorCode, errorMsg)
                    runOnUiThread {
                        hideLoading()
                        FileOpener.deleteFile(mContext, outputPath1)
                        FileOpener.deleteFile(mContext, outputPath2)
                        FileOpener.deleteFile(mContext, outFilePath)
                        ToastUtils.show("资源不支持拼接")
                    }
                }

                override fun onStart() {
                    super.onStart()
                }
            })
        }
    }

    /**
     * Starting x values of file 1's left and right handles, captured after layout. They bound
     * dragging, and rightHandleStartX is the divisor that maps pixels to time.
     */
    private var leftHandleStartX = 0f
    private var rightHandleStartX = 0f
    /**
     * The same two values for file 2's handles.
     */
    private var leftHandleInitialX = 0f
    private var rightHandleInitialX = 0f
    /**
     * Trim range for each file, set by handle drags and read by the cut steps. initPlayer sets the
     * ends to durationV.
     */
    private var cutStart1 = 0
    private var cutEnd1 = 0
    private var cutStart2 = 0
    private var cutEnd2 = 0
    /**
     * The two files to join. It is assigned in initView before initPlayer reads it.
     */
    private lateinit var mediaModels: ArrayList<MediaModel>
    /**
     * Paths of the trimmed pieces. The cut steps set them, and joinTracks and the error handlers
     * read them for joining and clean-up.
     */
    private var outputPath1: String = ""
    private var outputPath2: String = ""

    /**
     * Toggles playback for the play button and ignores other views. Pausing records the position
     * and lets the progress loop end on its next message. Starting kicks the loop off with tick()
     * and begins wherever the last seek left the player.
     */
    fun onBtnClick(v: View) {
        if (v == findViewById<QMUIAlphaImageButton>(R.id.btn_play)) {
            if (player.isPlaying) {
                playbackPosition = player.currentPosition
                player.pause()
            } else {
                player.start()
                playbackHandler.tick()
            }
        }
    }

    override fun onPause() {
        // Saves the position before pausing so onResume can seek back to it.
        playbackPosition = player.currentPosition
        if (player.isPlaying) {
            player.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Only seeks; playback does not restart until the play button is pressed.
        player.seekTo(playbackPosition)
    }

    override fun onDestroy() {
        // Clearing all callbacks and messages first means no pending tick can call into the player
        // after release().
        playbackHandler.removeCallbacksAndMessages(null)
        player.release()
        super.onDestroy()
    }
}
