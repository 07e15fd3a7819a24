// The accessors that the Kotlin Android Extensions plugin generated for layout activity_change_phone.
package kotlinx.android.synthetic.main.activity_change_phone

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R

/**
 * Each property calls findViewById on every access, with no caching, and searches only the content
 * view of the Activity it is called on.
 */
val Activity.action_bar: ActionBarWidget get() = findViewById(R.id.action_bar)
val Activity.btn_get_code: TextView get() = findViewById(R.id.btn_get_code)
val Activity.et_username: EditText get() = findViewById(R.id.et_username)
val Activity.et_code: EditText get() = findViewById(R.id.et_code)
/**
 * button_regist is typed only as View, so callers get no button methods without a cast.
 */
val Activity.button_regist: View get() = findViewById(R.id.button_regist)
