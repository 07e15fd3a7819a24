package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BasePageList
import com.zenlator.cgms.entity.objectbox.event.DietEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Parses a paged list of diet entities; all behaviour comes from ResponseParser.
 */
class DietUploadRemoteDataResponseParser : ResponseParser<BasePageList<DietEntity>>()
