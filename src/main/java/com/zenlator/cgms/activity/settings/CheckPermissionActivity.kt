/*
 * Shows two status rows, one for location permission and one for Bluetooth, each with a selected
 * or unselected icon, and lets the user tap a row to grant or enable it. The location row opens a
 * confirm dialog only while some permission in permissions is still denied, then requests them
 * through checkMyPermission. The Bluetooth row opens a dialog only while Bluetooth is off, then
 * asks to enable it. onResume reads both states again, so the icons reflect changes made in system
 * screens. isNeedReqLocation is shared by the click handler and onResume.
 */
package com.zenlator.cgms.activity.settings

import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.util.permission.PermissionListener
import com.zenlator.cgms.viewmodel.base.BaseViewModel
import com.zenlator.settingsitem.SettingItemWidget
import com.vise.baseble.utils.BleUtil

/**
 * 检查权限
 */
class CheckPermissionActivity : BaseActivity<BaseViewModel>() {

    /**
     * 所需权限
     */
    var permissions = PermissionListener.location

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_permission)
        // The safe calls skip the listener if the layout has no action bar.
        findViewById<ActionBarWidget>(R.id.action_bar)?.leftIcon?.setOnClickListener {
            finish()
        }
        //位置 考虑设备
        findViewById<SettingItemWidget>(R.id.siw_location).setOnClickListener {
            // When every permission is already granted, a tap does nothing.
            if (isNeedReqLocation()) {
                CgmConfirmDialog.showLocation(this) {
                    checkMyPermission(object : PermissionListener(permissions) {
                        // The icon is only set to selected here. A denial leaves it unchanged
                        // until onResume checks again.
                        override fun onPermissionClick() {
                            //允许
                            findViewById<SettingItemWidget>(R.id.siw_location).rightImage
                                .setImageResource(R.drawable.ic_status_selected)
                        }
                    })
                }
            }
        }
        //蓝牙 打开蓝牙
        findViewById<SettingItemWidget>(R.id.siw_ble).setOnClickListener {
            if (!BleUtil.isBleEnable(this)) {
                CgmConfirmDialog.showBlueTooth(this) {
                    //跳转
                    BleUtil.enableBluetooth(this, 0x01)
                    // The state is read right after the enable request. If Bluetooth is not on
                    // yet, the icon shows unselected until onResume refreshes it.
                    findViewById<SettingItemWidget>(R.id.siw_ble).rightImage
                        .setImageResource(
                            if (BleUtil.isBleEnable(this)) R.drawable.ic_status_selected else R.drawable.ic_status_unselect
                        )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The icon is selected only when no location request is needed.
        findViewById<SettingItemWidget>(R.id.siw_location).rightImage.setImageResource(
            if (!isNeedReqLocation()) R.drawable.ic_status_selected else R.drawable.ic_status_unselect
        )
        findViewById<SettingItemWidget>(R.id.siw_ble).rightImage.setImageResource(
            if (!BleUtil.isBleEnable(this)) R.drawable.ic_status_unselect else R.drawable.ic_status_selected
        )
    }

    /**
     * 检查是否需要申请定位
     * @return Boolean false 无需申请
     */
    fun isNeedReqLocation(): Boolean {
        // An empty permissions array makes this return false, so the row counts as granted.
        for (value in permissions) {
            // One denied permission is enough to require a request.
            if (ContextCompat.checkSelfPermission(this, value) == PackageManager.PERMISSION_DENIED) {
                return true
            }
        }
        return false
    }
}
