package com.zenlator.cgms.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zenlator.cgms.entity.objectbox.user.UserEntity

/**
 * A share between two accounts, from /followers (users I authorised: authorizedUser,
 * authorizedUserAlias) and /follows (users I follow: user, userAlias). Its id is the
 * authorizationId of the shared user's records. ShareUserEntity(1) is the list's own extra row
 * (home, or "add"), told apart by itemType.
 */
class ShareUserEntity(override val itemType: Int = 0) : MultiItemEntity {
    var id: String? = null
    var userAlias: String? = null
    var user: UserEntity? = null
    var authorizedUserAlias: String? = null
    var authorizedUser: UserEntity? = null
    var hide: Boolean = false
    /** Set locally on the row that stands for the user's own data. */
    var home: Boolean = false
}
