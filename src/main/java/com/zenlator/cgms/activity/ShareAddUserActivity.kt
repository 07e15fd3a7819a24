/*
 * Searches for another user by the text typed in a field and grants them sharing access through
 * ShareViewModel. The keyboard's search action sends an encoded username query to onFindUser. Each
 * foundUser result is shown as a one-row list, and tapping the row opens an alias dialog whose
 * answer becomes a JSON request for onAuthorizeTo. Any value then posted to authorData closes the
 * screen.
 */
package com.zenlator.cgms.activity

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.adapter.recyclerview.UserSearchAdapter
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.entity.objectbox.user.UserEntity
import com.zenlator.cgms.util.NumUtils
import com.zenlator.cgms.viewmodel.ShareViewModel

class ShareAddUserActivity : BaseActivity<ShareViewModel>(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_add_user)
        findViewById<ActionBarWidget>(R.id.action_bar)?.leftIcon?.setOnClickListener {  this.finish() }
        findViewById<EditText>(R.id.et_content).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearch()
                true // consume event
            } else {
                false
            }
        }
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object:TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This also fires on the programmatic clears in onSearch and in the clear icon's
                // listener, so the icon hides whenever the field becomes empty.
                findViewById<ImageView>(R.id.iv_clear).visibility = if(s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<ImageView>(R.id.iv_clear)
            .setOnClickListener {
                findViewById<EditText>(R.id.et_content).setText(null)
            }

        findViewById<RecyclerView>(R.id.list_search).layoutManager = LinearLayoutManager(this)
        vm.foundUser.observe(this){
            // A null result is skipped, leaving any earlier list on screen.
            if(it==null)
                return@observe
            val list = arrayListOf<UserEntity>()
            list.add(it)
            // Each result builds a fresh adapter that holds only that one user and replaces the
            // previous adapter.
            val adapter = UserSearchAdapter(list) {
                CgmConfirmDialog.showShareAlias(this@ShareAddUserActivity){alias->
                    val param = mutableMapOf<String,String>()
                    // The string passed to the row callback is sent as emailAddress when it passes
                    // the email check; anything else, even an empty value, is sent as phoneNumber,
                    // e.g. {"phoneNumber":"12345"}.
                    if(!it.isNullOrEmpty() && NumUtils.checkEmail(it))
                        param["emailAddress"] = it ?: ""
                    else
                        param["phoneNumber"] = it ?: ""

                    // A blank alias is left out, so the request then carries only the one contact
                    // key.
                    if(!alias.isBlank())
                        param["authorizedUserAlias"] = alias

                    val reqJson = Gson().toJson(param)
                    vm.onAuthorizeTo(reqJson)
                }
            }
            findViewById<RecyclerView>(R.id.list_search).adapter = adapter
        }

        // Any emission ends the activity, whatever its value.
        vm.authorData.observe(this){
            finish()
        }

    }

    fun onSearch(){
        val username = findViewById<EditText>(R.id.et_content).text.toString()
        if(username.isEmpty())
            return
        // The value is encoded: "abc" becomes "?username=abc" and "+86" "?username=%2B86".
        val query = "?username=${Uri.encode(username)}"
        // Clearing the field before the lookup also hides the clear icon through the text watcher.
        findViewById<EditText>(R.id.et_content).setText(null)
        vm.onFindUser(query)
    }
}
