/*
 * Guidance page that looks up the default Bluetooth adapter once when its view is created and, on
 * every resume, shows a confirmation dialog if that adapter is switched off. The dialog helper
 * gets a callback that enables the adapter, and the two visibility callbacks only write debug
 * logs.
 */
package com.zenlator.cgms.fragment.guidance

import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zenlator.cgms.R
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.util.LogUtils

class BluetoothFragment : Fragment() {
    private lateinit var root: View
    var mBluetooth: BluetoothAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.guidance_bluetooth, container, false)

        // Kept in a field because onResume, which runs after onCreateView, reads it again on each
        // return to the page.
        mBluetooth = BluetoothAdapter.getDefaultAdapter()
        return root
    }

    override fun onResume() {
        super.onResume()
        if (!mBluetooth?.isEnabled!!)
            // The page never enables Bluetooth itself; the lambda is handed to the dialog helper,
            // which decides when it runs.
            CgmConfirmDialog.showBlueTooth(activity as AppCompatActivity) {
                mBluetooth?.enable()
            }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.debug("onHiddenChanged :" + hidden);
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.debug("onHiddenChanged2 :" + isVisibleToUser);

    }
}
