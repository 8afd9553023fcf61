/*
 * Extracts the audio track of a chosen video into an AAC file with ffmpeg, beside a VideoView
 * preview of the source. setupViews reads the MediaModel from the "model" extra and prepares the
 * preview. onLayoutReady then posts extractAudio, which sets outputPath under the app's audio
 * directory and runs the command built by FFmpegUtils on a background coroutine. The nested
 * ExtractCallBack holds the activity, reads its outputPath when ffmpeg finishes or fails, and
 * posts every view change back to the UI thread.
 */
package com.dalravik.converter.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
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
import com.coder.ffmpeg.utils.FFmpegUtils
import kotlinx.android.synthetic.main.activity_spyptq.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 视频音频提取
 */
class SpyptqActivity: BaseActivity() {

    /**
     * Assigned only from the intent extra; without it, the first read in setupVideoView throws.
     */
    private lateinit var  mediaModel: MediaModel;

    private var  videoWidth :Int =0;
    private var  videoHeight :Int=0;
    /**
     * Makes setupCropView run only on the first prepare.
     */
    private var  cropImageInit:Boolean= false
    /**
     * Overwritten by each extractAudio call and read later by ExtractCallBack, so the callback
     * reports the most recent path.
     */
    var outputPath:String="";
    override fun getLayoutId(): Int =R.layout.activity_spyptq

    override fun setupViews() {
        intent.getParcelableExtra<MediaModel>("model")?.let { mediaModel = it }

        mQMUITopBarLayout.setTitle("音频提取")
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
        // Posting waits for the top bar's layout pass, so extraction starts by itself right after
        // the screen opens, with no user action.
        mQMUITopBarLayout.post { extractAudio() };
    }

    /**
     * 配置视频
     */
    private fun setupVideoView() {
        var  mVideoView=  videoView
        mVideoView.setVideoPath(mediaModel.path)
        mVideoView.setOnPreparedListener {
            // Shows a frame 100 ms into the video before playback starts.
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
            // Both branches reset the icon and hide the button; tapping the video shows it again.
            ib_play.setImageResource(R.mipmap.start_icon);
            ib_play.visibility =View.GONE
        }
    }

        /**
     * 提取音频
     */
    private fun extractAudio(){
        showProgress("音频提取中");
        //获取时间戳
        var timestamp =FileUtils.getTimestamp();
        //文件路径
        var fileDir = App.getContext().audioDir //获取音频文件目录
        // The timestamp keeps file names apart between runs.
        outputPath="${fileDir}/audio_${timestamp}.aac"

        GlobalScope.launch {
            // The activity is passed in explicitly because ExtractCallBack is a nested class, not
            // an inner one; GlobalScope runs the job independently of the activity's lifecycle.
            FFmpegCommand.runCmd(FFmpegUtils.extractAudio(mediaModel.path,outputPath),ExtractCallBack(this@SpyptqActivity));
        }
    }


    /**
     * 提取回调
     */
    class ExtractCallBack  :CommonCallBack {
        /**
         * The callback keeps a strong reference to the activity and uses it for views, context and
         * outputPath in each callback.
         */
        private var  activity:SpyptqActivity;

        constructor(activity: SpyptqActivity){
            this.activity=activity;
        }

        override fun onStart() {
            super.onStart()
        }

        /**
         * ffmpeg完成
         */
        override fun onComplete() {
            // The ffmpeg run was started from a background coroutine, so UI work is posted to the
            // main thread.
            this.activity.runOnUiThread{
                activity.hideProgress();
                ToastUtils.showToast("音频提取")
                FileOpener.addToHistory(activity.loader, activity.outputPath)
                this.activity.tv_save_path.setText("保存地址："+activity.outputPath);
                // Replaces any earlier listener; a tap copies the outputPath current at tap time,
                // not the value from this completion.
                this.activity.tv_save_path.setOnClickListener{
                    val cmb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText("Label",this.activity.outputPath))
                    Toast.makeText(activity.loader,"复制成功！", Toast.LENGTH_SHORT).show()
                }
            }
        }

        override fun onCancel() {
            super.onCancel()
        }

        /**
         * ffmpeg具体异常
         */
        override fun onError(errorCode: Int, errorMsg: String?) {
            // super.onError runs first; then, on the UI thread, the partly written file at
            // outputPath is deleted before the progress is hidden.
            super.onError(errorCode, errorMsg)
            this.activity.runOnUiThread {
                FileOpener.deleteFile(activity.loader, activity.outputPath)
                activity.hideProgress();
                ToastUtils.showToast("音频资源不支持提取");
            }
        }
    }

    /**
     * 配置裁剪View
     */
    private fun  setupCropView(it: MediaPlayer){
        videoWidth=it.videoWidth
        videoHeight=it.videoHeight
        val layoutParams = crop_view.layoutParams // 当前布局参数
        val rate = videoWidth.toFloat() / videoHeight // 待处理视频宽高比
        // For a 1280x720 video in an 800x600 view, rate 1.78 exceeds 1.33, so width stays 800 and
        // height becomes 450; a narrower video instead keeps the view's height.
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
        // The blank bitmap only carries the fitted size, and the view is hidden right after.
        crop_view.setImageBitmap(Bitmap.createBitmap(
                layoutParams.width,
                layoutParams.height,
                Bitmap.Config.ARGB_8888))
        crop_view.visibility=View.GONE;

        cropImageInit=true
    }
}
