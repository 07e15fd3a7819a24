/*
 * Drives pairing of the default transmitter model. Once MainService is bound, it checks location
 * permission; if Bluetooth, location services and a network are all available, it passes the model
 * to the service binder and calls controller.pair(). Progress comes back as app-local broadcasts,
 * filtered by serial number. Each step either advances the wait dialog or opens a failure dialog.
 * After BOND it requests histories, parameters and device info, and DEVICE_INFO saves the model. A
 * "registerSuccess" event ends the screen, and the starter extra decides where retry and close
 * lead.
 */
package com.zenlator.cgms.activity.pair

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.deadline.statebutton.StateButton
import com.jeremyliao.liveeventbus.LiveEventBus
import com.kongzue.dialog.v3.TipDialog
import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.entity.BleMessage
import com.zenlator.blecomm.parser.CgmParser
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.GuidanceActivity
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.activity.settings.TransmitterSettingsActivity
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.entity.CgmDeviceEntity
import com.zenlator.cgms.entity.Register
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.service.MainService
import com.zenlator.cgms.util.LocationUtils
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.NetworkUtil
import com.zenlator.cgms.util.permission.PermissionListener
import com.zenlator.cgms.viewmodel.base.BaseViewModel
import com.vise.baseble.utils.BleUtil

class PairActivity : BaseActivity<BaseViewModel>() {
    /**
     * Set only while bound to MainService; while it is null, pair() starts nothing, which is why
     * the first attempt waits for onServiceConnected.
     */
    private var serviceBinder: MainService.MainServiceBinder? = null
    /**
     * Captured in pair() from the default model and used by the receiver to drop other devices'
     * broadcasts; while still null, broadcasts without an "sn" extra are not filtered out.
     */
    private var pairSn: String? = null
    /**
     * Class name of the launching activity; close(), pairError() and pairLinkError() compare it
     * with activity names to pick where to go next.
     */
    private var starter: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pair)

        starter = intent.getStringExtra("starter")

        // Retry repeats the whole permission, Bluetooth and location check, which ends in pair()
        // when all pass.
        findViewById<StateButton>(R.id.bt_retry_)
                .setOnClickListener {
                    checkPermission()
                }
        findViewById<ActionBarWidget>(R.id.action_bar)
                .leftIcon.setOnClickListener {
            // Leaving through the action bar abandons this transmitter by removing the default
            // model before closing.
            TransmitterManager.instance().removeDefaultModel()
            close()
        }
        bindService(Intent(this, MainService::class.java), this.serviceConn,
                Context.BIND_AUTO_CREATE)
        ContextCompat.registerReceiver(this, receiver, IntentFilter(
                "com.zenlator.cgms.NOTIFICATION"), ContextCompat.RECEIVER_NOT_EXPORTED)
        // Registration outcome: success closes the screen, and failure shows a network error
        // followed by the link-error choices.
        LiveEventBus.get("registerSuccess", Register::class.java).observe(this, Observer {
            if (it.isSucc) {
                WaitDialog.dismiss()
                close()
            } else {
                WaitDialog.show(this, resources.getString(R.string.net_error), TipDialog.TYPE.ERROR)
                pairLinkError()
            }
        })
        enableLocation()
    }

    /**
     * Pairs only when every location permission is granted, Bluetooth is on and location service
     * is enabled; otherwise it stops silently, and the user can retry.
     */
    private fun checkPermission() {
        var flag = false
        val permissions = PermissionListener.location
        // The double-bang throws if PermissionListener.location is null.
        for (p in permissions!!) {
            if (ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_DENIED) {
                flag = true
                break
            }
        }

        // A denied permission first shows the location explanation dialog, and the runtime request
        // is made only from its confirm action.
        if (flag) {
            CgmConfirmDialog.showLocation(this, {
                checkMyPermission(object : PermissionListener(permissions) {
                    override fun onPermissionClick() {
                        enableLocation()
                        if (BleUtil.isBleEnable(this@PairActivity) && LocationUtils.isLocServiceEnable(this@PairActivity)) {
                            pair()
                        }
                    }
                })
            })
        }else{
            enableLocation()
            if (BleUtil.isBleEnable(this@PairActivity) && LocationUtils.isLocServiceEnable(this@PairActivity)) {
                pair()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including returns from system settings.
        enableBluetooth()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Undoes the registration and binding made in onCreate.
        unregisterReceiver(receiver)
        unbindService(serviceConn)
    }

    /**
     * Sends the user to the home screen without calling super, so back never finishes this
     * activity.
     */
    override fun onBackPressed() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    private val serviceConn: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // Assumes MainService returns its own binder type; any other binder throws
            // ClassCastException.
            serviceBinder = binder as MainService.MainServiceBinder
            // The first pairing attempt starts here, since pair() needs the binder.
            checkPermission()

        }

        override fun onServiceDisconnected(name: ComponentName) {
            serviceBinder = null
        }
    }
    /**
     * Shown when the PAIR step fails. Confirm returns to the entry screen with "immediately" set
     * to true: InputTransmitterActivity if that started pairing, otherwise ScanTransmitterActivity
     * after the camera permission. Cancel discards the model and closes.
     */
    internal fun pairError(){

        CgmConfirmDialog.pairErr(this, {
            if(starter == InputTransmitterActivity::class.java.name) {
                val intent = Intent(this, InputTransmitterActivity::class.java)
                intent.putExtra("immediately", true)
                startActivity(intent)
            }else{
                checkMyPermission(object : PermissionListener(PermissionListener.CAMERA2) {
                    override fun onPermissionClick() {
                        val intent = Intent(this@PairActivity, ScanTransmitterActivity::class.java)
                        intent.putExtra("immediately", true)
                        startActivity(intent)
                    }
                })
            }
            // Finishes in both branches right after the start or the permission request is issued.
            finish()
        }, {
            TransmitterManager.instance().removeDefaultModel()
            close()
        })
    }

    /**
     * Shown on search, connect, bond, network or registration failures, with three choices: retry
     * here, go back to the input or scan screen, or discard the model and close.
     */
    internal fun pairLinkError(){

        CgmConfirmDialog.pairLinkErr(this, {
            checkPermission()
        }, {
           if(starter == InputTransmitterActivity::class.java.name) {
               val intent = Intent(this, InputTransmitterActivity::class.java)
               intent.putExtra("immediately", true)
               startActivity(intent)
           }else{
               checkMyPermission(object : PermissionListener(PermissionListener.CAMERA2) {
                   override fun onPermissionClick() {
                       val intent = Intent(this@PairActivity, ScanTransmitterActivity::class.java)
                       intent.putExtra("immediately", true)
                       startActivity(intent)
                   }
               })
           }
            finish()
        }, {
            TransmitterManager.instance().removeDefaultModel()
            close()
        })
    }


    /**
     * The title shows the serial even without a network. With a network and a binder, it shows
     * "Searching" and starts the controller. Without a network, it only shows an error dialog.
     */
    internal fun pair(){
        var cgmModel = TransmitterManager.instance().defaultModel
        if (cgmModel != null) {
            pairSn = cgmModel.entity.deviceSn
            findViewById<ActionBarWidget>(R.id.action_bar).setTitle(pairSn)
        }
       if (NetworkUtil.isNetworkAvailable(this)
        ) {
            if (serviceBinder != null) {
                WaitDialog.show(this, resources.getString(R.string.Searching))
                if (cgmModel != null) {
                    serviceBinder?.settMessageCallbackForModel(cgmModel)
                    cgmModel.controller.pair()
                }
            }
        } else {

            WaitDialog.show(this, resources.getString(R.string.net_error), TipDialog.TYPE.ERROR)
        }
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only messages whose "sn" extra equals the serial being paired are handled.
            if (intent.getStringExtra("sn") != pairSn) {
                return
            }

            // Throws if the extra is missing or is not a BleMessage.
            val message = intent.getSerializableExtra("message") as BleMessage

            val operation = message.operation
            val success = message.isSuccess
            runOnUiThread {
                // Dispatch on the BleMessage operation code
                when (operation) {
                    // A successful search advances the dialog to Connecting; a failed one is
                    // reported as a timeout.
                    CgmProtocol.DISCOVER -> {
                        LogUtils.data("DISCOVER$success")
                        if (success) {
                            WaitDialog.dismiss()
                            WaitDialog.show(this@PairActivity, resources.getString(R.string.Connecting))
                        } else {
                            WaitDialog.dismiss()
                            TipDialog.show(this@PairActivity, resources.getString(R.string.Search_Timeout), TipDialog.TYPE.ERROR)
                            pairLinkError()
                        }
                    }
                    // A successful connect advances the dialog to Pairing.
                    CgmProtocol.CONNECT -> {
                        LogUtils.data("CONNECT :$success")
                        if (success) {
                            WaitDialog.dismiss()
                            WaitDialog.show(this@PairActivity, resources.getString(R.string.Pairing))
                        } else {
                            WaitDialog.dismiss()
                            TipDialog.show(this@PairActivity, resources.getString(R.string.Connecting_Failed), TipDialog.TYPE.ERROR)
                            pairLinkError()
                        }
                    }

                    // A disconnect only hides the wait dialog and opens no error dialog.
                    CgmProtocol.DISCONNECTED -> WaitDialog.dismiss()

                    CgmProtocol.PAIR -> {
                        LogUtils.data("PAIR :$success")
                        // A successful PAIR changes nothing here; the flow continues at BOND.
                        if (!success) {
                            WaitDialog.dismiss()
                            TipDialog.show(this@PairActivity, resources.getString(R.string.Pairing_Failed), TipDialog.TYPE.ERROR)
                            pairError()
                        }
                    }

                    // On success the wait dialog stays open until registerSuccess arrives. The
                    // network is checked again because registration needs it.
                    CgmProtocol.BOND -> {
                        if (success) {
                            if (!NetworkUtil.isNetworkAvailable(this@PairActivity)) {
                                WaitDialog.dismiss()
                                TipDialog.show(this@PairActivity, resources.getString(R.string.net_error), TipDialog.TYPE.ERROR)
                                pairLinkError()
                            } else {
                                // Marks pairing in progress and clears the sensor insertion error
                                // before querying the transmitter.
                                Constant.sensorInsetError = false
                                val cgmModel = TransmitterManager.instance().defaultModel
                                LogUtils.error("cgmModel " + cgmModel)
                                CgmsApplication.isCgmPairing = true
                                if (cgmModel != null) {
                                    // Histories, default parameters and device info are requested
                                    // in this order; only the DEVICE_INFO reply is acted on in
                                    // this receiver.
                                    cgmModel.controller.getHistories(1)
                                    cgmModel.controller.getDefaultParamData()
                                    cgmModel.controller.getDeviceInfo()
                                }
                            }
                        } else {
                            WaitDialog.dismiss()
                            TipDialog.show(this@PairActivity, resources.getString(R.string.Pairing_Failed), TipDialog.TYPE.ERROR)
                            pairLinkError()
                        }

                    }

                    // Only logged; the history request made after BOND needs no handling on this
                    // screen.
                    CgmProtocol.HISTORIES -> {
                        LogUtils.error("配对获取历史记录")
                    }

                    CgmProtocol.DEVICE_INFO -> {
                        val cgmModel = TransmitterManager.instance().defaultModel
                        LogUtils.error("cgmModel3 " + cgmModel)
                        CgmsApplication.isCgmPairing = true
                        // Throws ClassCastException if the parser returns a different type.
                        val entity = CgmParser.getDeviceInfo(message.data) as CgmDeviceEntity
                        LogUtils.error("发射器配置 :$entity")
                        // Stores the model reported by the transmitter through savePair on the
                        // default model.
                        TransmitterManager.instance().defaultModel?.savePair(entity.model)
                    }
                }
            }
        }
    }

    private fun close() {
        // When pairing was started from transmitter settings or guidance, it restarts
        // MainActivity; other starters are simply returned to by finishing.
        if (starter == TransmitterSettingsActivity::class.java.name
                || starter == GuidanceActivity::class.java.name) {
            val intent = Intent(this, MainActivity::class.java)
            // Clears every activity in the task, including this one, so MainActivity becomes the
            // only screen.
            intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        } else {
            finish()
        }
    }
}
