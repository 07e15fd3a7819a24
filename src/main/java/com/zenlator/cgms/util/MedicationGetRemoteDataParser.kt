package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BasePageList
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Parser for remote fetches, typed to a paged list of medication entities.
 */
class MedicationGetRemoteDataParser : ResponseParser<BasePageList<MedicationEntity>>()
