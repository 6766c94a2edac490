/*
 * Shared between the main screen and its chat list: the user shown in each bound row of the chat
 * list, by row position, so the host can follow whose statuses are on screen.
 */
package app.chatlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.devlomi.fireapp.model.realms.User

class StatusViewModel : ViewModel() {

    private val rows = HashMap<Int, User>()
    private val boundUsers = MutableLiveData<Map<Int, User>>()

    fun bindUser(position: Int, user: User) {
        rows[position] = user
        boundUsers.value = HashMap(rows)
    }

    fun getBoundUsers(): LiveData<Map<Int, User>> = boundUsers
}
