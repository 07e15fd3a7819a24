package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Parser for posting local insulin data; expects an unpaged BaseList response.
 */
class InsulinPostLocalDataParser : ResponseParser<BaseList<InsulinEntity>>()
