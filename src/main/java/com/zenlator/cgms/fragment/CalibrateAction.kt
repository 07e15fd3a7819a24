/*
 * Calibration callback that works out a factor and offset from the model's original glucose and
 * the ruler value, then passes them to BgFragment.onCalibrate.
 */
package com.zenlator.cgms.fragment

import com.zenlator.cgms.R
import com.zenlator.cgms.manager.CalibrateManager
import com.zenlator.cgms.manager.model.CgmModel
import com.zenlator.cgms.util.fromGlucoseValue
import com.zenlator.cgms.widget.RulerWidget

class CalibrateAction(
    private val fragment: BgFragment,
    private val cgmModel: CgmModel
) : () -> Unit {
    override fun invoke() {
        val calibrateData = CalibrateManager.calCalibrate(
            cgmModel.glucoseOrgin!!, fromGlucoseValue(
                fragment.root.findViewById<RulerWidget>(
                    R.id.rw_number
                ).currentValue
            )
        )
        // A result of any size other than 2 is dropped without feedback.
        if (calibrateData.size == 2){
            fragment.onCalibrate(factor = calibrateData[0], offset = calibrateData[1],
                fromGlucoseValue(
                fragment.root.findViewById<RulerWidget>(
                    R.id.rw_number
                ).currentValue
            ))
        }
    }
}
