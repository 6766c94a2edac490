package support

import com.devlomi.fireapp.model.realms.Message
import com.google.firebase.database.DataSnapshot

/** Reads a message pushed to the user's inbox into the model. */
object MessageMapper {
    @JvmStatic
    fun fromSnapshot(snap: DataSnapshot): Message = snap.getValue(Message::class.java)!!
}
