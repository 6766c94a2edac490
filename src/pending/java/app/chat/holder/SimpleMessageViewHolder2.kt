/*
 * Uses the status base class binding as is, adding no views or behaviour.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import app.chat.holder2.MessageStatusViewHolder

class SimpleMessageViewHolder2(context: Context, itemView: View) : MessageStatusViewHolder(context, itemView)
