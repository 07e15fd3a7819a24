/*
 * Walks a new user through nine setup pages inside one activity. The next button moves pageIndex
 * forward and back navigation moves it back, and each move swaps the fragment in the page
 * container and sets the matching action-bar title. guidancePages and guidanceTitles are parallel
 * lists read at the same pageIndex, and pageIndex is saved and restored across recreation. Leaving
 * the last page stores a guidanceDone preference through the view model. It then goes to pairing
 * if a default transmitter model exists, or to the main screen if not.
 */
package com.zenlator.cgms.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.deadline.statebutton.StateButton
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.activity.pair.InputTransmitterActivity
import com.zenlator.cgms.activity.pair.PairActivity
import com.zenlator.cgms.fragment.guidance.AlertFragment
import com.zenlator.cgms.fragment.guidance.BluetoothFragment
import com.zenlator.cgms.fragment.guidance.DisturbFragment
import com.zenlator.cgms.fragment.guidance.HyperFragment
import com.zenlator.cgms.fragment.guidance.HypoFragment
import com.zenlator.cgms.fragment.guidance.InsertionFragment
import com.zenlator.cgms.fragment.guidance.LocationFragment
import com.zenlator.cgms.fragment.guidance.NotificationFragment
import com.zenlator.cgms.fragment.guidance.UnitFragment
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.viewmodel.UserViewModel

class GuidanceActivity : BaseActivity<UserViewModel>() {
    /**
     * List order is the page order. Each class is built with newInstance, so it needs a public
     * no-argument constructor, and its position must match the title at the same index in
     * guidanceTitles.
     */
    private val guidancePages: List<Class<out Fragment>> = listOf(
            LocationFragment::class.java,
            BluetoothFragment::class.java,
            NotificationFragment::class.java,
            DisturbFragment::class.java,
            AlertFragment::class.java,
            UnitFragment::class.java
            ,HypoFragment::class.java
            ,HyperFragment::class.java
            ,InsertionFragment::class.java
    )

    /**
     * Indexes both guidancePages and guidanceTitles. It stays within 0..size-1 because prevPage
     * and nextPage step only when that bound allows.
     */
    private var pageIndex = 0

    public var guidanceTitles: List<String>? = null//加入到fragments的标题
    public var userID: String? = null//用户信息Id
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guidance)
        // The password screen opens on top of the guidance, so it is shown before the first page
        // is seen; a recreated guidance does not open it again.
        if (savedInstanceState == null) startActivity(Intent(this, SetPasswordActivity::class.java))
        // A fresh start, or a bundle without the key, begins at 0, the location page.
        pageIndex = savedInstanceState?.getInt("pageIndex") ?: 0
        userID = intent.getStringExtra("intentid")
        // Nine titles in the same order as guidancePages, so index 6 is the low-glucose title for
        // HypoFragment.
        guidanceTitles = listOf(
                resources.getString(R.string.Location),
                resources.getString(R.string.Bluetooth),
                resources.getString(R.string.Recieving_Cmgs_alerts),
                resources.getString(R.string.do_not_disturb),
                resources.getString(R.string.alert_and_warnings),
                resources.getString(R.string.blood_glucose_unit),
                resources.getString(R.string.low_gluecose_alert),
                resources.getString(R.string.high_gluecose_alert),
                resources.getString(R.string.insert_sensor)

        )
        // The first page is added only on a fresh start, since the fragment manager restores the
        // shown fragment after recreation; the title is set either way.
        if (savedInstanceState == null && guidancePages.isNotEmpty()) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.page, guidancePages[pageIndex].newInstance())
                    .commit()
        }
        val actionBar = findViewById<ActionBarWidget>(R.id.action_bar)
        actionBar.setTitle(guidanceTitles!![pageIndex])

        findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener {
            prevPage()
        }

        findViewById<StateButton>(R.id.button_next).setOnClickListener {
            nextPage()
        }
        // Requested on every onCreate, including after recreation.
        vm.getUserBgSetting()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pageIndex", pageIndex)
    }

    /**
     * Back never leaves the activity: on page 0 prevPage does nothing, so the back action is
     * simply consumed.
     */
    override fun onBackPressed() {
        prevPage()
    }

    /**
     * Steps back one page by building a new fragment instance, so the earlier page starts over
     * rather than returning to its previous instance.
     */
    private fun prevPage() {
        if (pageIndex > 0) {
            pageIndex--
            supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out)
                    .replace(R.id.page, guidancePages[pageIndex].newInstance())
                    .commit()
            guidanceTitles?.get(pageIndex)?.let { title ->
                findViewById<ActionBarWidget>(R.id.action_bar).setTitle(title)
            }
        }
    }

    /**
     * Advances one page, or on the last page (index 8) records completion and leaves. Example:
     * from index 7 the transmitter screen opens and pageIndex also becomes 8, so the insertion
     * page sits beneath it.
     */
    private fun nextPage() {
        // Index 7 is HyperFragment in guidancePages. This launch does not return early, so the
        // advance below still runs.
        if (pageIndex==7){
            val intent = Intent(this, InputTransmitterActivity::class.java)
            intent.putExtra("immediately", false)//配置Immediately为false
            intent.putExtra("fromGuide", true)
            startActivity(intent)
        }
        if (pageIndex < guidancePages.size - 1) {
            pageIndex++
            supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
                    .replace(R.id.page, guidancePages[pageIndex].newInstance())
                    .commit()
            guidanceTitles?.get(pageIndex)?.let { title ->
                findViewById<ActionBarWidget>(R.id.action_bar).setTitle(title)
            }

        } else {
            // With no user id, the completion flag goes through postUserPrefence. With an id,
            // putUserPrefence also gets the id, e.g. {"guidanceDone":true,"id":"42"}, with key
            // order kept by the linked map.
            if (userID == null || userID!!.isEmpty()) {
                //设置数据
                val data = linkedMapOf<String, Any>(
                        "guidanceDone" to true
                )
                val gson = com.google.gson.Gson()
                val json = gson.toJson(data)
                vm.postUserPrefence(json)
            } else {
                val data = linkedMapOf<String, Any>(
                        "guidanceDone" to true,
                        "id" to userID!!
                )
                val gson = com.google.gson.Gson()
                val json = gson.toJson(data)
                vm.putUserPrefence(json)
            }

            // A non-null default model sends the user to pairing, passing this class name as
            // starter, and then finishes the guidance.
            var defaultModel = TransmitterManager.instance().defaultModel;
            if (null != defaultModel) {
                val intent = Intent(this, PairActivity::class.java)
                intent.putExtra("starter", javaClass.name)
                startActivity(intent)
                finish()
            } else {
                val intent = Intent(this, MainActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the current task, so the guidance is
                // removed without calling finish.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }
}
