/*
 * Named numeric preset that a multi-item list adapter can show by its itemType.
 */
package com.zenlator.cgms.entity.objectbox.preset

import com.chad.library.adapter.base.entity.MultiItemEntity

interface PresetEntity : MultiItemEntity {

    var name: String

    var value: Double

}
