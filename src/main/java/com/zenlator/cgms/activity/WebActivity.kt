/*
 * Shows a web page in BaseWebView, taking the action bar title and the page address from the
 * launching intent's "title" and "url" extras.
 */
package com.zenlator.cgms.activity

import android.os.Bundle
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.http.server
import com.zenlator.cgms.viewmodel.base.BaseViewModel
import com.zenlator.cgms.widget.BaseWebView

class WebActivity : BaseActivity<BaseViewModel>(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<ActionBarWidget>(R.id.action_bar).setTitle(intent.getStringExtra("title"))
        // The url extra is passed through server before loading; if the extra is missing, that
        // call is skipped and null is passed instead.
        findViewById<BaseWebView>(R.id.web_base).loadUrl(intent.getStringExtra("url")?.let { server(it) })
        findViewById<ActionBarWidget>(R.id.action_bar).setOnClickListener {
            finish()
        }
    }
}
