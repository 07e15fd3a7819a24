/*
 * Binds a sectioned event history list. Header rows show a date; item rows show a time, two value
 * texts and a type icon. Header dates use a format from LanguageUnitManager read at construction,
 * and notifyDateFormat re-reads it so headers bound afterwards use the new format. Each item row
 * first gets generic text from the entity's event and value descriptions and is then restyled by
 * case. Hypo and hyper events turn red or yellow, show an error icon and hide the second text.
 * Other events get the theme text colour, and insulin, diet, medication and exercise rows also get
 * a fixed label with the details moved to the second text.
 */
package com.zenlator.cgms.adapter.recyclerview

import android.content.Context
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity
import com.zenlator.cgms.entity.objectbox.event.DietEntity
import com.zenlator.cgms.entity.objectbox.event.EventSection
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity
import com.zenlator.cgms.manager.LanguageUnitManager
import com.zenlator.cgms.util.ThemeUtils
import java.text.SimpleDateFormat

class EventAdapter(mContext: Context, data: MutableList<EventSection>)
    : BaseSectionQuickAdapter<EventSection, BaseViewHolder>(R.layout.item_event_header, R.layout.item_event, data) {

    var mFormatD: SimpleDateFormat = LanguageUnitManager.languageUnitByIndex(mContext).historyDateFormat
    /**
     * "H:mm" gives 24-hour time with no leading zero on the hour, for example 9:05 or 21:30.
     */
    private val mFormatT: SimpleDateFormat = SimpleDateFormat("H:mm")
    /**
     * Kept so that notifyDateFormat and the fixed row labels can reach the context passed to the
     * constructor.
     */
    val context_: Context = mContext

    fun notifyDateFormat() {
        mFormatD = LanguageUnitManager.languageUnitByIndex(context_).historyDateFormat
    }

    override fun convert(holder: BaseViewHolder, item: EventSection) {
        val description = item.entity.getEventDescription(context.resources)
        holder.setText(R.id.tv_time, mFormatT.format(item.entity.time))
        // Every colon is removed from the shown text, while the comparisons below still use the
        // unstripped description.
        holder.setText(R.id.tv_value1, description?.replace(":", ""))
        holder.setText(R.id.tv_value2, item.entity.getValueDescription(context.resources))
        // Rows are recycled, so this visibility is reset on every bind before the hypo and hyper
        // branches may hide it again.
        holder.setVisible(R.id.tv_value2, true)
        when {
            // Matching is by localized string, so the description must equal hypo_item exactly to
            // get this styling.
            description == context.getString(R.string.hypo_item) -> {
                holder.setTextColorRes(R.id.tv_value1, R.color.red)
                holder.setTextColorRes(R.id.tv_value2, R.color.red)
                holder.setVisible(R.id.tv_value2, false)
                holder.setImageResource(R.id.iv_type_event, R.drawable.ic_history_error)
            }
            description == context.getString(R.string.hyper_item) -> {
                holder.setTextColorRes(R.id.tv_value1, R.color.yellow)
                holder.setTextColorRes(R.id.tv_value2, R.color.yellow)
                holder.setVisible(R.id.tv_value2, false)
                holder.setImageResource(R.id.iv_type_event, R.drawable.ic_history_error)
            }
            else -> {
                // Colours are set here too, so a recycled row that was red or yellow returns to
                // the theme text colour.
                val textColor = ThemeUtils.getTypeValue(context, R.attr.textColorPrimary)
                holder.setTextColor(R.id.tv_value1, textColor)
                holder.setTextColor(R.id.tv_value2, textColor)

                // Glucose rows keep the generic texts and only change the icon, while the other
                // types below replace both texts.
                if (item.entity is BloodGlucoseEntity) {
                    holder.setImageResource(R.id.iv_type_event, R.drawable.ic_history_gulcose)
                } else if (item.entity is InsulinEntity) {
                    // The second text becomes the event description, a space and then the value
                    // description; tv_value1 gets a fixed type label instead.
                    holder.setText(R.id.tv_value2, item.entity.getEventDescription(context.resources) + " " + item.entity.getValueDescription(context.resources))
                    holder.setText(R.id.tv_value1, context_.getString(R.string.event_insulin))
                    // The light icon variant is chosen when ThemeUtils.isLight() is true, and the
                    // same rule applies to each type below.
                    holder.setImageResource(R.id.iv_type_event, if (ThemeUtils.isLight()) R.drawable.ic_history_insluin_light else R.drawable.ic_history_insluin)
                } else if (item.entity is DietEntity) {
                    holder.setText(R.id.tv_value2, item.entity.getEventDescription(context.resources) + " " + item.entity.getValueDescription(context.resources))
                    holder.setText(R.id.tv_value1, context_.getString(R.string.event_carbs))
                    holder.setImageResource(R.id.iv_type_event, if (ThemeUtils.isLight()) R.drawable.ic_history_diet_light else R.drawable.ic_history_diet)
                } else if (item.entity is MedicationEntity) {
                    holder.setText(R.id.tv_value2, item.entity.getEventDescription(context.resources) + " " + item.entity.getValueDescription(context.resources))
                    holder.setText(R.id.tv_value1, context_.getString(R.string.event_medicine))
                    holder.setImageResource(R.id.iv_type_event, if (ThemeUtils.isLight()) R.drawable.ic_history_ed_light else R.drawable.ic_history_ed)
                } else if (item.entity is ExerciseEntity) {
                    // Exercise rows use getIntensityName instead.
                    holder.setText(R.id.tv_value2, item.entity.getIntensityName(context.resources) + " " + item.entity.getValueDescription(context.resources))
                    holder.setText(R.id.tv_value1, context_.getString(R.string.event_exercise))
                    holder.setImageResource(R.id.iv_type_event, if (ThemeUtils.isLight()) R.drawable.ic_history_sport_light else R.drawable.ic_history_sport)
                }

            }
        }
    }

    override fun convertHeader(holder: BaseViewHolder, item: EventSection) {
        // The date comes from the header entity's time, formatted with whatever mFormatD holds at
        // bind time.
        holder.setText(R.id.tv_time, mFormatD.format(item.entity.time))
    }

}
