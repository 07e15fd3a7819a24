/*
 * Extension helpers that turn epoch-millisecond Longs and Dates into text with SimpleDateFormat,
 * parse text back into Dates, round Doubles into strings, show toasts, and map request failures to
 * numeric codes and user-facing messages. Each date helper builds its own SimpleDateFormat on
 * every call, so the only state shared between calls is df1.
 */
package com.zenlator.cgms.util

import android.content.Context
import android.widget.Toast

import com.google.gson.JsonSyntaxException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.TimeoutCancellationException

import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException

/**
 * Shared, reassignable formatter that always prints exactly one decimal place, e.g. 3.27 becomes
 * "3.3" and 2.0 becomes "2.0". Its decimal separator follows the default locale.
 */
var df1 = DecimalFormat("0.0")
//日期格式化
fun Long.date(pattern: String = "yyyy-MM-dd"): String {
    // The Long receiver is read as milliseconds since the epoch; SimpleDateFormat.format accepts a
    // Number and formats it as a Date.
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}

fun Date.dateAndYMD(pattern: String = "yyyy-MM-dd"): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}
fun Date.dateAndYM(pattern: String = "yyyy-MM"): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}
fun String.dateAndYM(pattern: String = "yyyy-MM"): Date {
    // With no Locale argument, the default locale is used. parse throws java.text.ParseException
    // when the start of the string does not match the pattern, e.g. "2024/05" against "yyyy-MM".
    val sdf = SimpleDateFormat(pattern)
    return sdf.parse(this)
}
fun Double.To1Num(): String {
    return df1.format(this);
}
fun Date.dateAndTime(pattern: String = "yyyy-MM-dd HH:mm"): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}
fun Date.dateAndTimeHour(pattern: String = "HH:mm"): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}
/**
 * The Z field writes an RFC 822 zone offset such as +0800, so the parsing counterpart below
 * expects that same suffix.
 */
fun Date.dateAndTimeS(pattern: String = "yyyy-MM-dd HH:mm:ssZ"): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}
//日期格式化
fun Long.dateAndTime(pattern: String = "yyyy-MM-dd HH:mm"): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}
fun String.dateAndTime(pattern: String = "yyyy-MM-dd HH:mm"): Date {
    val sdf = SimpleDateFormat(pattern)
    return sdf.parse(this)
}
fun String.dateAndTimeHour(pattern: String = "HH:mm"): Date {
    val sdf = SimpleDateFormat(pattern)
    return sdf.parse(this)
}
fun String.dateAndTimeS(pattern: String = "yyyy-MM-dd HH:mm:ssZ"): Date {
    val sdf = SimpleDateFormat(pattern)
    return sdf.parse(this)
}
//日期格式化
fun Long.dateAndTimeAll(pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}
fun Long.dateNoDay(pattern: String = "yyyy-MM"): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}


fun Date.dateHourMinute(pattern: String = "MM-dd HH:mm"): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}
fun Long.dateHourMinute(pattern: String = "MM-dd HH:mm"): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(this)
}

//toast扩展方法
fun Any.toast(context: Context, duration: Int = Toast.LENGTH_SHORT): Toast {
    val toast = Toast.makeText(context, this.toString(), duration)
    // apply shows the toast and then returns that same instance, so the caller can cancel it
    // later.
    return toast.apply { show() }
}
fun Double.keepPoint(pointNo: String="%.2f"): String {
    // Formats with the default locale, so 3.14159 gives "3.14" but may use a comma as the
    // separator.
    return java.lang.String.format(pointNo,this)
}
fun Double.keepPointOne(pointNo: String="%.1f"): String {
    return java.lang.String.format(pointNo,this)
}

fun Throwable.getCode(): Int {
        // Both exception branches supply a code as text; any other throwable is given "-1".
        val errCode = when (this) {
            is HttpStatusCodeException -> this.statusCode
            is ParseException -> this.errorCode
            else -> "-1"
        }
        // A code that is not a number, e.g. "abc", also becomes -1.
        return try { errCode.toInt() } catch (e: Exception) { -1 }
    }

/**
 * 获取异常消息
 * @receiver Throwable
 * @return String
 */
fun Throwable.getMsg(): String = when (this) {
        is UnknownHostException -> "当前无网络，请检查你的网络设置"
        is SocketTimeoutException,
        is TimeoutException,
        is TimeoutCancellationException -> "连接超时,请稍后再试"
        is ConnectException -> "网络不给力，请稍候重试！"
        is HttpStatusCodeException -> "Http状态码异常"
        is JsonSyntaxException -> "数据解析失败,请检查数据是否正确"
        is ParseException -> this.message ?: this.errorCode
        else -> "请求失败，请稍后再试${this.message}"
    }
