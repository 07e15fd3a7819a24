/*
 * Handles the reply to the update check by parsing its JSON and comparing the installed version
 * with data.version. When verSionCompare returns true, the update confirmation dialog opens on the
 * UI thread with the description, download path and force flag. Otherwise, a tip saying the
 * version is current appears only if the check was requested with isNeed. Network failures and
 * parse errors end silently.
 */
package com.zenlator.cgms.manager

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.v3.TipDialog
import com.zenlator.cgms.R
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.util.DeviceHelper
import com.zenlator.cgms.util.LogUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class CheckUpdateCallback(private val context:AppCompatActivity, val isNeed:Boolean):Callback{

    override fun onFailure(call: Call, e: IOException) {
    }

    override fun onResponse(call: Call, response: Response) {
        val result=response.body?.string()
        LogUtils.debug("result update:"+result)
        try {
            // A null or non-JSON body makes JSONObject throw, and a missing data object makes
            // data.optString throw; both cases fall into the empty catch and show nothing.
            val json=JSONObject(result)
            val data=json.optJSONObject("data")
            val serverVersion=data.optString("version")
            val isNeedUpdate=DeviceHelper.verSionCompare(DeviceHelper.installVersion(),serverVersion)
            LogUtils.debug("isNeedUpdate :$isNeedUpdate")
            val downloadPath=data.optString("downloadpath")
            if(isNeedUpdate){
                // onResponse runs off the main thread, so both dialogs are moved to it here and
                // below.
                context.runOnUiThread {
                    CgmConfirmDialog.checkUpdateApp(context,serverVersion,data.optString("description"),downloadPath,data.optInt("force")){}
                }
            }else{
                if(isNeed){
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post{
                        TipDialog.show(context,context.getString(R.string.verson_last), TipDialog.TYPE.SUCCESS)
                    }
                }
            }
        }catch (e:Exception){

        }
    }

}
