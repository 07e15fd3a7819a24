package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * BaseList parser for CgmHistoryEntity; same type shape as the put parser.
 */
class CgmHistoryUploadPostLocalDataResponse : ResponseParser<BaseList<CgmHistoryEntity>>()
