/*
 * Screen for typing a transmitter code by hand, with a camera-scan shortcut on Android N and
 * later. The "fromGuide" extra shows a skip link. The "immediately" extra decides whether a
 * confirmed code goes on to PairActivity, and it is passed to ScanTransmitterActivity so the scan
 * path makes the same choice. Confirming hands a non-blank code to TransmitterManager, and every
 * exit path finishes this activity.
 */
package com.zenlator.cgms.activity.pair

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.deadline.statebutton.StateButton
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.permission.PermissionListener
import com.zenlator.cgms.viewmodel.base.BaseViewModel
import com.zenlator.cgms.widget.SoftKeyBoardListener
import com.tuo.customview.VerificationCodeView

class InputTransmitterActivity : BaseActivity<BaseViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_transmitter)
        findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener { finish() }
        findViewById<TextView>(R.id.txt_skip).setOnClickListener {
            finish()
        }
        // Skip is hidden unless the screen was launched with "fromGuide" set to true, and a
        // missing extra counts as false.
        findViewById<TextView>(R.id.txt_skip).visibility = if (intent.getBooleanExtra("fromGuide", false))
            View.VISIBLE else View.GONE
        LogUtils.debug("immediately :${intent.getBooleanExtra("immediately", false)}")
        // Below API 24 the scan icon is hidden, so only manual entry is offered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<ActionBarWidget>(R.id.action_bar).rightIcon.setOnClickListener {
                // The scan screen opens only through the camera permission listener, and this
                // activity then finishes so Back does not return here.
                checkMyPermission(object : PermissionListener(PermissionListener.CAMERA2) {
                    override fun onPermissionClick() {
                        val intent = Intent(this@InputTransmitterActivity, ScanTransmitterActivity::class.java)
                        // The qualified this@ is needed because the local val intent shadows the
                        // activity's launch intent.
                        intent.putExtra("immediately", this@InputTransmitterActivity.intent.getBooleanExtra("immediately", false))
                        startActivity(intent)
                        finish()
                    }
                })
            }
        } else {
            findViewById<ActionBarWidget>(R.id.action_bar).rightIcon.visibility = View.GONE
        }
        val icvVerificationCodeEditView: VerificationCodeView = findViewById<VerificationCodeView>(R.id.icv)
        // Uses a text class with the web-email variation rather than a numeric type.
        icvVerificationCodeEditView.editText.setInputType(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
        )
        findViewById<StateButton>(R.id.bt_confirm).setOnClickListener {
            // A blank or empty code skips the lookup and PairActivity, yet the screen still
            // finishes below.
            if (!findViewById<VerificationCodeView>(R.id.icv).inputContent.isNullOrBlank()) {
                TransmitterManager.instance().getModel(findViewById<VerificationCodeView>(R.id.icv).inputContent)
                if (intent.getBooleanExtra("immediately", false)) {
                    val intent = Intent(this, PairActivity::class.java)
                    // The starter extra carries this class's fully qualified name.
                    intent.putExtra("starter", this.javaClass.name)
                    startActivity(intent)
                }
            }
            finish()
        }
        SoftKeyBoardListener.setListener(this,
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(height: Int) {
                    // Scrolling the parent to its bottom keeps the lowest views above the
                    // keyboard.
                    findViewById<ScrollView>(R.id.sc_parent).fullScroll(View.FOCUS_DOWN)
                }

                // Hiding the keyboard needs no action.
                override fun keyBoardHide(height: Int) {
                }
            })
    }
}
