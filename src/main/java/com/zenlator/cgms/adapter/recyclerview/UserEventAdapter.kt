/*
 * Shows at most nine preset events in item_preset rows, each with a value, a unit and a name. The
 * value always comes from the entity's getEventValue. The unit string and the name field depend on
 * whether the event is an insulin, diet, medication or exercise entity.
 */
package com.zenlator.cgms.adapter.recyclerview

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.objectbox.event.DietEntity
import com.zenlator.cgms.entity.objectbox.event.EventEntity
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity
import com.zenlator.cgms.util.Dictionary

/**
 * A null list is passed on as null, and any other list is copied into a new mutable list.
 */
class UserEventAdapter(data: List<EventEntity>?) : BaseQuickAdapter<EventEntity,BaseViewHolder>(R.layout.item_preset,data?.toMutableList()){
    /**
     * Caps the rows at nine, so with 12 events only the first 9 are bound, and with 5 events all 5
     * are.
     */
    override fun getItemCount(): Int {
        return if(data.size<=9) data.size else 9
    }
    /**
     * The runtime subtype picks the unit and name. An EventEntity of any other subtype sets no
     * text here.
     */
    override fun convert(baseViewHolder: BaseViewHolder, eventEntity: EventEntity) {
        if(eventEntity is InsulinEntity) {
            baseViewHolder.setText(R.id.tv_value, eventEntity.getEventValue(context.resources))
            baseViewHolder.setText(R.id.tv_unit,context.getString(R.string.unit_u))
            baseViewHolder.setText(R.id.tv_name, eventEntity.insulinName)
        } else if(eventEntity is DietEntity) {
            baseViewHolder.setText(R.id.tv_value, eventEntity.getEventValue(context.resources))
            baseViewHolder.setText(R.id.tv_unit,context.getString(R.string.unit_g))
            baseViewHolder.setText(R.id.tv_name, eventEntity.mealRemark)
        } else if(eventEntity is MedicationEntity) {
            baseViewHolder.setText(R.id.tv_value, eventEntity.getEventValue(context.resources))
            baseViewHolder.setText(R.id.tv_unit,context.getString(R.string.unit_mg))
            baseViewHolder.setText(R.id.tv_name, eventEntity.medicineName)
        } else if(eventEntity is ExerciseEntity) {
            baseViewHolder.setText(R.id.tv_value, eventEntity.getEventValue(context.resources))
            baseViewHolder.setText(R.id.tv_unit,context.getString(R.string.unit_min))
            // The name comes from the exercise dictionary keyed by the intensity as an Int. It is
            // null when the intensity is null, when the dictionary is null or when the key is
            // missing.
            baseViewHolder.setText(R.id.tv_name,eventEntity.intensity?.toInt()?.let { Dictionary.exerciseDict?.get(it) })
        }
    }
}
