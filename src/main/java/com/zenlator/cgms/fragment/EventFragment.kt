/*
 * Hosts four event-entry screens under a tab strip, showing one child fragment at a time in the
 * content container. onCreateView initializes the presets, shows the insulin screen first, asks
 * the view model for the exercise intensity dictionary, then builds the tab navigator. Each tab
 * click goes through replaceFragment, which creates its child fragment on first use and keeps it
 * in a field, so returning to a tab reuses that instance.
 */
package com.zenlator.cgms.fragment

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.HistoryNavAdapter
import com.zenlator.cgms.fragment.base.BaseFragment
import com.zenlator.cgms.fragment.event.DietEventFragment
import com.zenlator.cgms.fragment.event.ExerciseEventFragment
import com.zenlator.cgms.fragment.event.InsulinEventFragment
import com.zenlator.cgms.fragment.event.MedicationEventFragment
import com.zenlator.cgms.util.EventPresetUtils
import com.zenlator.cgms.viewmodel.EventViewModel
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class EventFragment : BaseFragment<EventViewModel>() {
    private lateinit var root: View
    lateinit var mHomeNavAdapter: HistoryNavAdapter

    companion object {

        /**
         * These values are both the keys matched in replaceFragment and the tags given to the
         * child fragment manager.
         */
        const val INSULIN = "insulin"
        const val DIET = "diet"
        const val MEDICATION = "medication"
        const val EXERCISE = "exercise"

    }

    /**
     * The insulin screen is built up front because onCreateView shows it first; the other three
     * stay null until their tab is picked.
     */
    private var insulinFragment: InsulinEventFragment? = InsulinEventFragment()
    private var dietFragment: DietEventFragment? = null
    private var medicationFragment: MedicationEventFragment? = null
    private var exerciseFragment: ExerciseEventFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        EventPresetUtils.init(context!!)
        root = inflater.inflate(R.layout.fragment_event, container, false)

        // The insulin screen is shown before the tabs are built, so the first content matches tab
        // index 0.
        replaceFragment(INSULIN)
        vm.getExerciseIntensityDic()
        initTabNav()
        return root
    }

    private fun initTabNav() {
        val navList = mutableListOf(
            getString(R.string.event_insulin),
            getString(R.string.event_carbs),
            getString(R.string.event_medicine),
            getString(R.string.event_exercise)
        )

        // The click index follows navList order: 0 is insulin, 1 diet, 2 medication, 3 exercise;
        // any other index does nothing.
        mHomeNavAdapter = HistoryNavAdapter(navList, root.findViewById(R.id.event_nav)) {
            when (it) {
                0 -> replaceFragment(INSULIN)
                1 -> replaceFragment(DIET)
                2 -> replaceFragment(MEDICATION)
                3 -> replaceFragment(EXERCISE)
            }
        }

        val commonNavigator = CommonNavigator(context)
        // Adjust mode spreads the four tabs across the indicator's width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = mHomeNavAdapter
        val magicIndicator = root.findViewById<MagicIndicator>(R.id.event_nav)
        magicIndicator.navigator = commonNavigator
    }

    private fun replaceFragment(tag: String) {
        val fragment: Fragment = when (tag) {
            INSULIN -> {
                if (insulinFragment == null) {
                    insulinFragment = InsulinEventFragment()
                }
                insulinFragment!!
            }
            DIET -> {
                if (dietFragment == null) {
                    dietFragment = DietEventFragment()
                }
                dietFragment!!
            }
            MEDICATION -> {
                if (medicationFragment == null) {
                    medicationFragment = MedicationEventFragment()
                }
                medicationFragment!!
            }
            EXERCISE -> {
                if (exerciseFragment == null) {
                    exerciseFragment = ExerciseEventFragment()
                }
                exerciseFragment!!
            }
            else -> return
        }
        // After a replace, only the current child holds a tag, so tapping the tab already shown
        // finds it and skips the transaction. For example, while diet is shown, tapping insulin
        // finds no "insulin" tag and replaces.
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            // This commit still runs after the state has been saved, but the change may be lost if
            // that state is later restored.
            childFragmentManager.beginTransaction().replace(
                R.id.fl_content,
                fragment,
                tag
            ).commitAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Rotation is locked each time the screen resumes; NOSENSOR ignores the device's physical
        // orientation.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
    }


}
