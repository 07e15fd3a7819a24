package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BasePageList
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Parser for remote fetches, typed to a paged list of exercise entities.
 */
class ExerciseGetRemoteDataParser : ResponseParser<BasePageList<ExerciseEntity>>()
