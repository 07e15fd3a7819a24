/*
 * Holds shared EnumBean lists and Int-keyed name maps for gender, diabetes type, complications and
 * exercise, all null until assigned.
 */
package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.EnumBean

object Dictionary {
    var genderList:List<EnumBean>?=null
    var genderDict:Map<Int,String>?=null
    var diabetesTypeList:List<EnumBean>?=null
    var diabetesTypeDict:Map<Int,String>?=null
    var complicationsTypeList:List<EnumBean>?=null
    var complicationsTypeDict:Map<Int,String>?=null
    var exerciseList:List<EnumBean>?=null
    var exerciseDict:Map<Int,String>?=null
}
