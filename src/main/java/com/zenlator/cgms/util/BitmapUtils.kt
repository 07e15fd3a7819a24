package com.zenlator.cgms.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat

/**
 * init must run first (CgmsApplication does), because the chart datasets decode their icons in
 * companion objects.
 */
object BitmapUtils {
    private lateinit var context: Context

    fun init(ctx: Context) {
        context = ctx.applicationContext ?: ctx
    }

    fun dp2px(dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * The drawable resId drawn onto a w x h pixel bitmap.
     */
    fun getBitmapFromResource(resId: Int, w: Float, h: Float): BitmapDrawable {
        val drawable = ContextCompat.getDrawable(context, resId)!!
        val bitmap = Bitmap.createBitmap(w.toInt(), h.toInt(), Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, w.toInt(), h.toInt())
        drawable.draw(Canvas(bitmap))
        return BitmapDrawable(context.resources, bitmap)
    }
}
