/*
 * Lets the user choose a password or skip the step. The set button checks the entry against
 * regexPsd and a minimum length of eight, and requires the repeat to match. It then sends the
 * MD5Utils result as JSON to setPassword, and the screen closes when setPwdData emits.
 */
package com.zenlator.cgms.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.deadline.statebutton.StateButton
import com.google.gson.Gson
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.util.MD5Utils
import com.zenlator.cgms.viewmodel.UserViewModel
import kotlin.text.Regex

class SetPasswordActivity: BaseActivity<UserViewModel>(), View.OnClickListener {

    /**
     * Needs at least one digit, one lowercase and one uppercase letter anywhere; an empty entry
     * fails it, so there is no separate empty-password message.
     */
    val regexPsd = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).*$"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_password2)

        findViewById<StateButton>(R.id.button_set).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_skip).setOnClickListener(this)
        getVm().setPwdData.observe(this) {
            this.finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_skip -> finish()
            R.id.button_set -> {
                val password = findViewById<AppCompatEditText>(R.id.et_password).text.toString()
                val rePassword = findViewById<AppCompatEditText>(R.id.et_repassword).text.toString()
                // For example, "Passw0rd" passes, while "Pass0rd" matches the pattern but has only
                // seven characters and is rejected.
                if (!Regex(regexPsd).matches(password) || password.length < 8) {
                    CgmConfirmDialog.showTip(this.resources.getString(R.string.password_error),this)
                    return
                }

                if (password != rePassword) {
                    CgmConfirmDialog.showTip(this.resources.getString(R.string.password_uneq),this)
                    return
                }

                var param = linkedMapOf(
                    "password" to MD5Utils.md5(password)
                )
                val json = Gson().toJson(param)
                //网络请求
                getVm().setPassword(json)

            }

            else -> {}
        }
    }



}
