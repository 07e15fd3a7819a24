package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BasePageList
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Paged CgmHistoryEntity parser, unlike the BaseList post and put variants.
 */
class CgmHistoryUploadGetRemoteDataResponse : ResponseParser<BasePageList<CgmHistoryEntity>>()
