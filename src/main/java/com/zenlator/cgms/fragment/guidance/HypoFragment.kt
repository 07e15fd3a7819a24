/*
 * Guidance page for choosing the low glucose threshold on a ruler widget, built on BaseFragment
 * with a UserViewModel type. When the page pauses, it writes the chosen value to the shared
 * Constant.hypo_value and copies it into the default transmitter model's entity, then asks
 * TransmitterManager to update that model.
 */
package com.zenlator.cgms.fragment.guidance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenlator.cgms.R
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.fragment.base.BaseFragment
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.viewmodel.UserViewModel
import com.zenlator.cgms.widget.RulerWidget

class HypoFragment: BaseFragment<UserViewModel>() {
    private lateinit var root: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.guidance_hypo, container, false)
        // The ruler is set up with the HYPO type and 3.9f, and onPause later reads its
        // currentValue from the same view id.
        root.findViewById<RulerWidget>(R.id.rw_number).setType(RulerWidget.RulerType.HYPO, 3.9f)
        return root
    }

    override fun onPause() {
        super.onPause()
        // Threshold is stored in mmol/L; mg/dL values are converted
        Constant.hypo_value = if (UnitManager.glucoseUnit == UnitManager.GlucoseUnit.MG_PER_DL) {
            // For example, a reading of 70 in mg/dL is stored as 70 / 18 ≈ 3.89.
            root.findViewById<RulerWidget>(R.id.rw_number).currentValue / 18
        } else {
            root.findViewById<RulerWidget>(R.id.rw_number).currentValue
        }
        val model = TransmitterManager.instance()?.defaultModel
        // A null entity skips this assignment, but updateModel still runs, and the shared constant
        // is set regardless.
        model?.entity?.hypoThreshold = Constant.hypo_value
        // Without a default model only Constant.hypo_value holds the new threshold.
        if (model != null) {
            TransmitterManager.instance()?.updateModel(model)
        }
        LogUtils.debug("value hypo:" + Constant.hypo_value)
    }
}
