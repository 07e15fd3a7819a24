/*
 * Shows and edits glucose alert settings for the transmitter model returned by
 * TransmitterManager's getDefaultModel(). onCreate wires the click and switch handlers once, asks
 * the view model for the user's saved setting, and registers observers. onResume refreshes every
 * displayed value from the model each time the screen returns. Low and high threshold changes are
 * sent to the view model as a small JSON string. The three alert switches change only the model's
 * own flags.
 */
package com.zenlator.cgms.activity.settings

import android.os.Bundle
import android.widget.Toast
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.dialog.CgmHyperSettingDialog
import com.zenlator.cgms.dialog.CgmHypoSettingDialog
import com.zenlator.cgms.dialog.MessageDialog
import com.zenlator.cgms.entity.AlertEvent
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.toGlucoseStringWithUnit
import com.zenlator.cgms.viewmodel.UserViewModel
import com.zenlator.settingsitem.SettingItemWidget

class AlertSettingsActivity : BaseActivity<UserViewModel>() {
    /**
     * Filled from the first record delivered by mUserBg. When it is non-empty it is added as "id"
     * in the JSON, and it is always passed to updateUserBgSetting, as null before any record
     * arrives.
     */
    var recordID: String? = null //use for update
    /**
     * Set to true on the first alert event and never reset, so one activity instance shows the
     * alert dialog at most once.
     */
    var isAlert = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_alert)
        findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener { finish() }
        
        // With no default model, no dialog opens and a toast asks the user to pair.
        findViewById<SettingItemWidget>(R.id.siw_low).setOnClickListener {
            val model = TransmitterManager.instance().getDefaultModel()
            if (model != null) {
                CgmHypoSettingDialog.show(this, model) {
                    // The label is refreshed from the model's entity, not from a value handed back
                    // by the dialog.
                    findViewById<SettingItemWidget>(R.id.siw_low).setValue(
                        model.getEntity().getHypoThreshold().toGlucoseStringWithUnit(resources)
                    )
                    // LinkedHashMap keeps insertion order, so the JSON reads like
                    // {"glucoseLower":<value>,"id":"<recordID>"} with the threshold first.
                    val settingMap: MutableMap<String, Any> = LinkedHashMap()
                    settingMap.put("glucoseLower", model.getEntity().getHypoThreshold())
                    // A null or empty recordID leaves out the "id" key.
                    if (!recordID.isNullOrEmpty()) {
                        settingMap.put("id", recordID!!)
                    }
                    val setting: String = Gson().toJson(settingMap)
                    getVm().updateUserBgSetting(recordID, setting)
                }
            } else {
                Toast.makeText(this, resources.getString(R.string.bg_pair), Toast.LENGTH_SHORT).show()
            }
        }
        
        findViewById<SettingItemWidget>(R.id.siw_high).setOnClickListener {
            val model = TransmitterManager.instance().getDefaultModel()
            if (model != null) {
                CgmHyperSettingDialog.show(this, model) {
                    findViewById<SettingItemWidget>(R.id.siw_high).setValue(
                        model.getEntity().getHyperThreshold().toGlucoseStringWithUnit(resources)
                    )
                    val settingMap: MutableMap<String, Any> = LinkedHashMap()
                    // Same flow as the low threshold, but under the key "glucoseUpper".
                    settingMap.put("glucoseUpper", model.getEntity().getHyperThreshold())
                    if (!recordID.isNullOrEmpty()) {
                        settingMap.put("id", recordID!!)
                    }
                    val setting: String = Gson().toJson(settingMap)
                    getVm().updateUserBgSetting(recordID, setting)
                }
            } else {
                Toast.makeText(this, resources.getString(R.string.bg_pair), Toast.LENGTH_SHORT).show()
            }
        }
        
        // These switch handlers only change a flag on the current model and send nothing through
        // the view model. With no model, toggling has no effect beyond the switch itself.
        findViewById<SettingItemWidget>(R.id.siw_raise).getSwitch()
            .setOnCheckedChangeListener{ buttonView, isChecked ->
                val model = TransmitterManager.instance().getDefaultModel()
                if (model != null) {
                    model.setRaiseAlertEnabled(isChecked)
                }
            }
        
        findViewById<SettingItemWidget>(R.id.siw_fall).getSwitch()
            .setOnCheckedChangeListener{ buttonView, isChecked ->
                val model = TransmitterManager.instance().getDefaultModel()
                if (model != null) {
                    model.setFallAlertEnabled(isChecked)
                }
            }
        
        findViewById<SettingItemWidget>(R.id.siw_signal).getSwitch()
            .setOnCheckedChangeListener{ buttonView, isChecked ->
                val model = TransmitterManager.instance().getDefaultModel()
                if (model != null) {
                    model.setLoseAlertEnabled(isChecked)
                }
            }
        
        // Request first, observe afterwards: LiveData passes its latest value to an observer that
        // registers later, so a result that arrives first is still received.
        getVm().getUserBgSetting()
        
        getVm().mUserBg.observe(this) { userHealthEntityBaseList ->
            if (userHealthEntityBaseList.getRecords() != null && userHealthEntityBaseList.getRecords().size > 0) {
                recordID = userHealthEntityBaseList.getRecords().get(0).id
                LogUtils.debug("recordID :$recordID")
            }

        }

        LiveEventBus.get("alert", AlertEvent::class.java).observe(this) { event ->
            runOnUiThread {
                // Later alert events are ignored once the dialog has been shown.
                if (!isAlert) {
                    isAlert = true
                    MessageDialog.show(
                        this@AlertSettingsActivity,
                        getString(R.string.message_alert_error),
                        null
                    )
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        
        // The urgent-low level is the fixed literal 3.1f, formatted by toGlucoseStringWithUnit,
        // and it is not editable here.
        findViewById<SettingItemWidget>(R.id.siw_urgent).setValue(
            3.1f.toGlucoseStringWithUnit(resources)
        )
        
        val model = TransmitterManager.instance().getDefaultModel()
        val highThreshold = if (model != null && model.getEntity() != null) model.getEntity().getHyperThreshold() else null
        LogUtils.debug("model high :$highThreshold")
        
        val lowThreshold = if (model != null && model.getEntity() != null) model.getEntity().getHypoThreshold() else null
        LogUtils.debug("model low :$lowThreshold")
        
        // Without a model or entity, the labels fall back to Constant.hypo_value and
        // Constant.hyper_value.
        findViewById<SettingItemWidget>(R.id.siw_low).setValue(
            (if (model != null && model.getEntity() != null) model.getEntity().getHypoThreshold() else Constant.hypo_value)
                .toGlucoseStringWithUnit(resources)
        )
        
        findViewById<SettingItemWidget>(R.id.siw_high).setValue(
            (if (model != null && model.getEntity() != null) model.getEntity().getHyperThreshold() else Constant.hyper_value)
                .toGlucoseStringWithUnit(resources)
        )
        
        // Each resume sets this listener again, replacing the previous one.
        findViewById<SettingItemWidget>(R.id.siw_urgent).setOnClickListener {
            MessageDialog.show(
                this@AlertSettingsActivity,
                getString(R.string.urgent_low_title),
                String.format(
                    getString(R.string.urgent_low_msg),
                    3.1f.toGlucoseStringWithUnit(resources)
                )
            )
        }
        
        // setChecked fires the listeners set in onCreate when the state changes, so this writes
        // the model's own value back to it. With no model, the switches show true and the
        // listeners do nothing.
        findViewById<SettingItemWidget>(R.id.siw_raise).getSwitch()
            .setChecked(if (model != null) model.raiseAlertEnabled else true)

        findViewById<SettingItemWidget>(R.id.siw_fall).getSwitch()
            .setChecked(if (model != null) model.fallAlertEnabled else true)

        findViewById<SettingItemWidget>(R.id.siw_signal).getSwitch()
            .setChecked(if (model != null) model.loseAlertEnabled else true)
    }
}
