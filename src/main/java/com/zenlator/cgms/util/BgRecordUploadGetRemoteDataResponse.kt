package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BasePageList
import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity
import com.zenlator.cgms.http.ResponseParser

/**
 * Binds ResponseParser to a paged list of BloodGlucoseEntity records.
 */
class BgRecordUploadGetRemoteDataResponse: ResponseParser<BasePageList<BloodGlucoseEntity>>()
