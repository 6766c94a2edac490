/*
 * Where a voice or audio message row stands: playing or not, progress of max, the text beside it
 * and the wave to draw. Upload rows use the same holder for their transfer progress.
 */
package playback

class PlaybackState {
    var progress: Int = 0
    var max: Int = 0
    var isPlaying: Boolean = false
    var text: String? = null
    var waveData: ByteArray? = null
}
