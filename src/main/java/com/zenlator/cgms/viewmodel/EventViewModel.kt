/*
 * Exposes dictionary data for the event screens as LiveData. getExerciseIntensityDic gives
 * exerciseIntensityData to its service call and passes the result to the inherited doRequest.
 */
package com.zenlator.cgms.viewmodel

import androidx.lifecycle.MutableLiveData

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.http.EnumBean
import com.zenlator.cgms.entity.objectbox.event.EventEntity
import com.zenlator.cgms.http.service.dictionary.getExerciseIntensityDic
import com.zenlator.cgms.viewmodel.base.BaseViewModel

/**
 * 数据字典
 * @property exerciseIntensityData MutableLiveData<BaseList<EnumBean>>
 * @property eventData MutableLiveData<BaseList<EventEntity>>
 */

class EventViewModel: BaseViewModel(){

    var exerciseIntensityData = MutableLiveData<BaseList<EnumBean>>()

    var eventData = MutableLiveData<BaseList<EventEntity>>()

    fun getExerciseIntensityDic() {
        // The one-argument call binds to the imported service function, not to this no-parameter
        // member, so it does not recurse.
        doRequest(getExerciseIntensityDic(exerciseIntensityData))
    }


}
