// The accessors that the Kotlin Android Extensions plugin generated for layout fragment_warming_up.
package kotlinx.android.synthetic.main.fragment_warming_up

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenlator.cgms.R

val Fragment.tv_warm_up_remaining: TextView get() = requireView().findViewById(R.id.tv_warm_up_remaining)
val Fragment.txt_unit_min: View get() = requireView().findViewById(R.id.txt_unit_min)
val Fragment.txt_remain_label: View get() = requireView().findViewById(R.id.txt_remain_label)
val Fragment.tv_rising: TextView get() = requireView().findViewById(R.id.tv_rising)
