/*
 * Acts as the launch screen: it loads the stored transmitter, offers login and registration
 * buttons, and on first launch holds the user at the agreement view until they accept or decline.
 * Once past that gate, openApp sends a logged-in user to MainActivity and anyone else to
 * LoginActivity, closing this screen either way.
 */
package com.zenlator.cgms.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.deadline.statebutton.StateButton
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.manager.EventManager
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.ClickUtils
import com.zenlator.cgms.viewmodel.UserViewModel
import com.zenlator.cgms.widget.UserAgressView
import com.tencent.mmkv.MMKV

class WelcomeActivity : BaseActivity<UserViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        TransmitterManager.instance().loadTransmitter()
        findViewById<StateButton>(R.id.button_login).setOnClickListener {
            if (ClickUtils.isNotFastClick()) {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        findViewById<StateButton>(R.id.button_regist).setOnClickListener {
            if (ClickUtils.isNotFastClick()) {
                startActivity(Intent(this, RegisterActivity::class.java))
            }
        }

        // Another screen can post to the "welcomeclose" channel to close this one while it is
        // alive.
        LiveEventBus.get("welcomeclose", String::class.java).observe(this) { finish() }

        // On first launch the user has to accept the agreement before the app opens
        if (MMKV.defaultMMKV().decodeBool("firstOpen", true)) {
            findViewById<UserAgressView>(R.id.view_agree_protocal).visibility = View.VISIBLE
            findViewById<UserAgressView>(R.id.view_agree_protocal).setOnClick {
                // Only a callback value of 0 opens the app and stores firstOpen as false. Any
                // other value finishes without storing the flag, so the agreement is shown again
                // on the next launch.
                if (0 == it) {
                    openApp()
                    MMKV.defaultMMKV().encode("firstOpen", false)
                } else {
                    finish()
                }
            }
        } else {
            openApp()
        }
    }

    fun openApp() {
        if (UserManager.instance().isLogin) {
            EventManager.instance().update()
            // Both branches pass from_begin=true and finish this activity, so it is not left on
            // the back stack behind the next screen.
            Bundle().run {
                putBoolean("from_begin", true)
                goActivity(this, MainActivity::class.java)
                finish()
            }
        } else {
            Bundle().run  {
                putBoolean("from_begin", true)
                goActivity(this, LoginActivity::class.java)
                finish()
            }
        }
    }
}
