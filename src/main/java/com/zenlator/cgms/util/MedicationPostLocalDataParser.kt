package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Parser for posting local medication data; expects an unpaged BaseList response.
 */
class MedicationPostLocalDataParser : ResponseParser<BaseList<MedicationEntity>>()
