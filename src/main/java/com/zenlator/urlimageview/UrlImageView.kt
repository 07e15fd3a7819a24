package com.zenlator.urlimageview

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import java.net.URL
import kotlin.concurrent.thread

/**
 * An image view that shows the picture at an address: http(s) addresses are downloaded in the
 * background, file:// and content:// addresses are read directly.
 */
class UrlImageView : AppCompatImageView {
    private var imageUrl: String? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setImageUrl(url: String?) {
        imageUrl = url
        if (url.isNullOrBlank()) {
            return
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            setImageBitmap(context.contentResolver.openInputStream(Uri.parse(url))?.use { BitmapFactory.decodeStream(it) })
            return
        }
        thread {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            post {
                // A later call may have asked for another picture meanwhile.
                if (bitmap != null && url == imageUrl) {
                    setImageBitmap(bitmap)
                }
            }
        }
    }
}
