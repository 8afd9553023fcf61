package com.dalravik.converter.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.dalravik.converter.App

/** Short toasts from anywhere (imported as util, utils and f ToastUtils); shown on the main thread. */
object ToastUtils {

    @JvmStatic
    fun show(text: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post { show(text) }
        }
    }

    @JvmStatic
    fun showToast(text: String) {
        show(text)
    }
}
