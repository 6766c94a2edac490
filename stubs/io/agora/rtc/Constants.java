/*
 * Stand-in for the Agora RTC SDK's Constants (io.agora.rtc): the connection states the app reads.
 */
package io.agora.rtc;

public class Constants {
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
}
