/*
 * Binds the generic response parser to a list of user health entities, with no behaviour of its
 * own.
 */
package com.zenlator.cgms.http.service.user

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.user.UserHealthEntity
import com.zenlator.cgms.http.ResponseParser

class UserHealthResponseParser : ResponseParser<BaseList<UserHealthEntity>>()
