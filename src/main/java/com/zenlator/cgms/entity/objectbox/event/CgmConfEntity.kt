/*
 * Holds one set of sensor calibration parameters as mutable floats and gives them back in a fixed
 * order. A parser fills the object through the CgmConfigEntity setter overrides, and each override
 * copies its argument into one field. toByteArray then flattens the 41 calibration floats into an
 * array whose order differs from the order in which the fields are declared. idx, id and deviceSn
 * identify the record and are not part of the array. Every float starts at 0f, so any parameter
 * that is never set goes out as 0.
 */
package com.zenlator.cgms.entity.objectbox.event

import com.zenlator.blecomm.parser.CgmConfigEntity

class CgmConfEntity : CgmConfigEntity {
    /**
     * These nullable identifiers are not read by toByteArray or by any setter here, so they matter
     * only to code that stores or looks up this record.
     */
    var idx: Long? = null
    var id: String? = null
    var deviceSn: String? = null

    /**
     * The calibration floats below are plain vars that default to 0f and have no range checks, so
     * NaN or negative values are kept exactly as given.
     */
    var expirationTime = 0f
    var calFactor = 0f
    var calFactor1 = 0f
    var calFactor2 = 0f
    var calFactor3 = 0f
    var calFactor4 = 0f
    var calFactor5 = 0f
    var calFactorHours2 = 0f

    var calFactorHours3 = 0f
    var calFactorHours4 = 0f
    var offsetDefault = 0f
    var offset1 = 0f
    var offset2 = 0f
    var offset3 = 0f
    var offset4 = 0f
    var offset5 = 0f

    var offsetHours2 = 0f
    var offsetHours3 = 0f
    var offsetHours4 = 0f
    var initializationBias = 0f
    var isigRef = 0f
    var isigNonlinearC1 = 0f
    var isigNonlinearC0 = 0f
    var calFactorLowerScale = 0f

    var calFactorUpperScale = 0f
    var sensFactorLower = 0f
    var sensFactorUpper = 0f
    var realLower = 0f
    var realUpper = 0f
    var realNewSensor = 0f
    var realRef = 0f
    var realRefFactor = 0f

    var realRefChangeStartHour = 0f
    var realRefChangePerHour = 0f
    var realRefSensChanged = 0f
    var imagLower = 0f
    var imagUpper = 0f
    var imagRef = 0f
    var imagRefFactor = 0f
    var imagRefSensChanged = 0f
    /**
     * imagRefOffset is the last element of the array, and no setter override in this class writes
     * it, so it stays 0f unless assigned directly.
     */
    var imagRefOffset = 0f

    /**
     * Despite its name, this returns floats, not bytes, and the consumer depends on their
     * positions. offsetDefault is third, right after calFactor and ahead of calFactor1.
     * calFactor1..5 and calFactorHours2..4 come before offset1..5 and offsetHours2..4. Inserting
     * or moving a value shifts every later index: for example, initializationBias is at index 19
     * of the 41.
     */
    fun toByteArray(): FloatArray {
        return floatArrayOf(
                expirationTime,
                calFactor,
                offsetDefault,
                calFactor1,
                calFactor2,
                calFactor3,
                calFactor4,
                calFactor5,
                calFactorHours2,
                calFactorHours3,
                calFactorHours4,
                offset1,
                offset2,
                offset3,
                offset4,
                offset5,
                offsetHours2,
                offsetHours3,
                offsetHours4,
                initializationBias,
                isigRef,
                isigNonlinearC1,
                isigNonlinearC0,
                calFactorLowerScale,
                calFactorUpperScale,
                sensFactorLower,
                sensFactorUpper,
                realLower,
                realUpper,
                realNewSensor,
                realRef,
                realRefFactor,
                realRefChangeStartHour,
                realRefChangePerHour,
                realRefSensChanged,
                imagLower,
                imagUpper,
                imagRef,
                imagRefFactor,
                imagRefSensChanged,
                imagRefOffset
        )
    }

    /**
     * Each override stores its argument unchanged in one field, with no validation. If a setter is
     * called twice, only the last value is kept, and the order of calls among different setters
     * does not matter.
     */
    override fun setIb(ib: Float) {
        initializationBias = ib
    }

    override fun setIrd(ird: Float) {
        isigRef = ird
    }

    override fun setInl1(inl1: Float) {
        isigNonlinearC1 = inl1
    }

    override fun setInl0(inl0: Float) {
        isigNonlinearC0 = inl0
    }

    override fun setCfls(cfls: Float) {
        calFactorLowerScale = cfls
    }

    override fun setCfus(cfus: Float) {
        calFactorUpperScale = cfus
    }

    override fun setSfl(sfl: Float) {
        sensFactorLower = sfl
    }

    override fun setSfu(sfu: Float) {
        sensFactorUpper = sfu
    }

    override fun setRl(rl: Float) {
        realLower = rl
    }

    override fun setRu(ru: Float) {
        realUpper = ru
    }

    override fun setRns(rns: Float) {
        realNewSensor = rns
    }

    override fun setRr(rr: Float) {
        realRef = rr
    }

    override fun setRrf(rrf: Float) {
        realRefFactor = rrf
    }

    override fun setRrcsh(rrcsh: Float) {
        realRefChangeStartHour = rrcsh
    }

    override fun setRrcph(rrcph: Float) {
        realRefChangePerHour = rrcph
    }

    override fun setRrsc(rrsc: Float) {
        realRefSensChanged = rrsc
    }

    override fun setIl(il: Float) {
        imagLower = il
    }

    override fun setIu(iu: Float) {
        imagUpper = iu
    }

    override fun setIr(ir: Float) {
        imagRef = ir
    }

    override fun setIrf(irf: Float) {
        imagRefFactor = irf
    }

    override fun setIrsc(irsc: Float) {
        imagRefSensChanged = irsc
    }

    override fun setEt(et: Float) {
        expirationTime = et
    }

    override fun setCf(cf: Float) {
        calFactor = cf
    }

    override fun setCf1(cf1: Float) {
        calFactor1 = cf1
    }

    override fun setCf2(cf2: Float) {
        calFactor2 = cf2
    }

    override fun setCf3(cf3: Float) {

        calFactor3 = cf3
    }

    override fun setCf4(cf4: Float) {
        calFactor4 = cf4
    }

    override fun setCf5(cf5: Float) {
        calFactor5 = cf5
    }

    override fun setCfh2(cfh2: Float) {
        calFactorHours2 = cfh2
    }

    override fun setCfh3(cfh3: Float) {
        calFactorHours3 = cfh3
    }

    override fun setCfh4(cfh4: Float) {
        calFactorHours4 = cfh4
    }

    override fun setOfs(ofs: Float) {
        offsetDefault = ofs
    }

    override fun setOfs1(ofs1: Float) {
        offset1 = ofs1
    }

    override fun setOfs2(ofs2: Float) {
        offset2 = ofs2
    }

    override fun setOfs3(ofs3: Float) {

        offset3 = ofs3
    }

    override fun setOfs4(ofs4: Float) {
        offset4 = ofs4
    }

    override fun setOfs5(ofs5: Float) {
        offset5 = ofs5
    }

    override fun setOfsh2(ofsh2: Float) {
        offsetHours2 = ofsh2
    }

    override fun setOfsh3(ofsh3: Float) {
        offsetHours3 = ofsh3
    }

    override fun setOfsh4(ofsh4: Float) {
        offsetHours4 = ofsh4
    }
}
