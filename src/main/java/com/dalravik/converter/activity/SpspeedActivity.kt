/*
 * Changes the playback speed of a chosen video and writes the result with ffmpeg. setupViews reads
 * the MediaModel from the "model" intent extra, wires the top bar and prepares a VideoView
 * preview. Once layout is ready, editVideo runs: it turns the speed slider's position into a video
 * and an audio factor and launches the ffmpeg command on a background coroutine. The callback from
 * createCallBack then switches to the UI thread to hide the progress, record the output in history
 * and show a copyable save path. mediaModel must be set before setupVideoView reads it, or the
 * lateinit access throws.
 */
package com.dalravik.converter.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.util.Log
import android.view.View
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
import kotlinx.android.synthetic.main.activity_spspeed.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 视频变速
 */
class SpspeedActivity: BaseActivity() {

    /**
     * Assigned only from the "model" intent extra; if that extra is missing it stays uninitialised
     * and the first read throws.
     */
    private lateinit var  mediaModel: MediaModel;

    private var  videoWidth :Int =0;
    private var  videoHeight :Int=0;
    /**
     * Makes setupCropView size the bitmap only on the first prepare, even if the player prepares
     * again.
     */
    private var  cropImageInit:Boolean= false
    /**
     * Rebuilt by each editVideo call; createCallBack receives its current value as a parameter.
     */
    var outputPath:String="";
    override fun getLayoutId(): Int =R.layout.activity_spspeed

    override fun setupViews() {
        intent.getParcelableExtra<MediaModel>("model")?.let { mediaModel = it }

        mQMUITopBarLayout.setTitle("视频变速")
        mQMUITopBarLayout.addLeftBackImageButton().setOnClickListener{
            finish()
        }
        mQMUITopBarLayout.addRightImageButton(R.mipmap.ic_btsave,R.id.top_bar_right_text).setOnClickListener{
            save();
        }

        setupVideoView()
        loadAd(lay_containner)
    }

    override fun onLayoutReady() {
        super.onLayoutReady()
        // Posting defers editVideo until the top bar has been laid out, so conversion starts by
        // itself right after the screen opens, with the slider still at the position set in
        // setupVideoView.
        mQMUITopBarLayout.post { editVideo() };
    }


    /**
     * 配置视频
     */
    private fun setupVideoView() {
        var  mVideoView=  videoView
        mVideoView.setVideoPath(mediaModel.path)
        mVideoView.setOnPreparedListener {
            // Seeking to 100 ms shows a frame of the video before playback starts.
            mVideoView.seekTo(100)
            if (cropImageInit==false){
                setupCropView(it);
            }
        }
        mVideoView.setOnCompletionListener {
            ib_play.setImageResource(R.mipmap.start_icon)
        }
        mVideoView.setOnClickListener{
            ib_play.visibility =View.VISIBLE
        }
        ib_play.setOnClickListener{
            if(mVideoView.isPlaying){
                mVideoView.pause()
            }else{
                mVideoView.start()
            }
            // Both branches reset the icon to the start icon and hide the button; tapping the
            // video makes it visible again.
            ib_play.setImageResource(R.mipmap.start_icon);
            ib_play.visibility =View.GONE
        }

        // editVideo maps slider position 50 to normal speed, so the first run, started from
        // onLayoutReady, uses a factor of 1.0 for both streams.
        sb_speed.setProgress(50f)
    }

    /**
     * 配置裁剪View
     */
    private fun  setupCropView(it:MediaPlayer){
        videoWidth=it.videoWidth
        videoHeight=it.videoHeight
        val layoutParams = crop_view.layoutParams // 当前布局参数
        val rate = videoWidth.toFloat() / videoHeight // 待处理视频宽高比
        // Fits the video's aspect ratio inside crop_view: a 1920x1080 video (rate 1.78) in a
        // 1000x1000 view is wider than the view, so width stays 1000 and height becomes 562; a
        // 720x1280 video (rate 0.56) takes the else branch and gets width 562, height 1000.
        layoutParams.height = when {
            rate > crop_view.width.toFloat() / crop_view.height -> { // 以crop_view宽度为基准
                layoutParams.width = crop_view.width
                (layoutParams.width / rate).toInt()
            }
            else -> { // 以crop_view高度为基准
                layoutParams.width = (rate * crop_view.height).toInt()
                crop_view.height
            }
        }

        crop_view.layoutParams = layoutParams
        // The blank ARGB_8888 bitmap only carries the fitted size, and the view is hidden right
        // after.
        crop_view.setImageBitmap(Bitmap.createBitmap(
                layoutParams.width,
                layoutParams.height,
                Bitmap.Config.ARGB_8888))
        crop_view.visibility=View.GONE;

        cropImageInit=true
    }


    /**
     * 视频编辑
     */
    fun editVideo(){
        showProgress("变速中");
        // Adding 0.5 before toInt rounds the float progress to the nearest whole number, e.g. 16.6
        // becomes 17, so a slider stop near a listed position selects that branch.
        var intSpeed = sb_speed.leftSeekBar.run { (this.progress+0.5).toInt() }
        var  fileDir = App.getContext().videoDir;
        var  fileName =FileUtils.getTimestamp();
        val  videoSpeed: Float
        val  audioSpeed: Float
        outputPath= "${fileDir}/videopath_${fileName}${FileUtils.getBaseName(mediaModel.name)}";
        // Only the listed positions have their own factors; every other value, 100 included, falls
        // to the else branch. videoSpeed multiplies each frame timestamp, so 0.25 plays the video
        // four times faster, and audioSpeed is the matching tempo factor, 4.0 at that position.
        when(intSpeed){
            0->{ //4
                videoSpeed=0.25f
                audioSpeed=4.0f
            }
            17->{ //3
                videoSpeed=1/3f
                audioSpeed=3.0f
            }
            33->{ // 2
                videoSpeed=0.5f
                audioSpeed=2.0f
            }
            50->{ //1
                videoSpeed=1.0f
                audioSpeed=1.0f
            }
            67->{ //0.75
                videoSpeed=4/3f
                audioSpeed=0.75f
            }
            83->{//0.50
                videoSpeed=2.0f
                audioSpeed=0.5f
            }
            else->{ //0.25
                videoSpeed=4.0f
                audioSpeed=0.25f
            }
        }
        // GlobalScope does not tie the job to the activity's lifecycle. In the command, an
        // audioSpeed below 0.5 becomes two chained atempo filters: 0.25 turns into
        // atempo=0.5,atempo=0.5, whose product is 0.25.
        GlobalScope.launch {
            // The command is split on single spaces below, so the filter graph must hold no
            // spaces; each "%s" then takes a whole path, the input first, so spaces in paths stay
            // in one argument. The -y flag lets ffmpeg overwrite an existing output file.
            var videoConn = "ffmpeg -y -i %s -filter_complex [0:v]setpts=${videoSpeed}*PTS[v];[0:a]atempo=${if (audioSpeed < 0.5f) "0.5,atempo=${audioSpeed * 2}" else audioSpeed}[a] -map [v] -map [a] %s"
            // The map below consumes this iterator in token order, so the array order must match
            // the order of the placeholders in the command.
            val paths = arrayOf(mediaModel.path.toString(), outputPath).iterator()
            // The callback is given outputPath as it stands now, so it reports the file of this
            // run.
            FFmpegCommand.runCmd(videoConn.split(" ").map { if (it == "%s") paths.next() else it }.toTypedArray(), createCallBack("变速", outputPath));
        }
    }

    /**
     * 创建ffmpeg回调
     */
    private fun createCallBack(editType: String, path:String): CommonCallBack {
        return object : CommonCallBack() {

            override fun onStart() {
                Log.d("FFmpegCmd", "onStart");
            }

            override fun onComplete() {
                Log.d("FFmpegCmd", "onComplete");
                // runCmd was called from the coroutine's background thread, so view and toast
                // updates are posted to the UI thread here.
                runOnUiThread{
                    ToastUtils.showToast("变速成功");
                    hideProgress();
                    FileOpener.addToHistory(loader, path)
                    tv_save_path.setText("保存地址："+path);
                    // Each completion replaces the click listener, so tapping the path copies the
                    // latest output path to the clipboard.
                    tv_save_path.setOnClickListener{
                        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cmb.setPrimaryClip(ClipData.newPlainText("Label",path))
                        Toast.makeText(loader,"复制成功！", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onCancel() {
                runOnUiThread{
                    ToastUtils.showToast("用户取消");
                }

                Log.d("FFmpegCmd", "Cancel");
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                Log.d("FFmpegCmd", "onError")
                runOnUiThread{
                    // Every ffmpeg error shows the same fixed message; errorCode and errorMsg are
                    // not displayed.
                    ToastUtils.showToast("资源不支持变速");
                    hideProgress();
                }
            }

            override fun onProgress(percent: Int, timeMs: Long) {

            }

        }
    }
}
