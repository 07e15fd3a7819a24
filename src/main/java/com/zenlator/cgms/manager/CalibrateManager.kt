/*
 * Stores calibration records in ObjectBox and runs calibration against the device view model and
 * the server. calCalibrate turns a sensor and a reference reading into a bounded scale factor and
 * an offset. calibrate serializes an entity for the view model and, on the first call per model,
 * observes the result to store it and push it into the CGM model. updateCalibrate sends an entity
 * to the server and stores the reply. Rows are split by authorizationId, with null rows used when
 * no shared user entity is set.
 */
package com.zenlator.cgms.manager

import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.kongzue.dialog.v3.TipDialog
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.objectbox.CalerateEntity
import com.zenlator.cgms.entity.objectbox.CalerateEntity_
import com.zenlator.cgms.http.service.device.updateCalibrates
import com.zenlator.cgms.manager.model.CgmModel
import com.zenlator.cgms.util.EventUploadUtils
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.viewmodel.DeviceViewModel
import com.rxlife.coroutine.RxLifeScope

import io.objectbox.Box

import kotlin.math.exp

object CalibrateManager {
    val entityBox: Box<CalerateEntity> = CgmsApplication.boxStore.boxFor(CalerateEntity::class.java)

    fun getCalibrateHistorys(): List<CalerateEntity> {
        // A shared user's id selects that user's rows; without one, only rows with a null
        // authorizationId match.
        if (UserManager.shareUserEntity != null) {
            return entityBox.query()
                .equal(
                    CalerateEntity_.authorizationId,
                    UserManager.shareUserEntity?.id
                ).build().find()
        }
        return entityBox.query().isNull(CalerateEntity_.authorizationId).build().find()
    }

    /**
     * Largest recordIndex among rows with no authorizationId, whether or not a shared user is set.
     */
    fun getMaxRecordIndex(): Long? {
        return entityBox.query()
            .notNull(CalerateEntity_.recordIndex)
            .and().isNull(CalerateEntity_.authorizationId).build()
            .property(
                CalerateEntity_.recordIndex
            ).findLongs().max()
    }

    fun calCalibrate(
        sensorGlucose: Float,
        referenceGlucose: Float
    ): FloatArray {
        // Example: sensor 10 and reference 12 give 1.2, which the upper branch bends to about
        // 1.176, with an offset near 0.202.
        var calFactor = referenceGlucose / sensorGlucose

        // Above 1.1 the factor follows a logistic curve that equals 1.1 at the threshold and stays
        // below 1.2; up to 1.1 it is returned unchanged with offset 0.
        if (calFactor > 1) {
            val k: Double = (1.2 - 1.0) / 2.0
            val c = 2 / k
            val xc: Double = 1.2 - k

            val x = calFactor
            if (x > xc) {
                calFactor = (2 * k / (1.0 + exp((xc - x) * c)) + xc - k).toFloat()
            } else {
                return floatArrayOf(calFactor, 0.0f)
            }
        } else {
            // Mirror case: below 0.9 the curve is bounded below by 0.8, while 0.9 to 1 passes
            // through unchanged with offset 0.
            val k: Double = (1.0 - 0.8) / 2.0
            val c = 2 / k
            val xc: Double = 0.8 + k

            val x = calFactor
            if (x < xc) {
                calFactor = (2 * k / (1.0 + exp((xc - x) * c)) + xc - k).toFloat()
            } else {
                return floatArrayOf(calFactor, 0.0f)
            }
        }

        // The offset covers what the bent factor leaves out, so (sensorGlucose + offset) *
        // calFactor equals referenceGlucose.
        val offset = referenceGlucose / calFactor - sensorGlucose
        LogUtils.data("calibrate calFactor:${calFactor} ,offset:${offset} ,sensorGlucose ${sensorGlucose} ,sreferenceGlucose ${referenceGlucose}")
        return floatArrayOf(calFactor, offset)
    }

    fun calibrate(
        activity: AppCompatActivity, model: CgmModel,
        entity: CalerateEntity,
        vm: DeviceViewModel
    ) {
        val gson: Gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ssZ")
            .create()
        var json = gson.toJson(entity)
        vm.onCalibrate(json)
        // The observers are added once per view model, so a later calibration's result reaches
        // the same pair, and no earlier value is handed to a new one.
        if (vm.calerateEntity.hasObservers()) return

        vm.calerateEntity.observe(activity, object : Observer<CalerateEntity> {
            override fun onChanged(info: CalerateEntity) {
                // The success tip goes through a posted runnable and runOnUiThread before the
                // entity is stored below.
                Handler().post(Runnable {
                    activity.runOnUiThread {
                        TipDialog.show(
                            activity,
                            R.string.calibration_success,
                            TipDialog.TYPE.SUCCESS
                        )
                    }
                })
                LogUtils.data("当前校准参数 " + info)
                entityBox.put(info)

                //同步最新的校准参数到设备数据模型中
                model.calerateEntity = info
            }
        })
        vm.errData.observe(activity, object : Observer<Throwable> {
            override fun onChanged(t: Throwable) {
                // The throwable is not inspected; any error just calls downloadCalerateData.
                EventUploadUtils.downloadCalerateData()
            }
        })
    }

    fun updateCalibrate(entity: CalerateEntity) {
        val gson: Gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ssZ")
            .create()
        // Runs in a new RxLifeScope, so this method returns before the server replies.
        RxLifeScope().launch {
            var json = gson.toJson(entity)
            //同步最新数据到服务器
            var newEntity = updateCalibrates(json)
            LogUtils.data("updateCalibrate info $newEntity")
            // Gives the reply the caller's idx so it is stored under the same key as the entity
            // that was sent.
            newEntity.idx = entity.idx
            entityBox.put(newEntity)
        }
    }
}
