package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BasePageList
import com.zenlator.cgms.entity.objectbox.CalerateEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Binds ResponseParser to a paged list of CalerateEntity records.
 */
class CalerateUploadGetRemoteDataResponse : ResponseParser<BasePageList<CalerateEntity>>()
