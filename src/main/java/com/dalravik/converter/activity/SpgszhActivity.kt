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
import com.dalravik.converter.b.BaseActivity
import com.dalravik.converter.entity.MediaModel
import com.dalravik.converter.f.FileOpener
import com.dalravik.converter.f.FileUtils
import com.dalravik.converter.f.ToastUtils
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.c
import f.b.a.d_2
import f.b.a.j_2
import f.c.a.n.h_2
import f.c.a.p.e_2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SpgszhActivity : BaseActivity() {

    /**
     * Runs at construction, before onCreate and before any conversion starts.
     */
    init {
        FileUtils.initialize()
    }

    private var popupMenu: c? = null
    /**
     * Index into mediaList of the file being converted; it runs from 0 up to mediaList.size.
     */
    private var currentIndex = 0
    private val formats = arrayOf(
        "MP4", "M4V", "MOV", "MKV", "MPEG", "AVI", "FLV"
    )

    private fun conver4Call1(message: String, path: String): CommonCallBack = object : CommonCallBack {
        override fun onComplete() {
            Log.d("FFmpegCmd", "onComplete")
            // Files are converted one at a time: each completion moves on to the next, and
            // reaching the list size ends the batch, e.g. 3 files go 0→1→2→3.
            ++currentIndex
            runOnUiThread {
                if (currentIndex == mediaList.size) {
                    FileOpener.onFileSaved(
                        context, path
                    )
                    ToastUtils.show("转换成功")
                    hideLoading()
                    findViewById<TextView>(R.id.tv_cropPath).run {
                        text = "保存地址：$path"
                        setOnClickListener {
                            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).apply {
                                val label = "Label"
                                setPrimaryClip(ClipData.newPlainText(label, path))
                                Toast.makeText(this@SpgszhActivity.context, "复制成功！", Toast.LENGTH_SHORT).show()
                            }
                        }

                    }

                } else {
                    conver4()
                }
            }
        }

        override fun onCancel() {
            Log.d("FFmpegCmd", "Cancel")

        }

        override fun onError(errorCode: Int, errMsg: String?) {
            runOnUiThread {
                ToastUtils.show("格式不支持")
                hideLoading()
                // The index still advances on error, but no further conversion is started, so the
                // rest of the batch is not converted.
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
     * Replaced as a whole when the picker returns, so the count label must be rewritten then too.
     */
    var mediaList = ArrayList<MediaModel>()
        private set
    private fun conver4() {
        GlobalScope.launch {
            // The output name is the save directory, "/." and the chosen format label, e.g. "MKV"
            // gives a path ending in "/.MKV".
            val pathV4 = App.getContext().getSavePath() + "/." +
                    findViewById<QMUIAlphaTextView>(R.id.tv_format).text
            FFmpegCommand.runCmd(
                FFmpegUtils.transformVideo(
                    mediaList[currentIndex].path, pathV4
                ), conver4Call1("视频转码完成", pathV4)
            )
        }
    }

    override fun getLayoutId() = R.layout.activity_spgszh

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).r().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).w("格式转换")
        // Throws if the launching intent carries no "paths" list.
        mediaList =
            intent.getParcelableArrayListExtra<MediaModel>("paths")!!
        setupViews()
        findViewById<QMUIAlphaTextView>(R.id.tv_selectMedia).text =
            "已选择${mediaList.size}个视频"
        attachToContainer(findViewById<FrameLayout>(R.id.parent_view))
    }

    private fun setupViews() {
        findViewById<QMUIAlphaTextView>(R.id.tv_selectMedia).setOnClickListener {
            // Allows between 1 and 9 items.
            PickerMediaActivity.launchWithDefaultMin(
                context,
                3,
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
                popupMenu?.S(tvFormat)
            }
        }
        // The adapter's data is a copy of formats in the same order, so a clicked position indexes
        // formats directly.
        ArrayList(formats.asList()).let { data ->
            val adapter = ArrayAdapter(context, R.layout.simple_list_item, data)
            val provider = com.qmuiteam.qmui.widget.popup.d_2.a(
                context,
                e_2.a(context, 97),
                e_2.a(context, 300),
                adapter
            ) { _, _, position, _ ->
                findViewById<QMUIAlphaTextView>(R.id.tv_format).text = formats[position].toString()
                popupMenu?.b()
            } as c
            provider.E(3)
            provider.K(0)
            provider.O(true)
            provider.J(e_2.a(context, 15))
            provider.k(h_2.h(context))
            provider.g { }

            popupMenu = provider.S(findViewById<QMUIAlphaTextView>(R.id.tv_format))
        }
    }

    private fun refresh() {
        refreshPage()
    }

    override fun onWindowReady() {
        super.onWindowReady()
        // 检查权限
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            j_2.m(this).apply {
                g(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                h(object : d_2 {
                    override fun a(permissions: List<String>?, granted: Boolean) {
                        if (granted)
                            showLoading("转码中")
                        // Resets the index so each run starts again from the first file.
                        currentIndex = 0
                        conver4()
                    }

                    override fun b(permissions: List<String>?, neverAskAgain: Boolean) {

                    }
                })
            }
        }
    }
}
