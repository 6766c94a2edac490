/*
 * Wraps a row view for RecyclerView, with no binding of its own.
 */
package app.chat.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
