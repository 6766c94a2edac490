/*
 * Adds nothing to GroupMessageViewHolder; the row is bound by that base class alone.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import app.chat.holder2.GroupMessageViewHolder

class SimpleMessageViewHolder(context: Context, itemView: View) : GroupMessageViewHolder(context, itemView)
