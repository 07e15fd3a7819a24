package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.CalerateEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Binds ResponseParser to a non-paged BaseList of CalerateEntity records.
 */
class CalerateUploadPostLocalDataResponse : ResponseParser<BaseList<CalerateEntity>>()
