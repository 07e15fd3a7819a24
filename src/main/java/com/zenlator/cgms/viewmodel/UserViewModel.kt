/*
 * Backs the account flows: login and registration with verification codes, password and phone
 * changes, token refresh, the current user, dictionaries, user Bg settings, health records and
 * preferences. Each method pairs one imported service function with a LiveData field and passes
 * the result to the inherited doRequest, so screens observe fields instead of return values.
 * Several fields are shared: resetVerificationData by both change-code requests, resetPwdData by
 * changePassword and changePhone, and preferenData by the get, put and post preference calls.
 */
package com.zenlator.cgms.viewmodel

import androidx.lifecycle.MutableLiveData

import com.zenlator.cgms.entity.UserProferEntity
import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.http.EnumBean
import com.zenlator.cgms.entity.objectbox.user.UserEntity
import com.zenlator.cgms.entity.objectbox.user.UserHealthEntity
import com.zenlator.cgms.http.service.dictionary.getDiabetesTypeDic
import com.zenlator.cgms.http.service.dictionary.getGenderDic
import com.zenlator.cgms.http.service.user.getUserHealth
import com.zenlator.cgms.http.service.user.changePassword
import com.zenlator.cgms.http.service.user.changePasswordVerificationCode
import com.zenlator.cgms.http.service.user.changePhone
import com.zenlator.cgms.http.service.user.changePhoneVerificationCode
import com.zenlator.cgms.http.service.user.getUserBgSetting
import com.zenlator.cgms.http.service.user.getUserPrefence
import com.zenlator.cgms.http.service.user.login
import com.zenlator.cgms.http.service.user.loginVerificationCode
import com.zenlator.cgms.http.service.user.me
import com.zenlator.cgms.http.service.user.postUserBgSetting
import com.zenlator.cgms.http.service.user.postUserPrefence
import com.zenlator.cgms.http.service.user.putUserBgSetting
import com.zenlator.cgms.http.service.user.putUserPrefence
import com.zenlator.cgms.http.service.user.refreshUserToken
import com.zenlator.cgms.http.service.user.register
import com.zenlator.cgms.http.service.user.registerVerificationCode
import com.zenlator.cgms.http.service.user.setPassword
import com.zenlator.cgms.viewmodel.base.BaseViewModel

/**
 * 用户服务的 vm
 * @property loginData MutableLiveData<UserEntity>
 * @property registerData MutableLiveData<UserEntity>
 * @property preferenData MutableLiveData<BaseList<UserProferEntity>>
 * @property verificationData MutableLiveData<String>
 * @property loginCodeData MutableLiveData<String>
 * @property resetVerificationData MutableLiveData<String>
 * @property resetPwdData MutableLiveData<Any>
 * @property setPwdData MutableLiveData<Any>
 * @property meData MutableLiveData<UserEntity>
 * @property genderData MutableLiveData<BaseList<EnumBean>>
 * @property diabetesTypeData MutableLiveData<BaseList<EnumBean>>
 * @property updateUserBg MutableLiveData<UserHealthEntity>
 * @property mUserBg MutableLiveData<BaseList<UserHealthEntity>>
 * @property healthData MutableLiveData<BaseList<UserHealthEntity>>
 */

class UserViewModel : BaseViewModel() {

    var loginData = MutableLiveData<UserEntity>()

    var registerData = MutableLiveData<UserEntity>()

    var preferenData = MutableLiveData<BaseList<UserProferEntity>>()

    var verificationData = MutableLiveData<String>()
    var loginCodeData = MutableLiveData<String>()

    /**
     * Both the password-change and the phone-change code requests use this field. An observer that
     * serves both flows needs its own record of which request was sent.
     */
    var resetVerificationData = MutableLiveData<String>()

    /**
     * changePhone also uses this field, so a value here may answer either a password change or a
     * phone change.
     */
    var resetPwdData = MutableLiveData<Any>()
    var setPwdData = MutableLiveData<Any>()

    /**
     * Only onRefreshToken uses this field.
     */
    var refreshToken = MutableLiveData<Any>()

    var meData = MutableLiveData<UserEntity>()

    var genderData = MutableLiveData<BaseList<EnumBean>>()

    var diabetesTypeData = MutableLiveData<BaseList<EnumBean>>()

    var updateUserBg = MutableLiveData<UserHealthEntity>()

    /**
     * getUserBgSetting receives this list field, while updateUserBg goes to the post and put
     * calls.
     */
    var mUserBg = MutableLiveData<BaseList<UserHealthEntity>>()

    var healthData = MutableLiveData<BaseList<UserHealthEntity>>()

    fun getUserHealth() {
        doRequest(getUserHealth(healthData))
    }


    fun updateUserBgSetting(recordID: String?, json: String) {
        // A null or empty recordID picks postUserBgSetting and any other value picks
        // putUserBgSetting: null goes to post, "5" goes to put. recordID itself is not passed on,
        // so only json reaches the server call.
        if (recordID.isNullOrEmpty()) {
            doRequest(postUserBgSetting(json, updateUserBg))
        } else {
            doRequest(putUserBgSetting(json, updateUserBg))
        }
    }

    fun getUserBgSetting() {
        doRequest(getUserBgSetting(mUserBg))
    }

    fun onRefreshToken() {
        doRequest(refreshUserToken(refreshToken))
    }

    fun registerVerificationCode(json: String) {
        doRequest(registerVerificationCode(json, verificationData))
    }

    fun loginVerificationCode(json: String) {
        doRequest(loginVerificationCode(json, loginCodeData))
    }

    fun changePasswordVerificationCode(json: String) {
        doRequest(changePasswordVerificationCode(json, resetVerificationData))
    }

    fun changePhoneVerificationCode(json: String) {
        doRequest(changePhoneVerificationCode(json, resetVerificationData))
    }

    //登录
    fun login(json: String) {
        doRequest(login(json, loginData))
    }

    //注册
    fun register(json: String) {
        doRequest(register(json, registerData))
    }

    fun me() {
        // me(meData) binds to the imported one-parameter function. A member me that takes a
        // MutableLiveData would capture this call instead.
        doRequest(me(meData))
    }

    fun changePassword(json: String) {
        doRequest(changePassword(json, resetPwdData))
    }

    fun changePhone(json: String) {
        doRequest(changePhone(json, resetPwdData))
    }
    fun setPassword(json: String) {
        doRequest(setPassword(json, setPwdData))
    }
    fun getGenderDic() {
        doRequest(getGenderDic(genderData))
    }

    fun getDiabetesTypeDic() {
        doRequest(getDiabetesTypeDic(diabetesTypeData))
    }

    fun getUserPrefence() {
        // Reads into the same preferenData field that putUserPrefence and postUserPrefence use, so
        // observers of this one field see values from all three calls.
        doRequest(getUserPrefence("", preferenData))
    }

    fun putUserPrefence(json: String) {
        doRequest(putUserPrefence(json, preferenData))
    }

    fun postUserPrefence(json: String) {
        doRequest(postUserPrefence(json, preferenData))
    }


}
