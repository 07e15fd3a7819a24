/*
 * Guidance page that, when its view is created, checks the location permissions and then the
 * device location service, and can raise a dialog for each. If any permission in
 * PermissionListener.location is denied, it shows a confirmation dialog whose callback asks the
 * host BaseActivity for those permissions. On Android 10 and later, it also shows a message dialog
 * that opens the location settings when the service is off.
 */
package com.zenlator.cgms.fragment.guidance

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.dialog.MessageDialog
import com.zenlator.cgms.util.LocationUtils
import com.zenlator.cgms.util.permission.PermissionListener

class LocationFragment : Fragment() {
    private lateinit var root: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.guidance_location, container, false)
        // Both checks run one after the other in the same call, so the permission dialog and the
        // location service dialog can both appear together.
        checkPermission();
        enableLocation()
        return root
    }

    override fun onResume() {
        super.onResume()
    }

    fun enableLocation() {
        // Below Android 10 the service state is not checked at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!LocationUtils.isLocServiceEnable(context as AppCompatActivity)) {
                MessageDialog.show(
                    context as AppCompatActivity,
                    resources.getString(R.string.location_service),
                    null
                ) {
                    LocationUtils.openLocation(context as AppCompatActivity)
                }
            }
        }
    }

    private fun checkPermission() {
        val permissions = PermissionListener.location
        var anyDenied = false;
        // Stops at the first denied permission, since a single denial is enough to show the
        // dialog.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    activity as AppCompatActivity,
                    permission
                ) == PackageManager.PERMISSION_DENIED
            ) {
                anyDenied = true
                break;
            }
        }
        // When every permission is already granted, no dialog is shown, and the background request
        // further down is never reached.
        if(!anyDenied){
            return
        }
        // After the foreground location grant, also ask for background location on Android 10+
        CgmConfirmDialog.showLocation(activity as AppCompatActivity) {
            (activity as BaseActivity<*>).checkMyPermission(object : PermissionListener(
                permissions
            ) {
                override fun onPermissionClick() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        (activity as BaseActivity<*>).checkMyPermission(object :
                            PermissionListener(PermissionListener.location_BACKGROUND) {
                            // Nothing further runs after the background request's callback.
                            override fun onPermissionClick() {
                            }
                        })
                    }
                }
            })
        }
    }
}
