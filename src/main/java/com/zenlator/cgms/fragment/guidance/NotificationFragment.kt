package com.zenlator.cgms.fragment.guidance

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.dialog.ConfirmDialog
import com.zenlator.cgms.util.permission.PermissionListener

/**
 * Guidance page for receiving the CGM alerts: the app's notifications must be allowed.
 */
class NotificationFragment : Fragment() {
    private lateinit var root: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.guidance_notification, container, false)
        return root
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, like the Bluetooth page, so coming back with notifications
        // still off asks again.
        if (NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            (activity as BaseActivity<*>).checkMyPermission(object :
                PermissionListener(arrayOf(Manifest.permission.POST_NOTIFICATIONS)) {
                override fun onPermissionClick() {
                }
            })
        } else {
            ConfirmDialog.show(
                activity as AppCompatActivity,
                getString(R.string.Recieving_Cmgs_alerts),
                getString(R.string.guide_notification_text)
            ) {
                // The app's settings page, where its notifications are switched on.
                startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:" + requireContext().packageName))
                )
            }
        }
    }
}
