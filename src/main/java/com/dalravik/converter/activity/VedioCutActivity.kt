/*
 * Lets the user pick a crop rectangle over a playing video and runs FFmpeg to cut that region into
 * a new file. initViews reads the MediaModel and wires the ratio grid, top bar and VideoView. When
 * the player is prepared, initCropView records the video's pixel size and sizes the CropImageView
 * to the video's aspect ratio. cropVideo then scales the cropper's edge coordinates from view to
 * video pixels and runs the FFmpeg argument array on a background coroutine. The callback from
 * newCallBack reports the result back on the UI thread.
 */
package com.dalravik.converter.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalravik.converter.App
import com.dalravik.converter.R
import com.dalravik.converter.ViewIds
import com.dalravik.converter.adapter.CropRatioAdapter
import com.dalravik.converter.base.BaseActivity
import com.dalravik.converter.entity.MediaModel
import com.dalravik.converter.util.FileOpener
import com.dalravik.converter.util.FileUtils
import com.dalravik.converter.util.ToastUtils
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.edmodo.cropper.CropImageView
import com.edmodo.cropper.cropwindow.edge.Edge
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VedioCutActivity : BaseActivity() {
    
    /**
     * Set from the "model" intent extra in initViews; setupVideoView and cropVideo read its path
     * and name, so the activity must be started with that extra.
     */
    private lateinit var mediaModel: MediaModel
    /**
     * Becomes true once initCropView has sized the cropper, so later prepared callbacks, which
     * would measure the already resized view, leave it alone.
     */
    private var cropInitialized = false
    /**
     * Video size in pixels as reported by the MediaPlayer; both stay 0 until the player is
     * prepared.
     */
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    /**
     * Crop rectangle in video pixels, recomputed by each cropVideo call and written into the
     * FFmpeg crop filter.
     */
    private var cropLeft: Float = 0f
    private var cropTop: Float = 0f
    private var cropWidth: Float = 0f
    private var cropHeight: Float = 0f
    

    /**
     * Destination of the latest cropVideo run; the callbacks read it through getOutputPath.
     */
    private var outputPath: String = ""



    /**
     * Only non-null lookups are stored, so an id missing from the layout is searched again on each
     * call.
     */
    var viewCache = mutableMapOf<Int, View>()

    /** Looks a view up once and keeps it in [viewCache]. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    override fun getLayoutId(): Int = R.layout.activity_vedio_cut

    override fun initViews() {
        intent.getParcelableExtra<MediaModel>("model")?.let { mediaModel = it }
        // Ratio options are laid out five per row.
        findViewCached<RecyclerView>(ViewIds.ratioList).layoutManager = GridLayoutManager(context, 5)
        val ratioAdapter = CropRatioAdapter()
        ratioAdapter.setSelectedColor(ContextCompat.getColor(context, R.color.colorzi))
        ratioAdapter.setOnRatioClickListener {
            (findViewCached<CropImageView>(ViewIds.cropView)).apply {
                // A non-fixed choice only frees the window; the cropper keeps its current
                // visibility.
                setFixedAspectRatio(it.isFixed)
                if (it.isFixed) {
                    visibility = View.VISIBLE
                    // The window fits the picture only once the shown view has been laid out;
                    // set before that, the ratio is lost to a minimum-width window.
                    post { setAspectRatio(it.x, it.y) }
                }
            }
        }
        findViewCached<RecyclerView>(ViewIds.ratioList).adapter = ratioAdapter
        findViewCached<QMUITopBarLayout>(ViewIds.topBar).setTitle("视频裁剪")
        findViewCached<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewCached<QMUITopBarLayout>(ViewIds.topBar).addRightImageButton(R.mipmap.ic_btsave, R.id.top_bar_right_text).setOnClickListener { onSaveClick() }
        setupVideoView()
        initContainer(findViewCached<FrameLayout>(ViewIds.frameContainer))
    }

    override fun onPostCreate() {
        super.onPostCreate()
        (findViewCached<QMUITopBarLayout>(ViewIds.topBar)).post { cropVideo() }
    }

    fun cropVideo() {
        showLoading("裁剪中")
        // The output keeps the input's extension, so a clip named a.mp4 yields the save directory
        // plus videopath_, a generated name and .mp4.
        outputPath = "${App.getContext().getSaveDir()}/videopath_${FileUtils.createFileName()}${FileUtils.getExtension(mediaModel.name)}"
        // The scaling and the FFmpeg call run on a background coroutine, so the callbacks switch
        // back with runOnUiThread before touching views.
        GlobalScope.launch {
            // crop window edges are in view coordinates; scale them to video pixels
            cropLeft = videoWidth * Edge.LEFT.getCoordinate() / findViewCached<CropImageView>(ViewIds.cropView).width
            cropTop = videoHeight * Edge.TOP.getCoordinate() / findViewCached<CropImageView>(ViewIds.cropView).height
            cropWidth = videoWidth * Edge.RIGHT.getCoordinate() / findViewCached<CropImageView>(ViewIds.cropView).width - cropLeft
            cropHeight = videoHeight * Edge.BOTTOM.getCoordinate() / findViewCached<CropImageView>(ViewIds.cropView).height - cropTop
            "ffmpeg -i %s -strict -2 -vf crop=${cropWidth}:${cropHeight}:${cropLeft}:${cropTop} %s".run {
                // paths go in as whole arguments so spaces in them don't split the command
                val paths = arrayOf(mediaModel.path.toString(), getOutputPath()).iterator()
                // The template is split on single spaces and each %s token is replaced in turn by
                // the input path and then the output path, so the template must hold exactly two
                // %s tokens or the iterator runs out.
                val cmds = split(" ").map { if (it == "%s") paths.next() else it }.toTypedArray()
                // The loading view shown at the start of cropVideo is hidden again in onComplete
                // or onError.
                FFmpegCommand.runCmd(cmds, newCallBack("裁剪", getOutputPath()))
            }
        }
    }

    fun getOutputPath(): String = outputPath


    private fun newCallBack(title: String, path: String): CommonCallBack {
        return object : CommonCallBack() {
            override fun onStart() {
                Log.d("FFmpegCmd", "onStart")
            }

            override fun onComplete() {
                Log.d("FFmpegCmd", "onComplete")
                // Views are touched only inside runOnUiThread, as the callback may arrive off the
                // main thread.
                runOnUiThread {
                    ToastUtils.show("裁剪成功")
                    hideLoading()
                    FileOpener.handleSavedFile(context, getOutputPath())
                    (findViewCached<TextView>(ViewIds.tvSavePath)).text = "保存地址：$path"
                    (findViewCached<TextView>(ViewIds.tvSavePath)).setOnClickListener {
                        // Tapping the path label copies the saved path to the clipboard as plain
                        // text.
                        getSystemService(Context.CLIPBOARD_SERVICE).run {
                            (this as ClipboardManager).setPrimaryClip(ClipData.newPlainText("Label", path))
                            Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            override fun onCancel() {
                runOnUiThread {
                    ToastUtils.show("用户取消")
                }
                Log.d("FFmpegCmd", "Cancel")
            }

            override fun onProgress(progress: Int, pts: Long) {
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                Log.d("FFmpegCmd", "onError")
                // Only a fixed message is shown; errorCode and errorMsg are not displayed.
                runOnUiThread {
                    ToastUtils.show("资源不支持裁剪")
                    hideLoading()
                }
            }

        }

    }

    private fun initCropView(it: MediaPlayer) {
        videoWidth = it.videoWidth
        videoHeight = it.videoHeight

        val cropLP = findViewCached<CropImageView>(ViewIds.cropView).layoutParams
        // Fits the crop view inside its current bounds at the video's aspect ratio: in a 1080x1200
        // view (0.9), a 1920x1080 video (1.78) is wider and becomes 1080x607, while a 720x1280
        // video (0.5625) becomes 675x1200.
        val videoRatio = videoWidth / videoHeight.toFloat()
        //判断视频分辨率
        if (videoRatio > (findViewCached<CropImageView>(ViewIds.cropView)).width / (findViewCached<CropImageView>(ViewIds.cropView)).height.toFloat()) {
            cropLP.width = (findViewCached<CropImageView>(ViewIds.cropView)).width
            cropLP.height = ((findViewCached<CropImageView>(ViewIds.cropView)).width / videoRatio).toInt()
        } else {
            cropLP.width = (videoRatio * (findViewCached<CropImageView>(ViewIds.cropView)).height).toInt()
            cropLP.height = (findViewCached<CropImageView>(ViewIds.cropView)).height
        }
        (findViewCached<CropImageView>(ViewIds.cropView)).layoutParams = cropLP
        // A blank bitmap of the fitted size gives the cropper image bounds that match the video
        // area, so cropVideo can map edge coordinates linearly onto video pixels.
        val bitmap = Bitmap.createBitmap(cropLP.width, cropLP.height, Bitmap.Config.ARGB_8888)
        (findViewCached<CropImageView>(ViewIds.cropView)).setImageBitmap(bitmap)
        (findViewCached<CropImageView>(ViewIds.cropView)).visibility = View.GONE

        // The crop view stays hidden until a fixed ratio is chosen in the ratio list.
        cropInitialized = true
    }

    private fun setupVideoView() {
        (findViewCached<VideoView>(ViewIds.videoView)).setVideoPath(mediaModel.path)

        (findViewCached<VideoView>(ViewIds.videoView)).setOnPreparedListener { mediaPlayer ->
            (findViewCached<VideoView>(ViewIds.videoView)).seekTo(100)
            // Seeking 100 ms in puts a frame near the start on screen before playback begins.
            if (!cropInitialized) initCropView(mediaPlayer)
        }
        (findViewCached<VideoView>(ViewIds.videoView)).setOnCompletionListener {
            (findViewCached<QMUIAlphaImageButton>(ViewIds.ibPlay)).setImageResource(R.mipmap.start_icon)
        }

        (findViewCached<VideoView>(ViewIds.videoView)).setOnClickListener {
            (findViewCached<QMUIAlphaImageButton>(ViewIds.ibPlay)).visibility = View.VISIBLE
        }

        (findViewCached<QMUIAlphaImageButton>(ViewIds.ibPlay)).setOnClickListener {
            // Toggles playback, then hides the button until the video is tapped again; the icon is
            // set to start_icon in both branches.
            if ((findViewCached<VideoView>(ViewIds.videoView)).isPlaying) {
                (findViewCached<VideoView>(ViewIds.videoView)).pause()
            } else {
                (findViewCached<VideoView>(ViewIds.videoView)).start()
            }
            (findViewCached<QMUIAlphaImageButton>(ViewIds.ibPlay)).setImageResource(R.mipmap.start_icon)
            (findViewCached<QMUIAlphaImageButton>(ViewIds.ibPlay)).visibility = View.GONE
        }
    }
}
