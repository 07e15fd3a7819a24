// The accessors that the Kotlin Android Extensions plugin generated for layout frag_share_follow.
package kotlinx.android.synthetic.main.frag_share_follow.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenlator.cgms.R

val View.list_follow: RecyclerView get() = findViewById(R.id.list_follow)
