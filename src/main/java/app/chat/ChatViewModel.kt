/*
 * Holds chat-screen state: the selected messages, a progress Int per id and a media state per id.
 * Mutators change the backing list or map, then assign that same instance to its MutableLiveData,
 * so observers get the live collection rather than a copy. LiveData.setValue must run on the main
 * thread, so callers must call from there. The members after the comment near the end only forward
 * to the core methods.
 */
package app.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.TextUtils2
import playback.PlaybackState as MediaUploadState
import app.message.MessageTypes
import com.devlomi.fireapp.model.realms.Message

class ChatViewModel : ViewModel() {

    private val mutableMessages = MutableLiveData<List<Message>>()
    val messages: LiveData<List<Message>> get() = mutableMessages

    private val mutableProgress = MutableLiveData<Map<String, Int>>()
    val progress: LiveData<Map<String, Int>> get() = mutableProgress

    private val mutableStates = MutableLiveData<Map<String, MediaUploadState>>()
    val states: LiveData<Map<String, MediaUploadState>> get() = mutableStates

    private val selectedMessages = mutableListOf<Message>()
    val selected: List<Message> get() = selectedMessages

    private val progressMap = mutableMapOf<String, Int>()
    private val stateMap = mutableMapOf<String, MediaUploadState>()

    /**
     * Returns the stored state, or a fresh one that is not stored yet; every caller writes it back
     * with stateMap[id] before posting.
     */
    private fun getOrCreateState(id: String): MediaUploadState =
        stateMap[id] ?: MediaUploadState()

    fun updateMediaState(id: String, state: Int, thumb: ByteArray?) {
        val mediaState = getOrCreateState(id)
        mediaState.progress = state

        // The text is TextUtils2.formatDuration of the same Int widened to Long; a null thumb
        // keeps the old waveData.
        val stateText = TextUtils2.formatDuration(state.toLong())

        thumb?.let { mediaState.waveData = it }
        mediaState.text = stateText
        stateMap[id] = mediaState
        mutableStates.value = stateMap
    }

    fun clearSelection() {
        selectedMessages.clear()
    }

    /**
     * Gives -1 for an id with no stored state.
     */
    fun getStateOf(id: String): Int = stateMap[id]?.progress ?: -1

    fun hasSelectedMedia(): Boolean = selected.any { MessageTypes.isMediaType(it.type) }

    fun toggleSelection(index: Int, message: Message) {
        // Membership uses Message equality, so toggling the same message twice leaves the
        // selection as it was.
        if (selectedMessages.contains(message)) {
            selectedMessages.remove(message)
        } else {
            selectedMessages.add(message)
        }
        // The messages LiveData carries the selection list itself; clearSelection empties that
        // list without a new post.
        mutableMessages.value = selectedMessages
    }

    fun setProgress(id: String, progress: Int) {
        progressMap[id] = progress
        mutableProgress.value = progressMap
    }

    /**
     * Posts even when id had no entry.
     */
    fun removeProgress(id: String) {
        progressMap.remove(id)
        mutableProgress.value = progressMap
    }

    fun setUploadingState(id: String, state: Int) {
        val mediaState = getOrCreateState(id)
        // isPlaying is always reset to false here, whatever state is passed.
        mediaState.isPlaying = false
        mediaState.progress = state

        val stateText = TextUtils2.formatDuration(state.toLong())
        mediaState.text = stateText
        stateMap[id] = mediaState
        mutableStates.value = stateMap
    }

    fun setErrorCode(id: String, state: Int) {
        val mediaState = getOrCreateState(id)
        mediaState.max = state
        stateMap[id] = mediaState
        mutableStates.value = stateMap
    }

    fun setStateFlag(id: String, uploading: Boolean) {
        val mediaState = getOrCreateState(id)
        mediaState.isPlaying = uploading
        // Reads back the progress of the state being edited: an id seen before keeps its value,
        // while a new id gets -1, since the fresh state is stored only on the next line. Example:
        // a first setStateFlag("a", true) stores isPlaying true and progress -1.
        mediaState.progress = getStateOf(id)
        stateMap[id] = mediaState
        mutableStates.value = stateMap
    }

    // The chat screen calls these under other names (report0 §3).

    val items: List<Message> get() = selected

    fun getSelectedMessages(): List<Message> = selected

    fun hasMediaSelected(): Boolean = hasSelectedMedia()

    fun toggleItem(index: Int, message: Message) = toggleSelection(index, message)

    fun updateProgress(id: String, state: Int, thumb: ByteArray?) = updateMediaState(id, state, thumb)

    fun setAudioPlaying(id: String, playing: Boolean) = setStateFlag(id, playing)

    fun updateState(id: String, state: Int) = setUploadingState(id, state)

    fun setMaxProgress(id: String, max: Int) = setErrorCode(id, max)

    fun setNetworkProgress(id: String, progress: Int) = setProgress(id, progress)

    fun setFileProgress(id: String, progress: Int, thumb: ByteArray?) = setProgress(id, progress)

    fun markJobComplete(id: String) = removeProgress(id)
}
