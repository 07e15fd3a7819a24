package com.zenlator.cgms.adapter.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.ShareUserEntity

/**
 * The users I follow: each row has a switch for whether their data is shown (the opposite of
 * hide), an alias control and a delete control.
 */
class ShareFollowAdapter(
    private val data: ArrayList<ShareUserEntity>,
    val type: Int,
    val onDelete: (id: String?) -> Unit,
    val onAlias: (id: String) -> Unit
) : RecyclerView.Adapter<ShareFollowAdapter.ViewHolder>() {
    private var onCheckedChangeListener: ((View, String?, Boolean) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txt_name)
        val visible: CompoundButton = view.findViewById(R.id.sw_visible)
        val alias: View = view.findViewById(R.id.txt_alias)
        val delete: View = view.findViewById(R.id.txt_delete)
    }

    fun getData(): List<ShareUserEntity> = data

    /**
     * The listener gets the switch, the row's id and whether the row's data is now shown.
     */
    fun setOnCheckedChangeListener(listener: (View, String?, Boolean) -> Unit) {
        onCheckedChangeListener = listener
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_share_follow, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        // Alias first, then email, then phone number; empty or blank values fall through.
        holder.name.text = if (item.userAlias.isNullOrEmpty()) (if (item.user?.emailAddress.isNullOrBlank()) item.user?.phoneNumber else item.user?.emailAddress) else item.userAlias
        // The listener is set after the state, so binding does not report a change.
        holder.visible.setOnCheckedChangeListener(null)
        holder.visible.isChecked = !item.hide
        holder.visible.setOnCheckedChangeListener { button, isChecked ->
            onCheckedChangeListener?.invoke(button, item.id, isChecked)
        }
        holder.alias.setOnClickListener { onAlias(item.id ?: "") }
        holder.delete.setOnClickListener { onDelete(item.id) }
    }
}
