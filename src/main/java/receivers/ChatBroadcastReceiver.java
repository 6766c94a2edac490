package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import events.HeadsetStateEvent;

/**
 * Registered by the chat screen while it is in the foreground: passes a headset plug or unplug
 * on as a HeadsetStateEvent (the broadcast's "state" extra, 1 plugged, 0 unplugged).
 */
public class ChatBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            EventBus.getDefault().post(new HeadsetStateEvent(intent.getIntExtra("state", -1)));
        }
    }
}
