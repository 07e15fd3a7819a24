/*
 * Guidance page that lets the user choose the glucose unit with a two-button radio group and
 * writes each choice straight to UnitManager. The listener is attached before the group is checked
 * to match UnitManager.glucoseUnit. That initial check can fire the listener, which only writes
 * back the unit UnitManager already holds.
 */
package com.zenlator.cgms.fragment.guidance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.zenlator.cgms.R
import com.zenlator.cgms.manager.UnitManager

class UnitFragment : Fragment() {
    private lateinit var root: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.guidance_unit, container, false)

        // Each button maps to one GlucoseUnit, and checked ids other than these two are ignored.
        root.findViewById<RadioGroup>(R.id.rg_units).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_mg -> {
                    UnitManager.setGlucoseUnit(UnitManager.GlucoseUnit.MG_PER_DL)
                }
                R.id.rb_mmol -> {
                    UnitManager.setGlucoseUnit(UnitManager.GlucoseUnit.MMOL_PER_L)
                }
            }
        }
        root.findViewById<RadioGroup>(R.id.rg_units)
            .check(when (UnitManager.glucoseUnit) {
                UnitManager.GlucoseUnit.MG_PER_DL -> {
                    R.id.rb_mg
                }
                UnitManager.GlucoseUnit.MMOL_PER_L -> {
                    R.id.rb_mmol
                }
            })
        return root
    }
}
