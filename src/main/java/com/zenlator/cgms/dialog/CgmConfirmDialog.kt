/*
 * Shows the app's confirmation, input and update dialogs, each built from an activity plus
 * callbacks that run on the user's choice. Only the update flow keeps state. checkUpdateApp stores
 * its dialog and later its progress label in fields of this object. Its confirm button starts a
 * DownloadApkThread that reports to updateHandler, and the handler reads those same fields to show
 * progress, install the package and dismiss the dialog. A second update dialog overwrites those
 * references. The other methods pass their arguments to ConfirmDialog, MessageDialog or the
 * kongzue dialog builders and return at once.
 */
package com.zenlator.cgms.dialog

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.deadline.statebutton.StateButton
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener
import com.kongzue.dialog.interfaces.OnDismissListener
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.util.DialogSettings
import com.kongzue.dialog.util.InputInfo
import com.kongzue.dialog.v3.InputDialog
import com.kongzue.dialog.v3.TipDialog
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.ThemeUtils
import com.zenlator.cgms.util.ToastUtil
import com.zenlator.cgms.util.dateAndYMD
import com.zenlator.cgms.util.permission.PermissionListener
import com.zenlator.cgms.widget.BaseFragDialog
import com.zenlator.cgms.widget.CgmBaseDialog
import com.zenlator.cgms.widget.DownloadApkThread
import com.tencent.mmkv.MMKV

import java.io.File
import java.util.Date

object CgmConfirmDialog {
    /**
     * The update dialog currently on screen, kept here so updateHandler can dismiss it when a
     * download finishes or fails; each checkUpdateApp call replaces it.
     */
    var updateDialog: CgmBaseDialog? = null
    /**
     * Set only once storage permission has been granted, so progress messages that arrive before
     * then leave the screen unchanged.
     */
    var updateBtnProgress: TextView? = null
    var btnUpdate: StateButton? = null

    // Messages from DownloadApkThread: 0 = finished (obj is the apk path), 1 = progress in arg1, 2 = failed
    private val updateHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // Message 0 must carry the path as a String in obj, or this cast throws.
                    val path = msg.obj as String
                    LogUtils.data("download path $path")
                    // The package is installed first, and the dialog is dismissed afterwards even
                    // if installApk returned early.
                    installApk(path = path)
                    updateDialog?.dismiss()
                }
                1 -> {
                    LogUtils.data("下载进度 " + msg.arg1 + "%");
                    // For arg1 = 42 the label reads "42%  " followed by the download_update
                    // string.
                    updateBtnProgress?.text = msg.arg1.toString() + "%  " + CgmsApplication.instance.getString(R.string.download_update)
                }
                2 -> {
                    // On failure the dialog is closed rather than reset, so the user can't retry
                    // from it.
                    updateDialog?.dismiss()
                    ToastUtil.show("下载出现错误...")
                }
            }
        }
    }

    fun showTip(tipMsg: String, context: AppCompatActivity) {
        MessageDialog.show(context, tipMsg, null)
    }

    fun showAgressTip(context: AppCompatActivity) {
        val dialog = TipDialog.show(
            context,
            context.resources.getString(R.string.user_check),
            TipDialog.TYPE.WARNING
        )
        dialog.setOnDismissListener(OnDismissListener {

        })
    }

    fun showBlueTooth(context: AppCompatActivity, onClickBack: () -> Unit) {
        ConfirmDialog.show(
            context, context.resources.getString(R.string.Bluetooth),
            context.resources.getString(R.string.guide_ble)
        ) { onClickBack() }
    }

    /**
     * Builds the update prompt; force decides whether the cancel option is offered, and the
     * download only starts after the permission check in the confirm listener passes.
     */
    fun checkUpdateApp(
        context: AppCompatActivity, version: String,
        content: String,
        apkUrl: String,
        force: Int,
        onClickBack: () -> Unit,
    ) {
        updateDialog = CgmBaseDialog.DateBuilder()
            .setContentView(R.layout.dialog_update)
            .setCancelable(false)
            .setAlpha(1f)
            .setAutoDismiss(false)
            .setGravity(Gravity.CENTER)
            .build()
        // The title is formatted with the version string, and the cancel view's visibility is tied
        // to force being 0.
        updateDialog?.setText(
                R.id.tv_title,
                String.format(context.getString(R.string.title_update_version), version)
            )
            ?.setText(R.id.tv_content, content)
            ?.setVisibility(R.id.tv_cancel, force == 0)
            ?.setVisibility(R.id.tv_content, true)
            ?.setListener(R.id.tv_confirm, object : BaseFragDialog.OnListener {
                override fun onClick(dialog: BaseFragDialog?, v: View?) {
                    (context as BaseActivity<*>).checkMyPermission(object :
                        PermissionListener(PermissionListener.STORAGE) {
                        override fun onPermissionClick() {
                            // The progress label is looked up inside the dialog's own root view,
                            // so the handler writes into this dialog's layout.
                            updateBtnProgress =
                                dialog?.rootView?.findViewById(R.id.txt_update_progress)
                            val downLayout = dialog?.rootView?.findViewById<LinearLayout>(R.id.ll_download)
                            // Swaps the ll_download row for the progress label, so the text that
                            // shows progress replaces the buttons.
                            downLayout?.visibility = View.GONE
                            updateBtnProgress?.visibility = View.VISIBLE
                            // Each granted tap starts another thread, and all of them report to
                            // the same shared handler.
                            DownloadApkThread(updateHandler, apkUrl, version).start()
                        }
                    })
                }
            })?.setListener(R.id.tv_cancel, object : BaseFragDialog.OnListener {
                override fun onClick(dialog: BaseFragDialog?, v: View?) {
                    // Stores false under "CHECK_UPDATE" joined with today's dateAndYMD value, so
                    // the flag belongs to the current day only.
                    MMKV.defaultMMKV().encode("CHECK_UPDATE" + Date().dateAndYMD(), false)
                    dialog?.dismiss()
                }
            })?.showAllowingStateLoss(context.supportFragmentManager, "d3")
    }

    /**
     * Permissions are adjusted before the existence check; a missing file makes this return with
     * no install attempt.
     */
    private fun installApk(path: String) {
        val file = File(path)
        setPermission(file.path)
        if (!file.exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val contentUri = FileProvider.getUriForFile(
                CgmsApplication.instance,
                CgmsApplication.instance.packageName+".FileProvider",
                file
            )
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        CgmsApplication.instance.startActivity(intent)
    }

    /**
     * Makes the file readable by all users but writable only by its owner; a SecurityException is
     * only printed, and installation goes on.
     */
    private fun setPermission(filePath: String) {
        val file = File(filePath)
        try {
            file.setReadable(true, false)
            file.setWritable(true, true)
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    fun showLocation(context: AppCompatActivity, onClickBack: () -> Unit) {
        ConfirmDialog.show(
            context, context.resources.getString(R.string.Location_info),
            context.resources.getString(R.string.location_permission)
        ) { onClickBack() }
    }

    /**
     * Lays the buttons out vertically; only OK runs the callback, and cancel keeps the library's
     * default behaviour.
     */
    fun showBatteryIgnore(context: AppCompatActivity, onClickBack: () -> Unit) {
        val dialog = com.kongzue.dialog.v3.MessageDialog.show(
            context,
            context.resources.getString(R.string.ignore_battery),
            context.resources.getString(R.string.remain_backgroud),
            context.resources.getString(R.string.btn_ok),
            context.resources.getString(R.string.btn_cancel)
        )
        dialog.setButtonOrientation(LinearLayout.VERTICAL)
        dialog.setOnOkButtonClickListener(object : OnDialogButtonClickListener {
            override fun onClick(baseDialog: BaseDialog?, v: View): Boolean {
                onClickBack.invoke()
                if (baseDialog != null) {
                    baseDialog.doDismiss()
                }
                return true
            }
        })
    }

    /**
     * Input is capped at 30 characters, and an empty entry is still passed to the callback, unlike
     * in showDeleteUser.
     */
    fun showShareAlias(context: AppCompatActivity, onClickBack: (alias: String) -> Unit) {
        InputDialog.build(context)
            .setStyle(DialogSettings.STYLE.STYLE_IOS)
            .setTitle(context.resources.getString(R.string.make_alias))
            .setTheme(if (ThemeUtils.isLight()) DialogSettings.THEME.LIGHT else DialogSettings.THEME.DARK)
            .setMessage(context.resources.getString(R.string.set_new_alias))
            .setOkButton(
                context.resources.getString(R.string.btn_ok),
                object : OnInputDialogButtonClickListener {
                    override fun onClick(dialog: BaseDialog, v: View, inputStr: String): Boolean {
                        onClickBack.invoke(inputStr)
                        dialog.doDismiss()
                        return true
                    }
                })
            .setCancelButton(context.resources.getString(R.string.btn_cancel))
            .setInputInfo(InputInfo().setMAX_LENGTH(30))
            .setCancelable(true)
            .show()
    }

    /**
     * Same flow as showShareAlias, but with the set_alias title and no message line.
     */
    fun showFollowAlias(context: AppCompatActivity, onClickBack: (alias: String) -> Unit) {
        InputDialog.build(context)
            .setStyle(DialogSettings.STYLE.STYLE_IOS)
            .setTitle(context.resources.getString(R.string.set_alias))
            .setTheme(if (ThemeUtils.isLight()) DialogSettings.THEME.LIGHT else DialogSettings.THEME.DARK)
            .setOkButton(
                context.resources.getString(R.string.btn_ok),
                object : OnInputDialogButtonClickListener {
                    override fun onClick(dialog: BaseDialog, v: View, inputStr: String): Boolean {
                        onClickBack.invoke(inputStr)
                        dialog.doDismiss()
                        return true
                    }
                })
            .setCancelButton(context.resources.getString(R.string.btn_cancel))
            .setInputInfo(InputInfo().setMAX_LENGTH(30))
            .setCancelable(true)
            .show()
    }

    fun showDeleteUser(context: AppCompatActivity, onClickBack: (pwd: String) -> Unit) {
        InputDialog.build(context)
            .setTheme(if (ThemeUtils.theme.index == 0) DialogSettings.THEME.DARK else DialogSettings.THEME.LIGHT)
            .setTitle(context.resources.getString(R.string.Clear_information))
            .setMessage(context.resources.getString(R.string.Clear_information_content))
            .setOkButton(context.resources.getString(R.string.btn_ok),
                object : OnInputDialogButtonClickListener {
                    override fun onClick(dialog: BaseDialog, v: View, inputStr: String?): Boolean {
                        // Null or empty input skips both the callback and the explicit doDismiss,
                        // so the password is never reported as blank.
                        if (inputStr.isNullOrEmpty())
                            return true
                        onClickBack.invoke(inputStr)
                        dialog.doDismiss()
                        return true
                    }
                })
            .setCancelButton(context.resources.getString(R.string.btn_cancel))
            .setHintText(context.resources.getString(R.string.password))
            .setInputInfo(InputInfo().setMAX_LENGTH(30).setInputType(
                InputType.TYPE_TEXT_VARIATION_PASSWORD
            ))
            .setCancelable(true)
            .show()
    }

    /**
     * Passes the retry, reset and cancel callbacks unchanged to ConfirmDialog.
     */
    fun pairLinkErr(context: AppCompatActivity, onRetry: () -> Unit,onReset : ()->Unit,onCancel:()->Unit) {
        ConfirmDialog.show(context,onRetry,onReset,onCancel)
    }

    /**
     * Uses the pairing-failed title and tip text; onClickBack and onCancel are passed to
     * ConfirmDialog in that order.
     */
    fun pairErr(context: AppCompatActivity, onClickBack: () -> Unit,onCancel:()->Unit) {
        ConfirmDialog.show(
            context, context.resources.getString(R.string.Pairing_Failed),
            context.resources.getString(R.string.Bluetooth_Pair_Denied_Tip),
            onClickBack,
            onCancel
        )
    }

    /**
     * Shows a dialog with no title; its confirm button is labelled with bg_calibrate, and it is
     * always light whatever the app theme.
     */
    fun show(
        context: AppCompatActivity,
        content: String,
        onClickBack: () -> Unit
    ) {
        val dialog = com.kongzue.dialog.v3.MessageDialog.show(
            context,
            "",
            content,
            context.resources.getString(R.string.bg_calibrate),
            context.resources.getString(R.string.btn_cancel)
        )
        dialog.setButtonOrientation(LinearLayout.HORIZONTAL)
        dialog.setTheme(DialogSettings.THEME.LIGHT)
        // OK runs the callback before dismissing, so the caller's code runs while the dialog is
        // still open.
        dialog.setOnOkButtonClickListener(object : OnDialogButtonClickListener {
            override fun onClick(baseDialog: BaseDialog?, v: View): Boolean {
                onClickBack.invoke()
                LogUtils.debug("button ok")
                if (baseDialog != null) {
                    baseDialog.doDismiss()
                }
                return true
            }
        })
        // Cancel only logs and dismisses; no callback reaches the caller.
        dialog.setOnCancelButtonClickListener(object : OnDialogButtonClickListener {
            override fun onClick(baseDialog: BaseDialog?, v: View): Boolean {
                LogUtils.debug("button cancel")
                if (baseDialog != null) {
                    baseDialog.doDismiss()
                }
                return true
            }
        })
    }
}
