package com.fenvaro.pinview

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.photos.gallery.common.lib.R

/**
 * Opened from the PIN page's "Forgot PIN?": tells that the PIN can't be recovered; Close finishes.
 */
class ForgotPinActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin_activity_forgot)
        findViewById<View>(R.id.pin_forgot_close).setOnClickListener { finish() }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
