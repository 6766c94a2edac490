package app.chat.support

import com.devlomi.fireapp.model.realms.MessageReference

/**
 * A contact card's numbers as one text and back, so the message crypto can encrypt them as a
 * label: the numbers joined as NumbersCodec joins them.
 */
object ContactNameResolver {
    @JvmStatic
    fun resolve(numbers: List<MessageReference>?): String? =
        numbers?.mapNotNull { it.messageIdValue }?.joinToString(",,,")

    @JvmStatic
    fun parsePhones(label: String): List<MessageReference> =
        label.split(",,,").filter { it.isNotBlank() }.map { MessageReference(it) }
}
