package com.zenlator.cgms.viewmodel.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.rxlife.coroutine.rxLifeScope
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the service blocks of its subclasses on the main thread, for as long as the ViewModel lives.
 * Screens observe errData (a failed request), showLoadData (one started) and dismissLoadData (one
 * ended, either way).
 */
open class BaseViewModel : ViewModel() {

    val errData = MutableLiveData<Throwable>()

    val showLoadData = MutableLiveData<Boolean>()

    val dismissLoadData = MutableLiveData<Boolean>()

    fun doRequest(block: suspend CoroutineScope.() -> Unit) {
        rxLifeScope.launch(block, { errData.value = it }, { showLoadData.value = true }, { dismissLoadData.value = true })
    }
}
