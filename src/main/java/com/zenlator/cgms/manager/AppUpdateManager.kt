/*
 * Provides one shared object for the app update flow and for log upload. Update checks send a GET
 * to the update URL and pass the reply to CheckUpdateCallback, unless a per-day preference flag
 * turns them off. Log upload first checks that external storage is mounted. It then starts a
 * coroutine that runs download on the IO dispatcher. download writes the last 30 days of CGM
 * history as JSON into the log folder, zips that folder's entries with ZipFolder and ZipFiles, and
 * posts the zip as a multipart form. Dialogs are always shown on the main thread: through
 * withContext(Dispatchers.Main) before the work, and through a main-looper Handler from the OkHttp
 * callbacks.
 */
package com.zenlator.cgms.manager

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kongzue.dialog.v3.TipDialog
import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity_
import com.zenlator.cgms.http.Url
import com.zenlator.cgms.constants.LocalPreference
import com.zenlator.cgms.util.dateAndYMD
import com.zenlator.cgms.util.DeviceHelper
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.widget.ArrowDownloadButton
import com.rxlife.coroutine.RxLifeScope
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class AppUpdateManager {
    /**
     * Holds the progress button inside the update dialog's layout; set by updateDialog and null
     * until then.
     */
    internal var updateBtnProgress: ArrowDownloadButton? = null
    internal var updateDialog: AlertDialog? = null

    /**
     * Activity that installApk starts the installer from; while it is null, installApk builds the
     * intent but starts nothing.
     */
    var context: AppCompatActivity? = null

    companion object {
        /**
         * Created eagerly with the companion, so every instance() call returns this same object
         * and its fields are shared.
         */
        private val instance = AppUpdateManager()

        fun instance(): AppUpdateManager {
            return instance
        }
    }

    /**
     * 检测更新
     */
    fun checkUpdateApp(context: AppCompatActivity, isNeed: Boolean = false) {
        // The key appends Date().dateAndYMD() to CHECK_UPDATE, and decodeBool defaults to true, so
        // with no stored value the check runs; isNeed true skips this gate.
        if (!isNeed && !MMKV.defaultMMKV().decodeBool(LocalPreference.CHECK_UPDATE + Date().dateAndYMD(), true)) return
        // enqueue returns at once, and CheckUpdateCallback receives the reply on an OkHttp worker
        // thread.
        OkHttpClient().newCall(Request.Builder().url(Url.UPDATE_URL).get().build()).enqueue(CheckUpdateCallback(context, isNeed))
    }

    fun launchAppDetail(appPkg: String, marketPkg: String = "") {
        try {
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) intent.setPackage(marketPkg)
            // NEW_TASK is required because the activity is started from the application object,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            CgmsApplication.instance.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a non-cancelable, 200dp-wide, centered dialog with layout_update and starts its
     * download button animating; the dialog and the button are both kept in fields.
     */
    private fun updateDialog(context: Context, url: String, varName: String) {

        updateDialog = AlertDialog.Builder(context).create()
        // The dialog is shown before setContentView so its own layout is already installed;
        // setContentView then replaces it with layout_update.
        updateDialog!!.show()
        val window = updateDialog!!.window
        window!!.setContentView(R.layout.layout_update)
        val lp = window.attributes
        lp.width = DensityUtil.dp2px(200f) //宽高可设置具体大小
        lp.gravity = Gravity.CENTER
        updateDialog?.setCancelable(false)
        // Reassigning the attributes is what applies the width and gravity changes to the window.
        window.attributes = lp
        updateBtnProgress = updateDialog!!.findViewById<ArrowDownloadButton>(R.id.btn_update)
        updateBtnProgress!!.startAnimating()
    }

    private fun installApk(path: String) {
        val file = File(path)
        setPermission(file.path)
        // The chmod runs first; if the file is missing, no install intent is built.
        if (!file.exists()) return
        LogUtils.data("Intent 安装apk $context")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本是否在7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(
                FileProvider.getUriForFile(
                    CgmsApplication.instance,
                    CgmsApplication.instance.packageName + ".FileProvider",
                    file
                ),
                "application/vnd.android.package-archive"
            )
        } else {
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        }
        context?.startActivity(intent)
    }

    /**
     * 更改文件权限
     */
    private fun setPermission(filePath: String) {
        // 777 makes the file readable, writable and executable by all; exec starts a separate
        // process and does not wait for it.
        val command = "chmod 777 $filePath"
        val runtime = Runtime.getRuntime()
        try {
            runtime.exec(command)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 打包日志和最近30天的数据并上传
     */
    fun uploadLog(context: AppCompatActivity) {
        // Without mounted external storage, an error tip is shown and nothing is packed.
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
            LogUtils.e_BLE("HasSDCard false")
            TipDialog.show(context, context.resources.getString(R.string.log_upload_fail), TipDialog.TYPE.ERROR)
            return
        }

        // The log folder is <external storage>/aidex/log, and the zip is written beside it in
        // aidex/. The zip is named from the device name, the installed version and the stored
        // userId, with "unkown" when no userId exists.
        val logPath: String = Environment.getExternalStorageDirectory()
            .absolutePath + "/aidex/"
        val logFile = File("$logPath/log")//app 的log文件夹
        val filePath =
            logPath + "AiDEX_" + DeviceHelper.deviceName() + "_version" + DeviceHelper.installVersion() + "_" + MMKV.defaultMMKV()
                .decodeString("userId", "unkown") + ".zip"
        LogUtils.debug("fixed back")
        // When the log folder is missing, only an error is logged: no export, zip or upload
        // happens.
        if (logFile.isDirectory) {
            // The arguments are the block, then error, start and finally handlers; on error the
            // wait dialog shown by download is dismissed.
            RxLifeScope().launch({
                val thread = Thread.currentThread()
                LogUtils.debug("Thread : ---->>>> " + thread.name)
                // File, database and zip work runs on the IO dispatcher, off the calling thread.
                withContext(Dispatchers.IO) {
                    download(context, logFile, filePath)
                }
            },
                { WaitDialog.dismiss() },{},{})
        } else {
            LogUtils.error("not exists")
        }
    }

    /**
     * Exports recent history into logFile, zips every entry of logFile to pathZip, and uploads the
     * zip if it exists. The upload result appears later as a tip from the request callback.
     */
    suspend fun download(context: AppCompatActivity, logFile: File, pathZip: String) {
        // Dialogs must be created on the main thread, so this switches there before the IO work
        // starts.
        withContext(Dispatchers.Main) {
            WaitDialog.show(context, context.resources.getString(R.string.log_uploading))
        }
        val cgmBox = CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java)

        val currentDate = Date()
        // 30 * 24 * 3600 * 1000 = 2,592,000,000, which exceeds Int's 2,147,483,647; the 30L keeps
        // the arithmetic in Long.
        val dateBefore = Date(currentDate.time - 30L * 24 * 3600 * 1000)//时间间隔
        // Selects the history rows whose deviceTime lies between 30 days ago and now.
        val datas = cgmBox.query().between(CgmHistoryEntity_.deviceTime, dateBefore, currentDate).build().find()
        LogUtils.data("反馈最近30天的数据 ${datas.size}")
        val collectionType =
            object : TypeToken<kotlin.collections.ArrayList<CgmHistoryEntity>>() {}.type
        val jsonStr = Gson().toJson(datas, collectionType)
        val newFile = File(logFile, "CgmHistory.json")
        // Removes any earlier export, so the file holds only this run's data.
        if (newFile.exists()) {
            newFile.delete()
        }
        val fos = FileOutputStream(newFile)
        fos.write(jsonStr.toByteArray(Charsets.UTF_8))
        fos.close()
        LogUtils.data("save succ")

        // The listing includes the CgmHistory.json just written, so that file is zipped whenever
        // the write succeeded.
        val files = logFile.listFiles()
        if (files.size > 0) {
            ZipFolder(pathZip, files)
        }
        // ZipFolder prints its errors instead of throwing, so the zip file's existence is the only
        // check before uploading.
        if (File(pathZip).exists()) {
            val client = OkHttpClient()
            val file = File(pathZip)
            val fileBody: RequestBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            // The form has an appName field and a file part whose filename is built the same way
            // as the local zip name.
            val body: RequestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("appName", "cgms")
                .addFormDataPart(
                    "file",
                    "AiDEX_" + DeviceHelper.deviceName() + "_version" + DeviceHelper.installVersion() + "_" + MMKV.defaultMMKV()
                        .decodeString(
                            "userId",
                            "unkown"
                        ) + ".zip",
                    fileBody
                ).build()
            val request: Request = Request.Builder().url(Url.UPLOAD_LOG).post(body).build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LogUtils.error("error")
                    // Callbacks run on an OkHttp worker thread, so UI work is posted to the main
                    // looper.
                    Handler(Looper.getMainLooper()).post {
                        WaitDialog.show(context, context.resources.getString(R.string.log_upload_fail), TipDialog.TYPE.ERROR)
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    Handler(Looper.getMainLooper()).post {
                        // The tip text and type both follow response.isSuccessful, which is true
                        // for HTTP codes 200 to 299.
                        val dialog = TipDialog.show(context,
                            context.resources.getString(if (response.isSuccessful) R.string.str_succ else R.string.log_upload_fail),
                            if (response.isSuccessful) TipDialog.TYPE.SUCCESS else TipDialog.TYPE.ERROR)
                        dialog.setOnDismissListener {
                        }
                    }
                    // This reads and consumes the body; the posted block uses only isSuccessful,
                    // which does not need the body.
                    LogUtils.error("Succ faceback:" + response.body?.string())
                }
            })
        }
    }

    /**
     * Writes each given item into a new zip at pathZip. Entry names are relative to each item's
     * parent, so a child of a folder becomes folder/name. Returns pathZip even when writing
     * failed.
     */
    fun ZipFolder(pathZip: String, files: Array<File>): String {
        //创建ZIP
        try {
            // FileOutputStream creates or overwrites pathZip, so an archive from an earlier upload
            // is replaced.
            val outZipFile = ZipOutputStream(FileOutputStream(File(pathZip)))
            for (file in files) {
                // Splitting into parent plus separator and name makes entry names start at the
                // item itself; for example, /x/log/a.txt becomes the entry a.txt.
                ZipFiles(file.parent + File.separator, file.name, outZipFile)
            }
            //完成和关闭
            outZipFile.finish()
            outZipFile.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return pathZip
    }

    /**
     * Adds one path to the stream. A file becomes an entry named by fileString, its path below
     * folderString, and an empty folder becomes a "name/" directory entry. A non-empty folder
     * recurses into each child.
     * Errors are printed, so other paths are still added.
     */
    private fun ZipFiles(
        folderString: String,
        fileString: String,
        zipOutputSteam: ZipOutputStream?,
    ) {
        // With no stream there is nowhere to write, so nothing is added.
        if (zipOutputSteam == null) return
        try {
            val file = File(folderString + fileString)
            if (file.isFile) {
                val zipEntry = ZipEntry(fileString)
                val inputStream = FileInputStream(file)
                zipOutputSteam.putNextEntry(zipEntry)
                var len: Int
                val buffer = ByteArray(4096)
                // Copies in 4096-byte chunks. read returns -1 at end of file, and len limits each
                // write, so a final partial chunk is written without padding.
                while (inputStream.read(buffer).also { len = it } != -1) {
                    zipOutputSteam.write(buffer, 0, len)
                }
                inputStream.close()
                zipOutputSteam.closeEntry()
            } else {
                //文件夹
                val fileList = file.list()
                //没有子文件和压缩
                if (fileList.size <= 0) {
                    // The trailing separator marks a directory entry, which keeps the empty folder
                    // in the archive.
                    val zipEntry = ZipEntry(fileString + File.separator)
                    zipOutputSteam.putNextEntry(zipEntry)
                    zipOutputSteam.closeEntry()
                }
                //子文件和递归
                for (i in fileList.indices) {
                    // folderString stays fixed while fileString grows, for example from sub to
                    // sub/a.txt, so nested entry names keep their path below the top parent.
                    ZipFiles(folderString,
                        fileString + "/" + fileList[i],
                        zipOutputSteam)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
