package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.event.DietEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Parses a plain, non-paged list of diet entities; all behaviour comes from ResponseParser.
 */
class DietUploadLocalDataResponseParser : ResponseParser<BaseList<DietEntity>>()
