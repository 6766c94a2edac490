/*
 * Holds the day label of a date separator row; callers set its text directly.
 */
package app.chat.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.town.chat.R

class DayHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val dayText: TextView = itemView.findViewById(R.id.tv_day)

}
