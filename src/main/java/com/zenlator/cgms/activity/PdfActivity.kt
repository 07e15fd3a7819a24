/*
 * Shows a PDF report stored under a fixed name in the root of external storage, scrolled
 * vertically. The right action-bar icon shares that same file through a system chooser.
 */
package com.zenlator.cgms.activity

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import androidx.core.content.FileProvider
import com.joanzapata.pdfview.PDFView
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.base.BaseActivity
import com.zenlator.cgms.viewmodel.UserViewModel
import java.io.File

class PdfActivity : BaseActivity<UserViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)
        findViewById<ActionBarWidget>(R.id.action_bar).leftIcon.setOnClickListener {
            finish()
        }
        // Built once, so the viewer and the share button both point at the same file.
        val destPath = Environment.getExternalStorageDirectory().toString() + File.separator + "评估报告.pdf"
        findViewById<ActionBarWidget>(R.id.action_bar).rightIcon.setOnClickListener {
            shareTxtFile(destPath)
        }
        findViewById<PDFView>(R.id.pdfview).fromFile(File(destPath))
                .showMinimap(false)
                .enableSwipe(true)
                .swipeVertical(true)
                .load()
    }

    /**
     * Shares the file as application/pdf through a content URI rather than a raw file path.
     */
    fun shareTxtFile(filePath: String) {
        val file = File(filePath)

        val intent = Intent()
        intent.action = Intent.ACTION_SEND

        // The authority must match a FileProvider declared by the app, and the file must lie under
        // one of its configured paths, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this, "com.zenlator.cgms.FileProvider", file)

        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = "application/pdf"

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Lets whichever app the user picks read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.title_share_file)))


    }
}
