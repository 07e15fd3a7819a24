// The accessors that the Kotlin Android Extensions plugin generated for layout fragment_history_v2.
package kotlinx.android.synthetic.main.fragment_history_v2.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenlator.cgms.R

val View.recycler: RecyclerView get() = findViewById(R.id.recycler)
val View.refresh: SmartRefreshLayout get() = findViewById(R.id.refresh)
val View.title_time: TextView get() = findViewById(R.id.title_time)
val View.ll_history: View get() = findViewById(R.id.ll_history)
