/*
 * Converts a list of picked audio files one at a time into the format chosen from a popup, using
 * FFmpeg. Once storage permission is granted, the index is reset and the first conversion starts.
 * Each finished or failed job's callback advances the shared currentIndex on the activity and
 * either starts the next file or, after the last one, shows and opens that final output path. The
 * chosen format is read from the format label each time a job starts.
 */
package com.dalravik.converter.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.view.View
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
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

class YpgszhActivity: BaseActivity() {
    /**
     * Replaced wholesale by the picker; the callbacks compare currentIndex against its current
     * size, so swapping it mid-run changes when the chain stops.
     */
    var mediaList = arrayListOf<MediaModel>()
        private set
    /**
     * Position in mediaList of the file being converted; written by both the permission callback
     * (reset to 0) and ConvertCallBack (incremented).
     */
    private var currentIndex = 0
    private var popupMenu: QMUIPopup? = null
    /**
     * Order matters: the popup adapter is built from this array, so a row position indexes it
     * directly.
     */
    private val formats =
        arrayOf("mp3", "wav", "mpeg", "m4a", "wma", "aac", "flac", "ape", "amr")

    init {
        FileUtils.uniqueName()
    }

    override fun initTopBar() {
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener { onBackClick(it) }
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("格式转换")
        // The !! throws if the launching intent carries no "paths" list.
        mediaList = intent.getParcelableArrayListExtra("paths")!!
        initFormatViews()
        findViewById<QMUIAlphaTextView>(R.id.do_choose).text = "已选择" + mediaList.size + "个音频"
        setupAds(findViewById<FrameLayout>(R.id.container_ad))
    }

    override fun onPostCreate() {
        super.onPostCreate()
        // Posting to the top bar defers the permission request until after the current main-thread
        // work has run.
        findViewById<QMUITopBarLayout>(R.id.topbar).post { requestStoragePermission() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ypgszh
    }

    /**
     * Each job gets its own callback bound to its output path, so the end-of-chain handling
     * reports the last file written.
     */
    private fun createCallBack(message: String, outputPath: String): CommonCallBack {
        return ConvertCallBack(outputPath, this)
    }

    private fun convertCurrent() {
        GlobalScope.launch {
            // The extension comes from the format label at launch time, e.g. label "flac" gives
            // "<outputDir>/<uniqueName>.flac"; changing the label mid-run affects only later
            // files.
            val outputPath = App.getContext().getOutputDir() + "/" +
                FileUtils.uniqueName() + "." + findViewById<QMUIAlphaTextView>(R.id.do_format).text
            // The result arrives asynchronously through the callback, which drives the next call
            // to convertCurrent.
            FFmpegCommand.runCmd(
                FFmpegUtils.transformAudio(mediaList[currentIndex].path, outputPath),
                createCallBack("音频转码完成", outputPath)
            )
        }
    }

    private fun initFormatViews() {
        findViewById<QMUIAlphaTextView>(R.id.do_choose).setOnClickListener {
            // Picking a new list does not reset currentIndex.
            PickerMediaActivity.launchWithDefaultMin(context, 3, 9) {
                mediaList = it
                findViewById<QMUIAlphaTextView>(R.id.do_choose).text = "已选择" + mediaList.size + "个音频"
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.start_yape).setOnClickListener { requestStart() }
        findViewById<QMUIAlphaTextView>(R.id.do_format).setOnClickListener { popupMenu?.show(it) }
        popupMenu = QMUIPopups.listPopup(
            context,
            QMUIDisplayHelper.dp2px(context, 97),
            QMUIDisplayHelper.dp2px(context, 300),
            ArrayAdapter(
                context,
                R.layout.simple_list_item,
                mutableListOf<String>().apply { addAll(formats) })
        ) { _, _, position, _ ->
            findViewById<QMUIAlphaTextView>(R.id.do_format).text = formats[position]
            popupMenu?.dismiss()
        }.animStyle(QMUINormalPopup.ANIM_GROW_FROM_CENTER).preferredDirection(QMUINormalPopup.DIRECTION_TOP).shadow(true).offsetYIfTop(QMUIDisplayHelper.dp2px(context, 15)).skinManager(
            QMUISkinManager.defaultInstance(context)
        ).onDismiss { }.show(findViewById<QMUIAlphaTextView>(R.id.do_format))
    }

    // Converts the selected files one after another; the last one ends the task.
    private class ConvertCallBack(
        private val path: String,
        private val activity: YpgszhActivity,
    ) : CommonCallBack() {
        override fun onCancel() {
            Log.d("FFmpegCmd", "Cancel")
        }

        override fun onComplete() {
            Log.d("FFmpegCmd", "onComplete$path")
            // The index advances before the UI-thread check so that it reads the updated value.
            // With 3 files, callbacks move it 0→1→2→3, and 3 >= size ends the chain (also when a
            // smaller selection replaced the list meanwhile).
            activity.currentIndex++
            activity.runOnUiThread {
                // Only the final job's path is opened and displayed; earlier outputs are not
                // reported here.
                if (activity.currentIndex >= activity.mediaList.size) {
                    FileOpener.open(activity.context, path)
                    ToastUtils.show("转换成功")
                    activity.findViewById<TextView>(R.id.export_path).text = "保存地址：$path"
                    // Tapping the shown path copies it to the clipboard as plain text.
                    activity.findViewById<TextView>(R.id.export_path).setOnClickListener {
                        activity.getSystemService(Context.CLIPBOARD_SERVICE).also {
                            (it as ClipboardManager).setPrimaryClip(
                                ClipData.newPlainText(
                                    "Label",
                                    path
                                )
                            )
                        }
                        Toast.makeText(activity.context, "复制成功！", Toast.LENGTH_SHORT).show()
                    }
                    activity.finishConvert()
                } else {
                    activity.convertCurrent()
                }
            }
        }

        override fun onError(code: Int, errorMsg: String?) {
            Log.d("FFmpegCmd", "onError$path")
            // A failure also advances the index, so one bad file does not stop the rest of the
            // list.
            activity.currentIndex++
            activity.runOnUiThread {
                ToastUtils.show("格式不支持")
                // Same end test as onComplete, so the chain ends after the last file whether it
                // succeeded or failed.
                if (activity.currentIndex >= activity.mediaList.size) {
                    // A failed conversion may have written nothing to open.
                    if (File(path).exists()) FileOpener.open(activity.context, path)
                    activity.finishConvert()
                } else {
                    activity.convertCurrent()
                }
            }
        }

        /**
         * Progress is ignored; no UI updates during a job.
         */
        override fun onProgress(progress: Int, pts: Long) {}

        override fun onStart() {
            Log.d("FFmpegCmd", "onStart")
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun requestStoragePermission() {
        val request = com.hjq.permissions.XXPermissions.with(this@YpgszhActivity)
        request.permission("android.permission.MANAGE_EXTERNAL_STORAGE")
        request.request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // Only the status text depends on every permission being granted; conversion
                // starts either way.
                if (all) setStatus("转码中")
                currentIndex = 0
                convertCurrent()
            }

            // Nothing starts on denial, so no conversion runs and currentIndex stays as it was.
            override fun onDenied(permissions: MutableList<String>, never: Boolean) {}
        })

    }
}
