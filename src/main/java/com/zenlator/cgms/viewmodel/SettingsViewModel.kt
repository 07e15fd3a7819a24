/*
 * Backs the settings and profile screens with one LiveData field per server call: dictionaries,
 * the current user, profile and avatar updates, account deletion, health records and an assessment
 * report. Each method pairs one imported service function with its field and passes the result to
 * the inherited doRequest, so screens observe the field rather than a return value. The fields are
 * vars, so assigning a new instance after observers attach leaves those observers on the old one.
 */
package com.zenlator.cgms.viewmodel

import androidx.lifecycle.MutableLiveData

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.http.EnumBean
import com.zenlator.cgms.entity.objectbox.user.UserEntity
import com.zenlator.cgms.entity.objectbox.user.UserHealthEntity
import com.zenlator.cgms.http.service.dictionary.getDiabetesTypeDic
import com.zenlator.cgms.http.service.dictionary.getGenderDic
import com.zenlator.cgms.http.service.dictionary.onDeleteUser
import com.zenlator.cgms.http.service.user.getUserHealth
import com.zenlator.cgms.http.service.user.getAccessReport
import com.zenlator.cgms.http.service.user.me
import com.zenlator.cgms.http.service.user.updateAvator
import com.zenlator.cgms.http.service.user.updateUserInfo
import com.zenlator.cgms.http.service.user.updateUserInfoPut
import com.zenlator.cgms.viewmodel.base.BaseViewModel

import java.io.File

/**
 * 用户服务的 vm
 * @property genderData MutableLiveData<BaseList<EnumBean>>
 * @property diabetesTypeData MutableLiveData<BaseList<EnumBean>>
 * @property meData MutableLiveData<UserEntity>
 * @property updateUser MutableLiveData<UserHealthEntity>
 * @property updateAvator MutableLiveData<UserHealthEntity>
 * @property deleteUser MutableLiveData<Any>
 * @property healthData MutableLiveData<BaseList<UserHealthEntity>>
 * @property assessReport MutableLiveData<String>
 */
class SettingsViewModel : BaseViewModel() {

    var genderData = MutableLiveData<BaseList<EnumBean>>()

    var diabetesTypeData = MutableLiveData<BaseList<EnumBean>>()

    var meData = MutableLiveData<UserEntity>()

    var updateUser = MutableLiveData<UserHealthEntity>()

    var updateAvator = MutableLiveData<UserHealthEntity>()

    var deleteUser = MutableLiveData<Any>()

    var healthData = MutableLiveData<BaseList<UserHealthEntity>>()

    var assessReport = MutableLiveData<String>()


    //删除用户
    fun deleteUser(json: String) {
        // The bare argument deleteUser names the property, not this method, because in Kotlin a
        // function name without :: is not a value.
        doRequest(onDeleteUser(json, deleteUser))
    }

    fun getGenderDic() {
        doRequest(getGenderDic(genderData))
    }

    fun getDiabetesTypeDic() {
        doRequest(getDiabetesTypeDic(diabetesTypeData))
    }

    fun me() {
        doRequest(me(meData))
    }

    fun updateUserInfo(recordID: String?, json: String) {
        // Only null or empty picks the first call: a recordID of "" goes to updateUserInfo, while
        // "17" goes to updateUserInfoPut. Both calls get updateUser, so the field alone does not
        // show which one ran.
        if (recordID.isNullOrEmpty()) {
            doRequest(updateUserInfo(json, updateUser))
        } else {
            doRequest(updateUserInfoPut(json, updateUser))
        }
    }

    fun assessReport(params: MutableMap<String, String>) {
        // The fragment's mutableMapOf (a LinkedHashMap) keeps the insertion order of the parameters.
        doRequest(getAccessReport(params, assessReport))
    }

    fun updateAvator(file: File) {
        // The two-argument call binds to the imported function, not to this member, because this
        // member takes only a File.
        doRequest(updateAvator(file, updateAvator))
    }

    fun getUserHealth() {
        doRequest(getUserHealth(healthData))
    }
}
