/*
 * Converts a batch of videos into a chosen container format with FFmpeg, one file at a time.
 * initViews takes the video list from the "paths" extra and sets up the picker, which allows up to
 * nine videos, and a popup list of format labels. onWindowReady requests storage permission and
 * starts converting at index 0. convertCurrent builds an output path from the save directory, a
 * unique name and the current label, then runs an FFmpeg transform on mediaList[currentIndex]. The
 * callback advances currentIndex and either chains the next file or, after the last one, reports
 * the saved path, so currentIndex and mediaList are the state they share.
 */
package com.dalravik.converter.activity

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.dalravik.converter.App
import com.dalravik.converter.R
import com.dalravik.converter.base.BaseActivity
import com.dalravik.converter.entity.MediaModel
import com.dalravik.converter.util.FileOpener
import com.dalravik.converter.util.FileUtils
import com.dalravik.converter.util.ToastUtils
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SpgszhActivity : BaseActivity() {

    /**
     * FileUtils.initialize runs when the object is constructed, before onCreate.
     */
    init {
        FileUtils.initialize()
    }

    /**
     * Created and shown once in setupSelectViews, then shown again whenever the format label is
     * clicked.
     */
    private var popupMenu: QMUIPopup? = null
    /**
     * Index in mediaList of the file being converted, which also counts the files finished so far.
     */
    private var currentIndex = 0
    private val formats = arrayOf(
        "MP4", "M4V", "MOV", "MKV", "MPEG", "AVI", "FLV"
    )

    /**
     * Each callback is tied to one output path, which is what gets reported if that file turns out
     * to be the last one.
     */
    private fun convertCallBack(message: String, path: String): CommonCallBack = object : CommonCallBack() {
        override fun onComplete() {
            Log.d("FFmpegCmd", "onComplete")
            // Incremented on the callback's thread before switching to the UI thread; comparing it
            // with mediaList.size chooses between finishing and chaining, e.g. with 3 videos the
            // third completion makes it 3 and the success branch runs.
            ++currentIndex
            runOnUiThread {
                if (currentIndex == mediaList.size) {
                    // Only the last file's path is passed to FileOpener.onFileSaved and shown to
                    // the user.
                    FileOpener.onFileSaved(
                        context, path
                    )
                    ToastUtils.show("转换成功")
                    hideLoading()
                    findViewById<TextView>(R.id.tv_cropPath).run {
                        text = "保存地址：$path"
                        // Tapping the shown path copies it to the clipboard.
                        setOnClickListener {
                            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).apply {
                                setPrimaryClip(ClipData.newPlainText("Label", path))
                                Toast.makeText(this@SpgszhActivity.context, "复制成功！", Toast.LENGTH_SHORT).show()
                            }
                        }

                    }

                } else {
                    // Starting the next file only from here means the files convert strictly one
                    // after another.
                    convertCurrent()
                }
            }
        }

        override fun onCancel() {
            Log.d("FFmpegCmd", "Cancel")

        }

        // Shows a message, hides the loading state and advances the index, without starting
        // another conversion.
        override fun onError(errorCode: Int, errMsg: String?) {
            runOnUiThread {
                ToastUtils.show("格式不支持")
                hideLoading()
                ++currentIndex
            }
            Log.d("FFmpegCmd", "onError")

        }

        override fun onStart() {
            Log.d("FFmpegCmd", "onStart")
        }

        override fun onProgress(progress: Int, pts: Long) {

        }

    }

    /**
     * Replaced as a whole by the intent extra and by each picker result; only this class can set
     * it.
     */
    var mediaList = ArrayList<MediaModel>()
        private set
    private fun convertCurrent() {
        // GlobalScope.launch runs the block on a background dispatcher rather than the main
        // thread.
        GlobalScope.launch {
            // The output name is the save directory, a unique name and the chosen format label, e.g.
            // "MKV" gives a path ending in ".MKV".
            val outputPath = App.getContext().getSavePath() + "/" + FileUtils.uniqueName() + "." +
                    findViewById<QMUIAlphaTextView>(R.id.tv_format).text
            FFmpegCommand.runCmd(
                FFmpegUtils.transformVideo(
                    mediaList[currentIndex].path, outputPath
                ), convertCallBack("视频转码完成", outputPath)
            )
        }
    }

    override fun getLayoutId() = R.layout.activity_spgszh

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("格式转换")
        // The "paths" extra is required, and the !! throws if it is missing.
        mediaList =
            intent.getParcelableArrayListExtra<MediaModel>("paths")!!
        setupSelectViews()
        findViewById<QMUIAlphaTextView>(R.id.tv_selectMedia).text =
            "已选择${mediaList.size}个视频"
        attachToContainer(findViewById<FrameLayout>(R.id.parent_view))
    }

    private fun setupSelectViews() {
        // The new selection replaces mediaList and updates the count label; it does not start a
        // conversion.
        findViewById<QMUIAlphaTextView>(R.id.tv_selectMedia).setOnClickListener {
            // Allows between 1 and 9 videos (type 2).
            PickerMediaActivity.launchWithDefaultMin(
                context,
                2,
                9
            ) {
                mediaList = it
                findViewById<QMUIAlphaTextView>(R.id.tv_selectMedia).text =
                    "已选择${mediaList.size}个视频"
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_refresh).setOnClickListener { refresh() }
        findViewById<QMUIAlphaTextView>(R.id.tv_format).let { tvFormat ->
            tvFormat.setOnClickListener {
                popupMenu?.show(tvFormat)
            }
        }
        // Selecting an entry copies its label into tv_format, and convertCurrent uses that text as
        // the file extension, e.g. "MKV" gives ".MKV".
        ArrayList(formats.asList()).let { data ->
            val adapter = ArrayAdapter(context, R.layout.simple_list_item, data)
            val provider = QMUIPopups.listPopup(
                context,
                QMUIDisplayHelper.dp2px(context, 97),
                QMUIDisplayHelper.dp2px(context, 300),
                adapter
            ) { _, _, position, _ ->
                findViewById<QMUIAlphaTextView>(R.id.tv_format).text = formats[position]
                popupMenu?.dismiss()
            }
            provider.animStyle(QMUINormalPopup.ANIM_GROW_FROM_CENTER)
            provider.preferredDirection(QMUINormalPopup.DIRECTION_TOP)
            provider.shadow(true)
            provider.offsetYIfTop(QMUIDisplayHelper.dp2px(context, 15))
            provider.skinManager(QMUISkinManager.defaultInstance(context))
            provider.onDismiss { }

            // show() both displays the popup right away during setup and returns it, so it can be
            // re-shown or dismissed later.
            popupMenu = provider.show(findViewById<QMUIAlphaTextView>(R.id.tv_format))
        }
    }

    private fun refresh() {
        refreshPage()
    }

    override fun onWindowReady() {
        super.onWindowReady()
        // 检查权限
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            XXPermissions.with(this).apply {
                permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>?, granted: Boolean) {
                        if (granted)
                            showLoading("转码中")
                        // Resetting to 0 makes the whole list convert from the start; denial does
                        // nothing.
                        currentIndex = 0
                        convertCurrent()
                    }

                    override fun onDenied(permissions: List<String>?, neverAskAgain: Boolean) {

                    }
                })
            }
        }
    }
}
