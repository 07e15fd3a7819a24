/*
 * Creates each fragment's view model from the generic type argument and reacts to the model's
 * error and loading signals. onCreate first reads the loading text and then calls initVM. initVM
 * gets the model scoped to this fragment and registers observers. Errors are shown as a toast, and
 * two codes also end the session and restart at login. A dismiss signal closes the wait dialog.
 */
package com.zenlator.cgms.fragment.base

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.LoginActivity
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.getCode
import com.zenlator.cgms.util.getMsg
import com.zenlator.cgms.util.toast
import com.zenlator.cgms.viewmodel.base.BaseViewModel

import java.lang.reflect.ParameterizedType

open class BaseFragment<VM : BaseViewModel> : Fragment() {
    lateinit var vm: VM
    var loadingMsg: String? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingMsg = resources.getString(R.string.loading)
        initVM()
    }

    open fun initVM() {
        // The subclass must extend BaseFragment with a concrete type argument directly. A generic
        // or deeper subclass makes one of these casts fail at runtime.
        val type: ParameterizedType =
            this.javaClass.genericSuperclass as ParameterizedType
        val aClass: Class<VM> = type.actualTypeArguments[0] as Class<VM>
        vm = ViewModelProviders.of(this).get(aClass)
        vm.errData.observe(this) {
            activity?.let { act ->
                  it.getMsg().toast(act)
            }
            // These error codes end the session and send the user back to login
            if (it.getCode() == 120003 || it.getCode() == 120002) {
                UserManager.instance().onUserExit()
                val intent = Intent(context, LoginActivity::class.java)
                // The new-task and clear-task flags drop the existing back stack, so Back cannot
                // return into the ended session.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                context?.startActivity(intent)
                activity?.finish()
            }
        }
        vm.showLoadData.observe(this) {
        }
        vm.dismissLoadData.observe(this) {
            WaitDialog.dismiss()
        }
    }
}
