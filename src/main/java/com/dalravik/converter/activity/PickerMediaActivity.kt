/*
 * Lets the user pick images, videos or audio from device storage in a four-column grid and hands
 * the selection back to the caller. Callers go through launch or launchWithDefaultMin, which put
 * the type, min and max extras into an Intent and register a one-off result callback; handleResult
 * passes a non-empty list to the listener. initViews reads those extras, builds the adapter with
 * the maximum, then asks for storage permission, and only a full grant starts a loader. Each
 * loader fills the adapter from a FileOpener query, and updateEmptyView then switches between the
 * grid and the empty view. On confirm, onConfirm checks the selection count against the limits,
 * returns the items under "pickerMedia" with RESULT_OK and finishes.
 */
package com.dalravik.converter.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dalravik.converter.R
import com.dalravik.converter.base.BaseActivity
import com.dalravik.converter.c.MediaPickerAdapter
import com.dalravik.converter.entity.MediaModel
import com.dalravik.converter.util.FileOpener
import com.dalravik.converter.view.PickerMediaListener
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class PickerMediaActivity : BaseActivity() {

    companion object {
        /**
         * The minimum is fixed at 1, so only the maximum varies, e.g. max 9 allows 1 to 9 items.
         */
        fun launchWithDefaultMin(
            activity: ComponentActivity?,
            type: Int,
            max: Int,
            listener: PickerMediaListener?
        ) {
            launch(activity, type, 1, max, listener)
        }

        fun launch(
            activity: ComponentActivity?,
            type: Int,
            min: Int,
            max: Int,
            listener: PickerMediaListener?
        ) {
            // With a null activity nothing is launched and the listener is never called.
            activity?.apply {
                val intent = Intent(this, PickerMediaActivity::class.java).apply {
                    putExtra("type", type)
                    putExtra("max", max)
                    putExtra("min", min)
                }
                // The callback is registered through the registry rather than
                // registerForActivityResult, so this can run after the caller has started; every
                // launch uses the same fixed key.
                activityResultRegistry.register("PickerMediaActivity", ActivityResultContracts.StartActivityForResult()) {
                    handleResult(listener, it)
                }.launch(intent)
            }
        }

        /**
         * The listener is called only for RESULT_OK with data present; a cancel, a missing
         * "pickerMedia" extra or an empty list leaves it uncalled.
         */
        private fun handleResult(
            listener: PickerMediaListener?,
            result: ActivityResult,
        ) {
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                result.data!!.getParcelableArrayListExtra<MediaModel>(
                    "pickerMedia"
                )?.let { pickedMedia ->
                    if (pickedMedia.isEmpty()) {
                        // This returns from handleResult itself, because let is inline.
                        return
                    }
                    listener?.onPicker(pickedMedia)
                }
            }
        }
    }

    /**
     * initViews treats 1 as images, 2 as videos and any other value as audio, while reloadData
     * treats 3 as audio and any other value besides 2 as images.
     */
    private var mediaType = 1
    private lateinit var adapter: MediaPickerAdapter
    private var maxCount: Int = 1
    private lateinit var title: String
    private var minCount: Int = 1

    override fun getLayoutId(): Int = R.layout.activity_picker_media

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton(
            "确定", R.id.top_bar_right_text
        ).apply {
            setTextColor(Color.WHITE)
            setOnClickListener { onConfirm() }
        }
        // A missing extra keeps the field's current value, so the defaults are type 1, min 1 and
        // max 1.
        mediaType = intent.getIntExtra("type", mediaType)
        title = when (mediaType) {
            1 -> "图片"
            2 -> "视频"
            else -> "音频"
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("选择$title")
        maxCount = intent.getIntExtra("max", maxCount)
        minCount = intent.getIntExtra("min", minCount)
        adapter = MediaPickerAdapter(arrayListOf(), maxCount)
        // After every selection change the title becomes a reminder of the maximum, with a
        // separate unit word for images (type 1), e.g. max 9 images gives "最多9张图片".
        adapter.setOnSelectionChanged {
            val unit = if (mediaType == 1) "张" else "个"
            setTopBarTitle(
                findViewById<QMUITopBarLayout>(R.id.topBar),
                "最多${maxCount}${unit}$title"
            )
        }
        findViewById<RecyclerView>(R.id.recycleView).apply {
            layoutManager = GridLayoutManager(this@PickerMediaActivity, 4)
            adapter = this@PickerMediaActivity.adapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        }
        // Loading starts only from the granted callback, and only when granted is true; a partial
        // grant or a denial shows the permission message.
        XXPermissions.with(this).apply {
            permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>?, granted: Boolean) {
                    if (granted)
                        when (mediaType) {
                            1 -> {
                                loadImages()
                            }

                            2 -> loadVideos()
                            else -> loadAudio()
                        }
                    else showStoragePermissionDenied()
                }

                override fun onDenied(permissions: List<String>?, neverAskAgain: Boolean) {
                    showStoragePermissionDenied()
                }
            })
        }
        attachToContainer(findViewById<FrameLayout>(R.id.parent_view))
    }

    /**
     * Reloads only when permission is already held, showing the loading state first; otherwise
     * nothing changes.
     */
    override fun reloadData() {
        super.reloadData()
        if (XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            findViewById<QMUIEmptyView>(R.id.emptyView).show(true, "正在加载...", null, null, null)
            when (mediaType) {
                2 -> loadVideos()
                3 -> loadAudio()
                else -> loadImages()
            }
        }
    }

    /**
     * With items present it hides the empty view and shows the grid; with none it shows the
     * "nothing here" message and leaves the grid's visibility as it was.
     */
    private fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(R.id.emptyView).hide()
            findViewById<RecyclerView>(R.id.recycleView).visibility = View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(R.id.emptyView).show(false, "暂无$title", null, null, null)
        }
    }

    /**
     * Each loader replaces the adapter's whole list with the query result and then refreshes the
     * empty state; the three differ only in which FileOpener query they use.
     */
    private fun loadAudio() {
        FileOpener.queryAudio(this) {
            adapter.setList(it)
            updateEmptyView()
        }
    }

    private fun loadImages() {
        FileOpener.queryImages(this) {
            adapter.setList(it)
            updateEmptyView()
        }
    }

    private fun loadVideos() {
        FileOpener.queryVideos(this) {
            adapter.setList(it)
            updateEmptyView()
        }
    }

    /**
     * An empty selection puts a prompt in the title, and fewer than minCount shows the minimum,
     * e.g. min 2 with 1 selected; either way the activity stays open.
     */
    private fun onConfirm() {
        if (adapter.getSelectedItems().isEmpty()) {
            setTopBarTitle(findViewById<QMUITopBarLayout>(R.id.topBar), "请选择$title")
            return
        } else if (adapter.getSelectedItems().size < minCount) {
            val unit = if (mediaType == 1) "张" else "个"
            setTopBarTitle(findViewById<QMUITopBarLayout>(R.id.topBar), "最少${minCount}${unit}$title")
            return
        }
        val intent = Intent().apply {
            // The key has to match the one handleResult reads.
            putExtra("pickerMedia", adapter.getSelectedItems())
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The empty view's button opens the system permission screen for managing external storage.
     */
    private fun showStoragePermissionDenied() {
        findViewById<QMUIEmptyView>(R.id.emptyView).show(
            false,
            "未授予访问存储权限，无法访问本地$title！",
            "",
            "去授权"
        ) {
            XXPermissions.startPermissionActivity(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
    }
}
