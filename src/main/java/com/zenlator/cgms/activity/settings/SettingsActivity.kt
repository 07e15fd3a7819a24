package com.zenlator.cgms.activity.settings

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.AboutActivity
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.activity.ShareActivity
import com.zenlator.cgms.activity.WebActivity
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.activity.pair.startTransmitterSnActivity
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.entity.http.EnumBean
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.dialog.OptionsDialog
import com.zenlator.cgms.util.DeviceHelper
import com.zenlator.cgms.util.LanguageUtil
import com.zenlator.cgms.util.LocalManageUtil
import com.zenlator.cgms.util.ThemeUtils
import com.zenlator.cgms.util.toGlucoseStringWithUnit
import com.zenlator.cgms.viewmodel.SettingsViewModel
import com.zenlator.settingsitem.SettingItemWidget
import java.util.Calendar

class SettingsActivity : BaseActivity<SettingsViewModel>() {
    /**
     * Indexed directly by LanguageUtil.selectLanguage, so its order must match the positions saved
     * by the language dialog.
     */
    lateinit var languageList: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Must be loaded here, because onResume runs after onCreate and indexes this array.
        languageList=resources.getStringArray(R.array.language)
        findViewById<ActionBarWidget>(R.id.action_bar)
            ?.leftIcon?.setOnClickListener { finish() }

        findViewById<SettingItemWidget>(R.id.siw_profile)
            .setOnClickListener { startActivity(Intent(this, ProfileSettingsActivity::class.java)) }

        findViewById<SettingItemWidget>(R.id.siw_about)
            .setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }

        findViewById<SettingItemWidget>(R.id.siw_transmitter).setOnClickListener {
            // With no default transmitter model, the pairing flow starts instead of the
            // transmitter settings screen.
            if (TransmitterManager.instance().defaultModel == null) startTransmitterSnActivity(this, true)
            else startActivity(Intent(this, TransmitterSettingsActivity::class.java))
        }
        findViewById<SettingItemWidget>(R.id.siw_alert).setOnClickListener { startActivity(Intent(this, AlertSettingsActivity::class.java)) }
        findViewById<SettingItemWidget>(R.id.setting_help).setOnClickListener {
            val bundle = Bundle()
            // WebActivity reads the page from the "url" and "title" bundle keys.
            bundle.putString("url", resources.getString(R.string.txt_help_url))
            bundle.putString("title", resources.getString(R.string.txt_help_about))
            goActivity(bundle, WebActivity::class.java)
        }
        findViewById<TextView>(R.id.txt_version).text = "Version ${DeviceHelper.installVersion()}"
        // The end year comes from the device clock at creation time, so the text reads 2011 to the
        // current year.
        findViewById<TextView>(R.id.txt_trademark).text = "Copyright \u00A92011-${Calendar.getInstance().get(Calendar.YEAR)}"

        findViewById<SettingItemWidget>(R.id.siw_unit).setValue(UnitManager.getGlucoseUnit().text)
        findViewById<SettingItemWidget>(R.id.siw_unit).setOnClickListener {
            // Builds one EnumBean per GlucoseUnit value; selected is that list's position for the
            // current unit, or -1 if no index matches.
            val list = UnitManager.GlucoseUnit.values().asIterable().map { EnumBean(it.index, it.text) }.toList()
            val selected = list.indexOfLast { it.index == UnitManager.getGlucoseUnit().index }
            // The callback gets a list position, which is turned back into a unit through
            // list[position].index; picking the current unit does nothing.
            OptionsDialog.show(this, list, selected, callback = { position ->
                val unit = UnitManager.glucoseUnitByIndex(list[position].index)
                if (unit != UnitManager.getGlucoseUnit()) {
                    UnitManager.setGlucoseUnit(unit)
                    val data = linkedMapOf(Pair("glucoseUpper", toGlucoseStringWithUnit(Constant.hyper_value,resources)),
                        Pair("glucoseLower", toGlucoseStringWithUnit(Constant.hypo_value,resources)))
                    // restart the main screen so the new unit is applied everywhere
                    val intent= Intent(this, MainActivity::class.java)
                    intent.putExtra("from_begin", false)
                    // CLEAR_TASK together with NEW_TASK removes this activity and the whole back
                    // stack, so MainActivity starts fresh with from_begin set to false.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            })
        }


        findViewById<SettingItemWidget>(R.id.siw_language).setOnClickListener {
            // Passing null means no row is preselected; picking the already saved language returns
            // early without a restart.
            OptionsDialog.show(this, languageList.toList(), null, callback = { position ->
                val languageUtil = LanguageUtil.getInstance(this)
                if (languageUtil.selectLanguage == position)
                    return@show
                LocalManageUtil.saveSelectLanguage(this, position)
                val intent= Intent(this, MainActivity::class.java)
                intent.putExtra("from_begin", false)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            })
        }

        val list = listOf(getString(R.string.theme_dark), getString(R.string.theme_light))
        // theme.index is used as a position in [dark, light], so index 0 must mean dark and 1
        // light, matching themeByIndex.
        findViewById<SettingItemWidget>(R.id.siw_theme).setValue(list[ThemeUtils.theme.index])
        findViewById<SettingItemWidget>(R.id.siw_theme).setOnClickListener {

            // Unlike the unit and language dialogs, this one saves and restarts even when the
            // current theme is picked again.
            OptionsDialog.show(this, list, null, callback = { position ->
                ThemeUtils.theme = ThemeUtils.themeByIndex(position)
                val intent= Intent(this, MainActivity::class.java)
                intent.putExtra("from_begin", false)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            })
        }

        findViewById<SettingItemWidget>(R.id.siw_other).setOnClickListener {
            startActivity(Intent(this, OtherSettingsActivity::class.java))
        }
        findViewById<SettingItemWidget>(R.id.siw_share).setOnClickListener {
            goActivity(null, ShareActivity::class.java)
        }

        // Both dictionary requests are sent once per creation of this screen; their results are
        // handled inside SettingsViewModel.
        vm.getGenderDic()
        vm.getDiabetesTypeDic()
    }


    override fun onResume() {
        super.onResume()
        // With no default transmitter, the safe calls pass null to setValue.
        findViewById<SettingItemWidget>(R.id.siw_transmitter)?.setValue(TransmitterManager.instance().defaultModel?.entity?.deviceSn)
        val languageUtil = LanguageUtil.getInstance(this)
        val currentLanguage = languageUtil.selectLanguage
        // currentLanguage must be a valid index into languageList, or this lookup throws.
        findViewById<SettingItemWidget>(R.id.siw_language)?.setValue(languageList[currentLanguage])
    }
}
