/*
 * Implements the blecomm parser's CgmDeviceEntity interface. Each _set override stores its
 * argument in the matching public field, so a parser can fill the device fields one by one. Fields
 * keep their empty-string or zero defaults until the matching setter is called.
 */
package com.zenlator.cgms.entity

class CgmDeviceEntity: com.zenlator.blecomm.parser.CgmDeviceEntity {
    var sn: String = ""
    var endian: Int = 0
    var deviceType: Int = 0
    var model: Int = 0
    var edition: String = ""
    var capacity: Int = 0
    override fun _setSn(sn: String) {
        this.sn = sn
    }

    override fun _setEndian(endian: Int) {
        this.endian = endian
    }

    override fun _setDeviceType(deviceType: Int) {
        this.deviceType = deviceType
    }

    override fun _setModel(model: Int) {
        this.model = model
    }

    override fun _setEdition(edition: String) {
        this.edition = edition
    }

    override fun _setCapacity(capacity: Int) {
        this.capacity = capacity
    }

    /**
     * Lists all six fields, which is useful for logging a parsed device.
     */
    override fun toString(): String {
        return "CgmDeviceEntity(sn='$sn', endian=$endian, deviceType=$deviceType, model=$model, edition='$edition', capacity=$capacity)"
    }
}
