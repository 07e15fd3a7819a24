/*
 * Shows fixed app details on an about screen and wires its items: the action-bar icon closes the
 * screen, two items open WebActivity with a url and title taken from string resources, and the
 * check-version item hands off to AppUpdateManager. Separately, onCreate fires an asynchronous
 * request to Url.UPDATE_URL. Its callback reads data.version from the JSON body and compares it
 * with the installed version through DeviceHelper.verSionCompare. It then posts back to the main
 * looper to restyle the check-version item as either a new-version badge or a latest-version note.
 */
package com.zenlator.cgms.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.http.Url
import com.zenlator.cgms.manager.AppUpdateManager
import com.zenlator.cgms.util.DeviceHelper
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.viewmodel.SettingsViewModel
import com.zenlator.settingsitem.SettingItemWidget
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class AboutActivity : BaseActivity<SettingsViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener { finish() }

        // The installed version gets a V prefix, so an installed 2.3.1 shows as V2.3.1.
        findViewById<SettingItemWidget>(R.id.setting_softVersion).setValue("V" + DeviceHelper.installVersion())
        findViewById<SettingItemWidget>(R.id.setting_name).setValue("持续葡萄糖监测手机应用软件")
        findViewById<SettingItemWidget>(R.id.setting_openVersion).setValue("V1")
        findViewById<SettingItemWidget>(R.id.setting_type).setValue("AiDEX-A")
        findViewById<SettingItemWidget>(R.id.setting_service).setOnClickListener {
            val bundle = Bundle().apply {
                putString("url", resources.getString(R.string.Terms_of_Service_url))
                putString("title", resources.getString(R.string.Terms_of_Service))
            }
            // Both legal links pass the same url and title keys and differ only in which string
            // resources fill them.
            goActivity(bundle, WebActivity::class.java)
        }
        findViewById<SettingItemWidget>(R.id.setting_checkVersion).setOnClickListener {
            // Each tap starts a new check through the shared AppUpdateManager instance, with true
            // as the second argument.
            AppUpdateManager.instance().checkUpdateApp(this, true)
        }
        findViewById<SettingItemWidget>(R.id.setting_protocal).setOnClickListener {
            val bundle = Bundle().apply {
                putString("url", resources.getString(R.string.Privacy_Policy_url))
                putString("title", resources.getString(R.string.Privacy_Policy))
            }
            goActivity(bundle, WebActivity::class.java)
        }


        // Query the latest released version and mark the check-version item if an update exists
        val client = OkHttpClient()
        // A fresh OkHttpClient and request are made on each onCreate, so recreating the screen,
        // for example on rotation, repeats the version query.
        client.newCall(Request.Builder().url(Url.UPDATE_URL).get().build())
            .enqueue(object : okhttp3.Callback {
                override fun onResponse(call: Call, response: Response) {
                    // OkHttp lets a response body be read only once, so the text is kept in result
                    // for both logging and parsing.
                    var result = response.body?.string()

                    LogUtils.debug("result update:$result")
                    try {
                        val jsonObject = JSONObject(result)
                        val data = jsonObject.optJSONObject("data")
                        val newVersion = data.optString("version")
                        val installVersion = DeviceHelper.installVersion()
                        // The installed version goes first and the server version second; the
                        // Boolean result picks which of the two displays below is applied.
                        val isNeedUpdate =
                            DeviceHelper.verSionCompare(installVersion, newVersion)
                        LogUtils.debug("isNeedUpdate :$isNeedUpdate")
                        // enqueue calls back on an OkHttp worker thread, and Android views may
                        // only be changed on the main thread, so every view update is posted to
                        // the main looper.
                        Handler(Looper.getMainLooper()).post {
                            if (isNeedUpdate) {
                                // In the update case the value is cleared and the item's second
                                // text view is restyled as a badge holding txt_new.
                                findViewById<SettingItemWidget>(R.id.setting_checkVersion).setValue(null)
                                findViewById<SettingItemWidget>(R.id.setting_checkVersion)
                                    .getSecondTextView().text = getString(R.string.txt_new)
                                findViewById<SettingItemWidget>(R.id.setting_checkVersion)
                                    .getSecondTextView().setTextColor(Color.WHITE)
                                findViewById<SettingItemWidget>(R.id.setting_checkVersion)
                                    .getSecondTextView().textSize = 13f
                                findViewById<SettingItemWidget>(R.id.setting_checkVersion)
                                    .getSecondTextView()
                                    .setBackgroundResource(R.drawable.shape_version_new)
                                // setPadding takes pixels, so this 18 by 2 padding does not scale
                                // with screen density.
                                findViewById<SettingItemWidget>(R.id.setting_checkVersion)
                                    .getSecondTextView().setPadding(18, 2, 18, 2)
                            } else {
                                // With no update the item shows the verson_last text instead.
                                findViewById<SettingItemWidget>(R.id.setting_checkVersion)
                                    .setValue(getString(R.string.verson_last))
                            }
                        }


                    } catch (e: Exception) {
                    }


                }

                override fun onFailure(call: Call, e: IOException) {
                }

            })


    }

}
