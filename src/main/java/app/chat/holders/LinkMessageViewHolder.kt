/*
 * Link message row using the inherited group message holder unchanged.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import app.chat.viewholder.GroupMessageHolder

class LinkMessageViewHolder(context: Context, itemView: View) : GroupMessageHolder(context, itemView)
