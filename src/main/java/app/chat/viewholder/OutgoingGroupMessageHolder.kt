/*
 * Outgoing group row that reuses GroupMessageHolder's binding unchanged.
 */
package app.chat.viewholder

import android.content.Context
import android.view.View

class OutgoingGroupMessageHolder(context: Context, itemView: View) : GroupMessageHolder(context, itemView) {
}
