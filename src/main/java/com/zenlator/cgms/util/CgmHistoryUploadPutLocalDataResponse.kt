package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Same BaseList shape as the post parser, kept as a separate class.
 */
class CgmHistoryUploadPutLocalDataResponse : ResponseParser<BaseList<CgmHistoryEntity>>()
