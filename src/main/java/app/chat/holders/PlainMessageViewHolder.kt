/*
 * Message row holder that adds nothing to its inherited status binding.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import app.chat.viewholder.MessageStatusHolder

class PlainMessageViewHolder(context: Context, itemView: View) : MessageStatusHolder(context, itemView)
