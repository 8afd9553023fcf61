// Stands in for the synthetic view properties of layout activity_spspeed, which the
// kotlin-android-extensions plugin (no longer available) gave: each looks its view up on the Activity.
package kotlinx.android.synthetic.main.activity_spspeed

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import com.dalravik.converter.R
import com.edmodo.cropper.CropImageView
import com.jaygoo.widget.RangeSeekBar
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

val Activity.lay_containner: FrameLayout get() = findViewById(R.id.lay_containner)
val Activity.videoView: VideoView get() = findViewById(R.id.videoView)
val Activity.ib_play: QMUIAlphaImageButton get() = findViewById(R.id.ib_play)
val Activity.crop_view: CropImageView get() = findViewById(R.id.crop_view)
val Activity.tv_save_path: TextView get() = findViewById(R.id.tv_save_path)
val Activity.sb_speed: RangeSeekBar get() = findViewById(R.id.sb_speed)
