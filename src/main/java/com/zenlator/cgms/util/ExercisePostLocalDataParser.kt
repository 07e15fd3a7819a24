package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Parser for posting local exercise data; expects an unpaged BaseList response.
 */
class ExercisePostLocalDataParser : ResponseParser<BaseList<ExerciseEntity>>()
