package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Binds ResponseParser to a non-paged BaseList of BloodGlucoseEntity records.
 */
class BgRecordUploadPostLocalDataResponse: ResponseParser<BaseList<BloodGlucoseEntity>>()
