/*
 * Handles the old-sensor button. For the main device it asks for confirmation, then sends
 * newSensor(false, current time in seconds) and shows the result in CgmToastDialog. Any other
 * device only gets the re-pair dialog, and nothing happens without a default model.
 */
package com.zenlator.cgms.fragment.home

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zenlator.cgms.R
import com.zenlator.cgms.dialog.CgmToastDialog
import com.zenlator.cgms.dialog.CgmsRePairDialog
import com.zenlator.cgms.dialog.ConfirmDialog
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.util.LogUtils
import java.util.Date

internal class OldSensorClickListener(private val fragment: NewSensorFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        var model = TransmitterManager.instance().defaultModel
        model?.let{
            if(!it.isMainDevice){
                CgmsRePairDialog.show(fragment.activity as AppCompatActivity)
                return
            }
            // Nothing is sent until the dialog's callback runs; inside it, "it" is still the model
            // captured by let.
            ConfirmDialog.show(fragment.activity as AppCompatActivity,fragment.getString(R.string.content_old_sensor),""){
                  LogUtils.data("点击了原传感器")
                  CgmToastDialog.show(
                      fragment.activity as AppCompatActivity,
                      it,
                      it.controller.newSensor(
                          false,
                          Date().time / 1000
                      )
                  )
            }
        }
    }
}
