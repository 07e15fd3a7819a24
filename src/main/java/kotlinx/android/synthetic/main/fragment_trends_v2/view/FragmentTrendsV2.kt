// The accessors that the Kotlin Android Extensions plugin generated for layout fragment_trends_v2.
package kotlinx.android.synthetic.main.fragment_trends_v2.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.R
import com.zenlator.cgms.widget.chart.MyChart

/**
 * These extensions search the receiver view's subtree, so they are called on the fragment's root
 * view, and each access repeats the lookup. This action_bar has the same name as the Activity one
 * for activity_change_phone, and the import decides which of the two applies.
 */
val View.action_bar: ActionBarWidget get() = findViewById(R.id.action_bar)
/**
 * Typed as MyChart, so the layout's chart must be a MyChart or a subclass; callers then reach its
 * band methods, such as setGridBackgroundStart, without a cast.
 */
val View.chart: MyChart get() = findViewById(R.id.chart)
/**
 * pie_chart is the library PieChart and not MyChart, so the band colouring applies only to chart.
 */
val View.pie_chart: PieChart get() = findViewById(R.id.pie_chart)
val View.recycleview: RecyclerView get() = findViewById(R.id.recycleview)
val View.rl_date_space: View get() = findViewById(R.id.rl_date_space)
val View.txt_title_tir: TextView get() = findViewById(R.id.txt_title_tir)
val View.txt_title_agp: TextView get() = findViewById(R.id.txt_title_agp)
val View.txt_title_LBGI: TextView get() = findViewById(R.id.txt_title_LBGI)
val View.txt_title_glucose: TextView get() = findViewById(R.id.txt_title_glucose)
/**
 * tv_average and tv_unit are separate TextViews; a caller that updates one leaves the other as it
 * was.
 */
val View.tv_average: TextView get() = findViewById(R.id.tv_average)
val View.tv_unit: TextView get() = findViewById(R.id.tv_unit)
val View.time_begin: TextView get() = findViewById(R.id.time_begin)
val View.time_end: TextView get() = findViewById(R.id.time_end)
val View.txt_empty_pies: TextView get() = findViewById(R.id.txt_empty_pies)
val View.txt_cgms_mintor: TextView get() = findViewById(R.id.txt_cgms_mintor)
val View.trend_hemoglobin: TextView get() = findViewById(R.id.trend_hemoglobin)
val View.iv_hemoglobin_trends: ImageView get() = findViewById(R.id.iv_hemoglobin_trends)
val View.tv_glucose_average: TextView get() = findViewById(R.id.tv_glucose_average)
val View.iv_glucose_trends: ImageView get() = findViewById(R.id.iv_glucose_trends)
val View.txt_normal_tir: TextView get() = findViewById(R.id.txt_normal_tir)
val View.txt_glucose_about: TextView get() = findViewById(R.id.txt_glucose_about)
val View.text1_1: TextView get() = findViewById(R.id.text1_1)
val View.text2_2: TextView get() = findViewById(R.id.text2_2)
