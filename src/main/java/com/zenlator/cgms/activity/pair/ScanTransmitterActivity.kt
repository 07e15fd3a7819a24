/*
 * Shows a camera preview that reads QR and Data Matrix codes, turns each result into a transmitter
 * serial for TransmitterManager, and then closes. onCreate builds a RemoteView with a centred
 * square bounding box, adds it to the layout, registers the result callback and starts a scan-line
 * animation. The lifecycle overrides then forward each step to that same RemoteView. The boolean
 * "immediately" extra decides whether a scan also opens PairActivity, and the right action bar
 * icon passes the flag on to manual entry.
 */
package com.zenlator.cgms.activity.pair

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import com.huawei.hms.hmsscankit.OnResultCallback
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.viewmodel.base.BaseViewModel
import java.util.Locale

class ScanTransmitterActivity : BaseActivity<BaseViewModel>() {

    /**
     * Assigned once in onCreate, and the lifecycle overrides below forward to it.
     */
    var remoteView: RemoteView? = null

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_scan_transmitter)
        LogUtils.debug("immediately :" + intent.getBooleanExtra("immediately", false))

        findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener {
            finish()
        }
        // Switches to manual serial entry with the same "immediately" flag, then finishes this
        // screen so Back does not return to the scanner.
        findViewById<ActionBarWidget>(R.id.action_bar).rightIcon.setOnClickListener {
            startActivity(Intent(this, InputTransmitterActivity::class.java).also {
                it.putExtra("immediately", intent.getBooleanExtra("immediately", false))
            })
            finish()
        }

        // Get screen density to calculate the size of the viewfinder window.
        val fra_scan = findViewById<FrameLayout>(R.id.fra_scan)
        val density = resources.displayMetrics.density

        // Calculate the size of a viewfinder.
        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        // Side of a 300 dp square in pixels, so at density 2.0 it is 600 px.
        val scanFrameSize = (300 * density).toInt()
        val rect = Rect()
        // Centres the square on the screen, so a 1080 x 1920 screen with a 600 px side gives left
        // 240, right 840, top 660 and bottom 1260.
        rect.left = screenWidth / 2 - scanFrameSize / 2
        rect.right = screenWidth / 2 + scanFrameSize / 2
        rect.top = screenHeight / 2 - scanFrameSize / 2
        rect.bottom = screenHeight / 2 + scanFrameSize / 2

        // 1. Obtain the preview view.
        remoteView = RemoteView.Builder().setContext(this).setBoundingBox(rect).setContinuouslyScan(true)
            .setFormat(
                HmsScan.QRCODE_SCAN_TYPE,
                HmsScan.DATAMATRIX_SCAN_TYPE
            )
            .build()

        // 2. Attach the preview view to the layout.
        remoteView!!.onCreate(icicle)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        fra_scan.addView(remoteView, params)
        remoteView?.setOnResultCallback(object : OnResultCallback {
            override fun onResult(result: Array<HmsScan>) {
                for (scan in result) {
                    val code = scan.originalValue.toString()

                    // Codes shorter than six characters are skipped, and a code of exactly six is
                    // used as is, without the uppercasing applied to longer codes.
                    if (code.length == 6) {
                        TransmitterManager.instance().getModel(code)
                    } else if (code.length > 6) {
                        // Use the last six characters as the transmitter serial number.
                        val lastSix = code.subSequence(code.length - 6, code.length)
                        // For example, "abc123def456" gives "def456", which becomes "DEF456".
                        val transmitterSn = lastSix.toString().uppercase(Locale.getDefault())
                        TransmitterManager.instance().getModel(transmitterSn)

                    }
                    // This reads the activity's intent, and the local intent declared next shadows
                    // it only inside this block. With the flag set, the first scan opens
                    // PairActivity and break skips any remaining results.
                    if (intent.getBooleanExtra("immediately", false)) {
                        val intent = Intent(this@ScanTransmitterActivity, PairActivity::class.java)
                        intent.putExtra("starter", this@ScanTransmitterActivity.javaClass.name)
                        startActivity(intent)
                        break
                    }
                }

                // Runs after the loop in every case, so any result callback closes the screen,
                // even one with no usable code.
                finish()
            }
        })

        // Both X values are absolute zero, so the line moves only vertically.
        val animation = TranslateAnimation(
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 0.9f
        )
        animation.interpolator = LinearInterpolator()
        // The line slides from the top to 90% of the parent's height every 3 s, over and over.
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.RESTART
        animation.duration = 3000
        findViewById<ImageView>(R.id.iv_line).startAnimation(animation)
    }

    override fun onStart() {
        super.onStart()
        // Each lifecycle override calls super first and then forwards the same step to the
        // preview.
        remoteView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()
    }
}
