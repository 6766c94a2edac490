/*
 * Reuses GroupMessageViewHolder unchanged, passing its context and view straight through.
 */
package app.chat.holder2

import android.content.Context
import android.view.View

class SimpleGroupMessageViewHolder(context: Context, itemView: View) : GroupMessageViewHolder(context, itemView)
