/*
 * Holds a date row's view and exposes its day label for an adapter to set.
 */
package app.chat.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.town.chat.R

class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val dayText: TextView = itemView.findViewById(R.id.tv_day)
}
