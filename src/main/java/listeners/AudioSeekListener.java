/*
 * Told when the user drags the seek bar of a voice or audio message row.
 */
package listeners;

import com.devlomi.fireapp.model.realms.Message;

public interface AudioSeekListener {

    void onSeek(Message message, int progress, int max);
}
