/*
 * Backs the sharing screens: finding a user, listing the users this user authorizes and follows,
 * and granting, cancelling, confirming and aliasing those links. Each method gives one service
 * call its LiveData field and passes the result to the inherited doRequest. onAuthorizeTo,
 * onAuthorizeCancel, onAuthorizeAlias and onFollowAlias all share authorData, while
 * onAuthorizeCheck has its own field, authorCheck.
 */
package com.zenlator.cgms.viewmodel

import androidx.lifecycle.MutableLiveData

import com.zenlator.cgms.entity.ShareUserEntity
import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.user.UserEntity
import com.zenlator.cgms.http.service.share.findUser
import com.zenlator.cgms.http.service.share.getAuthorList
import com.zenlator.cgms.http.service.share.getFollowList
import com.zenlator.cgms.http.service.share.onAuthorAlias
import com.zenlator.cgms.http.service.share.onAuthorCancelUser
import com.zenlator.cgms.http.service.share.onAuthorCheck
import com.zenlator.cgms.http.service.share.onAuthorToUser
import com.zenlator.cgms.http.service.share.onFollowAlias
import com.zenlator.cgms.viewmodel.base.BaseViewModel

/**
 * 分享服务的 vm
 * @property foundUser MutableLiveData<UserEntity>
 * @property userList MutableLiveData<BaseList<ShareUserEntity>>
 * @property followList MutableLiveData<BaseList<ShareUserEntity>>
 * @property authorData MutableLiveData<Any>
 * @property authorCheck MutableLiveData<ShareUserEntity>
 */

class ShareViewModel: BaseViewModel(){

    var foundUser = MutableLiveData<UserEntity>()

    /**
     * Four actions share this field, and it is typed Any, so a value here does not say which
     * action produced it. A screen that issues several of these actions must track which one it
     * sent last.
     */
    var authorData = MutableLiveData<Any>()

    var authorCheck = MutableLiveData<ShareUserEntity>()

    var userList = MutableLiveData<BaseList<ShareUserEntity>>()

    var followList = MutableLiveData<BaseList<ShareUserEntity>>()

    fun onFindUser(json:String) {
        // foundUser is typed UserEntity, unlike the ShareUserEntity lists used by getAuthorList
        // and getFollowUser.
        doRequest(findUser(json, foundUser))
    }

    /**
     * 获取自己授权用户列表
     */
    fun getAuthorList() {
        doRequest(getAuthorList(userList))
    }

    /**
     * 获取跟随用户列表
     */
    fun getFollowUser() {
        doRequest(getFollowList(followList))
    }

    /**
     * 授权
     */
    fun onAuthorizeTo(json:String) {
        doRequest(onAuthorToUser(json,authorData))
    }

    /**
     * 取消授权
     */
    fun onAuthorizeCancel(json:String) {
        doRequest(onAuthorCancelUser(json,authorData))
    }
    /**
     * 授权用户确认
     */
    fun onAuthorizeCheck(json:String) {
        doRequest(onAuthorCheck(json,authorCheck))
    }
    /**
     * 授权别名
     */
    fun onAuthorizeAlias(json:String) {
        doRequest(onAuthorAlias(json,authorData))
    }

    /**
     * 跟随别名
     */
    fun onFollowAlias(json:String) {
        doRequest(onFollowAlias(json,authorData))
    }



}
