/*
 * Shows the no-transmitter home screen. When resumed, it fills the serial-number label from the
 * default transmitter model held by TransmitterManager. Its confirm button opens one of two
 * pairing screens, depending on whether that model has a serial number yet.
 */
package com.zenlator.cgms.fragment.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.deadline.statebutton.StateButton
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.pair.startSnListActivity
import com.zenlator.cgms.activity.pair.startTransmitterSnActivity
import com.zenlator.cgms.manager.TransmitterManager

class NoTransmitterFragment : Fragment() {
    /**
     * Set in onCreateView and read in onResume. The lookups use safe calls, so nothing is filled
     * or bound while it is null.
     */
    var root: View? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_no_transmitter, container, false)
        return root
    }

    override fun onResume() {
        super.onResume()
        var transmitter = TransmitterManager.instance().defaultModel
        if (transmitter != null) {
            var sn = root?.findViewById<TextView>(R.id.txt_sn)
            if (sn != null) {
                sn.text = transmitter.entity.deviceSn
            }
        }
        root?.findViewById<StateButton>(R.id.bt_confirm)?.setOnClickListener {
            // The model is read again at click time rather than reused from onResume, so the
            // choice reflects the manager's state when the button is pressed.
            var transmitter = TransmitterManager.instance().defaultModel
            // If the model, its entity or its serial is missing, the user goes to serial entry;
            // otherwise the user goes to the serial list.
            if (transmitter == null || transmitter.entity == null || transmitter.entity.deviceSn == null) {
                startTransmitterSnActivity(activity!!, true)
            } else {
                startSnListActivity(activity!!)
            }
        }


    }
}
