// The accessors that the Kotlin Android Extensions plugin generated for layout frag_share_follow.
package kotlinx.android.synthetic.main.frag_share_follow

import android.view.View
import androidx.fragment.app.Fragment
import com.zenlator.cgms.R

val Fragment.ll_list: View get() = requireView().findViewById(R.id.ll_list)
