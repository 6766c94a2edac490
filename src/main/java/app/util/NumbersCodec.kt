/*
 * Turns a collection of MessageReference values into one string by joining their messageIdValue
 * with a three-comma separator, and splits such a string back into new MessageReference objects.
 */
package app.util

import com.devlomi.fireapp.model.realms.MessageReference
import io.realm.RealmList

object NumbersCodec {

    fun joinRealmNumbers(numbers: RealmList<MessageReference>): String {
        return numbers.map { it.messageIdValue }.joinToString(",,,")
    }

    fun joinNumbers(numbers: ArrayList<MessageReference>): String {
        return numbers.map { it.messageIdValue }.joinToString(",,,")
    }

    /** The same joined form from the numbers' texts (a picked contact's numbers). */
    fun joinNumbers(numbers: List<String>): String = numbers.joinToString(",,,")

    /**
     * Empty input gives an empty list; otherwise "a,,,b" gives two references built from "a" and
     * "b".
     */
    fun splitNumbers(numbersString: String): List<MessageReference> {
        if (numbersString.isEmpty()) {
            return emptyList()
        }
        val stringArray = numbersString.split(",,,")
        if (stringArray.isEmpty()) {
            return emptyList()
        }
        val list = arrayListOf<MessageReference>()
        stringArray.forEach { list.add(MessageReference(it)) }
        return list
    }

}
