/*
 * A voice or audio message row: it sends seeks to its AudioSeekListener and shows the playback
 * states, keyed by message id, that the LiveData carries.
 */
package audio

import androidx.lifecycle.LiveData
import listeners.AudioSeekListener
import playback.PlaybackState

interface AudioPlaybackOwner {
    fun setListener(listener: AudioSeekListener?)

    fun getListener(): AudioSeekListener?

    fun setProgressData(data: LiveData<Map<String, PlaybackState>>?)

    fun getProgressData(): LiveData<Map<String, PlaybackState>>?
}
