/*
 * Shows the paired transmitters in a list and lets the user unpair, force delete or pair one,
 * reporting Bluetooth results with wait and tip dialogs. The list is reloaded from
 * TransmitterManager on each resume, and the activity closes itself once no transmitter remains.
 * Button taps start operations on a transmitter's controller or model, and their outcome comes
 * back as broadcasts to the receiver, which clears the wait dialog and shows any error. A
 * LiveEventBus event for a successful unpair wipes the manager and the database, then finishes the
 * activity.
 */
package com.zenlator.cgms.activity.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jeremyliao.liveeventbus.LiveEventBus
import com.kongzue.dialog.v3.TipDialog
import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.entity.BleMessage
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.activity.pair.PairActivity
import com.zenlator.cgms.adapter.recyclerview.TransmitterAdapter
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.dialog.ConfirmDialog
import com.zenlator.cgms.entity.objectbox.TransmitterEntity
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.model.CgmModel
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.NetworkUtil
import com.zenlator.cgms.viewmodel.base.BaseViewModel
import com.vise.baseble.utils.BleUtil

import io.objectbox.Box

class TransmitterSettingsActivity : BaseActivity<BaseViewModel>() {
  private lateinit var adapter: TransmitterAdapter
  /**
   * Handed to the adapter by reference in onCreate, so loadData refills this same list in place
   * instead of replacing it.
   */
  private var dataList: ArrayList<CgmModel> = arrayListOf()
  private val transmitterBox: Box<TransmitterEntity> =
    CgmsApplication.boxStore.boxFor(TransmitterEntity::class.java)
  /**
   * Registered in onCreate and unregistered in onDestroy, so it only reacts while this activity
   * exists.
   */
  private val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
      // Each broadcast must carry a BleMessage under the "message" key, or this cast fails.
      val bleMessage = intent.getSerializableExtra("message") as BleMessage

      val operation = bleMessage.operation
      val success = bleMessage.isSuccess
      LogUtils.e_BLE("operation $operation ,success $success")
      // Dialog calls are made on the UI thread because they touch views of this activity.
      runOnUiThread {
        when (operation) {
          // A discovery success is not shown; the wait dialog stays up for the connect that
          // follows.
          CgmProtocol.DISCOVER -> {
            if (!success) {
              WaitDialog.dismiss()
              TipDialog.show(
                this@TransmitterSettingsActivity,
                resources.getString(R.string.Search_Timeout),
                TipDialog.TYPE.ERROR
              )
            }
            return@runOnUiThread
          }

          CgmProtocol.CONNECT -> {
            if (!success) {
              WaitDialog.dismiss()
              TipDialog.show(
                this@TransmitterSettingsActivity,
                resources.getString(R.string.Connecting_Failed),
                TipDialog.TYPE.ERROR
              )
            } else {
              // On success the search wait dialog is swapped for one that shows the connecting
              // text, which stays until a later result dismisses it.
              WaitDialog.dismiss()
              WaitDialog.show(this@TransmitterSettingsActivity, resources.getString(R.string.Connecting))
            }
            return@runOnUiThread
          }

          CgmProtocol.DISCONNECTED -> {
            WaitDialog.dismiss()
            return@runOnUiThread
          }

          CgmProtocol.UNPAIR -> {
            WaitDialog.dismiss()
            if (!success) {
              TipDialog.show(
                this@TransmitterSettingsActivity,
                resources.getString(R.string.Unpair_fail),
                TipDialog.TYPE.ERROR
              )
            }
            return@runOnUiThread
          }

          CgmProtocol.BOND -> {
            WaitDialog.dismiss()
            // A failed bond drops the pairing of the current default transmitter, if there is one.
            if (!success) {
              LogUtils.data("解配对出现错误")
              val defaultModel = TransmitterManager.instance().defaultModel
              if (defaultModel != null) {
                defaultModel.deletePair()
              }
            }
            return@runOnUiThread
          }

          // 0 and 65535 fall through to the rejection notice below
          0, 65535 -> {}
          else -> return@runOnUiThread
        }

        // Only reached from the 0 and 65535 cases, because every other branch returns first.
        WaitDialog.dismiss()
        TipDialog.show(
          this@TransmitterSettingsActivity,
          resources.getString(R.string.State_Reject),
          TipDialog.TYPE.ERROR
        )
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_settings_transmitter)

    findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener { this.finish() }

    // Binds to the empty list here; the rows appear when onResume runs loadData.
    adapter = TransmitterAdapter(dataList)
    adapter.addChildClickViewIds(R.id.button_unpair, R.id.button_delete, R.id.button_pair)
    adapter.setOnItemChildClickListener { _, view, position ->
      val model = dataList[position]
      when (view.id) {
        R.id.button_unpair -> {
          // Bluetooth is checked before the network; when it is off, the dialog offers to turn it
          // on and no unpair is started.
          if (!BleUtil.isBleEnable(this)) {
            CgmConfirmDialog.showBlueTooth(this) {
              BleUtil.enableBluetooth(this, 1)
            }
            return@setOnItemChildClickListener
          }
          if (NetworkUtil.isNetworkAvailable(this)) {
            WaitDialog.show(this, resources.getString(R.string.Searching))
            // A return value of 0 is handled as an immediate failure; any other value leaves the
            // wait dialog up until the receiver gets the result.
            if (model.controller.unpair() == 0) {
              WaitDialog.dismiss()
              TipDialog.show(
                this,
                R.string.Connecting_Failed,
                TipDialog.TYPE.ERROR
              )
            }
          } else {
            TipDialog.show(
              this,
              resources.getString(R.string.net_error),
              TipDialog.TYPE.ERROR
            )
          }
        }

        R.id.button_delete -> {
          ConfirmDialog.showDeleteCgm(
            this,
            resources.getString(R.string.Transmitter_Force_Delete_Title),
            resources.getString(R.string.Transmitter_Force_Delete_Detail)
          ) {
            // The model's pairing is removed in a task posted to the main looper after the user
            // confirms.
            Handler(Looper.getMainLooper()).post {
              model.deletePair()
            }
          }
        }

        R.id.button_pair -> {
          val intent = Intent(this, PairActivity::class.java)
          // Passes this class name so the pair screen receives which screen started it.
          intent.putExtra("starter", javaClass.name)
          startActivity(intent)
        }
      }
    }

    // The observer is bound to this activity's lifecycle, so it stops when the activity is
    // destroyed.
    LiveEventBus
      .get("unPairSuccess", String::class.java)
      .observe(this, {
        Handler(Looper.getMainLooper()).post {
          LogUtils.data("强制删除成功")
          // Clears the manager's in-memory state before its stored data, then closes the screen.
          TransmitterManager.instance().clear()
          TransmitterManager.instance().clearDatabase()
          finish()
        }
      })

    findViewById<RecyclerView>(R.id.recycler).layoutManager =
      LinearLayoutManager(this@TransmitterSettingsActivity)
    findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    ContextCompat.registerReceiver(
      this,
      receiver,
      IntentFilter("com.zenlator.cgms.NOTIFICATION"),
      ContextCompat.RECEIVER_NOT_EXPORTED
    )
  }

  /**
   * Any removal of a transmitter shows up the next time this runs. An empty result also drops the
   * default model and every stored TransmitterEntity, then closes the screen.
   */
  private fun loadData() {
    dataList.clear()
    dataList.addAll(TransmitterManager.instance().transmitters.values)
    adapter.notifyDataSetChanged()

    if (dataList.isEmpty()) {
      TransmitterManager.instance().removeDefaultModel()
      transmitterBox.removeAll()
      finish()
    }
  }

  override fun onResume() {
    super.onResume()
    enableBluetooth()
    // Runs after the Bluetooth step so the list matches the manager each time the user returns,
    // for example from the pair screen.
    loadData()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Matches the register call in onCreate.
    unregisterReceiver(receiver)
  }
}
