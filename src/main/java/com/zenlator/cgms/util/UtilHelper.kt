/*
 * Downloads a PDF from a URL into external storage and reports the result as a Boolean on the
 * "padDownload" LiveEventBus channel. download schedules the first attempt after 6 seconds, and
 * the handler then calls downloadPDF. A response whose body is 100 KiB or smaller schedules
 * another attempt after 4 seconds. The shared counter num limits how many attempts the handler
 * runs.
 */
package com.zenlator.cgms.util

import android.os.Environment
import android.os.Handler
import android.os.Message
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object UtilHelper {

        /**
         * Counts the messages the handler has handled; download resets it to 1.
         */
        var num = 1
        val handler: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Example: the first message runs with num 1, which becomes 2. The first retry
                // runs with 2, which becomes 3. The second retry sees 3 and posts false, so at
                // most two requests are made.
                if(num>=3){
                    LogUtils.data("重试超过三次，下载失败")
                    LiveEventBus.get<Boolean>("padDownload").post(false)
                    num = 1
                    return
                }
                downloadPDF(msg.obj as String)
                num++
            }
        }

        fun download(url : String){
            num = 1 //发起下载后恢复重试次数
            // Drops any queued attempt so that a new call does not stack a second retry chain.
            handler.removeMessages(1)
            val message = Message.obtain()
            message.obj = url
            message.what = 1
            handler.sendMessageDelayed(message,6000)
        }

        fun downloadPDF(url: String) {

            val destPath = Environment.getExternalStorageDirectory().toString() +
                    File.separator + "评估报告.pdf"
            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()
            val call = client.newCall(request)

            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A network failure posts false at once and cancels any queued retry, without
                    // touching num.
                    handler.removeMessages(1)
                    LogUtils.data("下载失败....")
                    LiveEventBus.get<Boolean>("padDownload").post(false)
                }

                override fun onResponse(call: Call, response: Response) {
                    // A missing body or an unknown length (OkHttp reports -1) falls below the
                    // threshold and is retried.
                    val length = response.body?.contentLength()?:0L
                    LogUtils.data("length : $length")
                    if(length >100*1024L){
                        val inputStream = response.body!!.byteStream()
                        val file = File(destPath)
                        if(!file.exists()){
                            file.createNewFile()
                        }
                        // Opening the stream without append overwrites any earlier report at the
                        // same path.
                        val outputStream = FileOutputStream(file)
                        val buffer = ByteArray(1024)
                        var len = 0
                        while (inputStream.read(buffer).also { len = it } != -1) {
                            outputStream.write(buffer, 0, len)
                        }
                        inputStream.close()
                        outputStream.close()
                        LiveEventBus.get<Boolean>("padDownload").post(true)
                    }else{
                        response.close()
                        val message = Message.obtain()
                        message.obj = url
                        message.what = 1
                        // The handler decides whether this retry still runs or the limit has been
                        // reached.
                        handler.sendMessageDelayed(message,4000)
                    }
                }
            })
        }

}
