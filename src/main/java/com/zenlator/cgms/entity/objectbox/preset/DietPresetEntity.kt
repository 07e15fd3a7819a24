/*
 * Diet preset whose list item type is fixed when built; name and value start blank and zero.
 */
package com.zenlator.cgms.entity.objectbox.preset

class DietPresetEntity(override val itemType: Int) : PresetEntity {

    override var name: String = ""

    override var value: Double = 0.0

}
