/*
 * Builds the tab titles for a MagicIndicator navigator from a list of strings. Each title inflates
 * a layout with a text and an underline view sized to the text. A selected title takes the theme
 * accent colour and shows the underline; a deselected one takes colorNavUnSelect and hides it. A
 * click reports the tapped index through onClick and then moves the indicator to that index.
 * getIndicator returns null, so the underline view inside each title is the only selection mark.
 */
package com.zenlator.cgms.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.zenlator.cgms.R
import com.zenlator.cgms.util.ThemeUtils
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class HistoryNavAdapter(var mListTitle: List<String>, val magicIndicator: MagicIndicator, val onClick: (Int) -> Unit) : CommonNavigatorAdapter() {

    override fun getCount(): Int = mListTitle.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        // Reads appColorAccent from the current theme. getColor falls back to 0xFF00FF when the
        // attribute is absent.
        val typedArray = context.theme.obtainStyledAttributes(intArrayOf(R.attr.appColorAccent))
        val color = typedArray.getColor(0, 0xFF00FF)
        // The TypedArray is recycled once the colour int is copied out, and the listener below
        // keeps using that copy.
        typedArray.recycle()

        val iPagerTitleView = CommonPagerTitleView(context)
        val customLayout = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_layout, null)
        val titleImg = customLayout.findViewById<View>(R.id.title_img)
        val titleText = customLayout.findViewById<TextView>(R.id.title_text)

        titleText.text = mListTitle[index]
        // Width in pixels of the title as drawn with the text view's own paint. A title measuring
        // 96.7 px gives an underline 96 px wide, because toInt truncates.
        val widthPaint = titleText.paint.measureText(mListTitle[index])

        titleImg.layoutParams.width = widthPaint.toInt()

        iPagerTitleView.setContentView(customLayout)
        // This colour is resolved once for each title view and captured by the deselect callback.
        val colorNavUnSelect = ThemeUtils.getTypeValue(context, R.attr.colorNavUnSelect)

        // Only selection changes restyle the title. onEnter and onLeave are empty, so swiping does
        // not blend the colours.
        iPagerTitleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
            override fun onSelected(index: Int, totalCount: Int) {
                titleText.setTextColor(color)
                titleImg.visibility = View.VISIBLE
            }

            override fun onDeselected(index: Int, totalCount: Int) {
                titleImg.visibility = View.INVISIBLE
                titleText.setTextColor(colorNavUnSelect)
            }

            override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            }

            override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            }
        }
        iPagerTitleView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The callback runs first. The indicator is then told directly of the new page
                // with a zero scroll offset, so the titles restyle without waiting for the pager
                // to report the change.
                onClick.invoke(index)
                magicIndicator.onPageSelected(index)
                magicIndicator.onPageScrolled(index, 0f, 0)
            }
        })
        return iPagerTitleView
    }

    override fun getIndicator(context: Context): IPagerIndicator? = null
}
