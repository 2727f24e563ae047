/*
 * Holds the fixed connection details for one meeting server and exposes them through
 * MeetingSettings: URL, room, user, encrypted password, adapter and flags. The connection URL is
 * the server URL itself. The password is kept encrypted and decrypted on each getPassword call,
 * which falls back to an empty string when decryption throws. A static integer state, shared with
 * Recording, is set to 109 when the class loads and can be changed by each constructor call.
 */
package com.lorlator.meeting.session;

import com.lorlator.meeting.config.MeetingSettings;
import com.lorlator.provider.MeetingProvider;
import com.lorlator.util.PasswordCodec;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;

public class ConnectionSettings implements MeetingSettings {

    private final com.lorlator.adapters.virtualclassroom.common.ClassroomAdapter adapter;

    /**
     * Kept in encrypted form; getEncryptedPassword returns it as stored and only getPassword turns
     * it into plain text.
     */
    private final String encryptedPassword;

    /**
     * The only mutable field, changed through setDisplayName; every other setting is fixed at
     * construction.
     */
    private String displayName;

    private final String roomName;

    private final String username;

    private final boolean secure;

    private final String serverUrl;

    private final boolean enabled;

    public ConnectionSettings(String serverUrl, String displayName, String username, String roomName, String encryptedPassword, com.lorlator.adapters.virtualclassroom.common.ClassroomAdapter adapter, boolean secure, boolean enabled) {
        this.serverUrl = serverUrl;
        this.displayName = displayName;
        this.username = username;
        this.roomName = roomName;
        this.encryptedPassword = encryptedPassword;
        this.adapter = adapter;
        this.secure = secure;
        this.enabled = enabled;
        // initialState is read before the state is changed: with the class-load value 109 it
        // returns 0, so a current ViewContext sets the state to 1; had the state been 0, it would
        // become 56.
        int i = initialState();
        try {
            // The state changes only when a ViewContext is current; otherwise construction leaves
            // it as it was.
            if (ViewContext.current() != null)
                setState(i + 1);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
    }

    /**
     * Shared by all instances and read by Recording; written by the static block, by constructors
     * and by any caller of the public setState.
     */
    private static int state;

    private static final String logTag;

    static {
        // Starts the shared state at a non-zero value, so initialState returns 0 until the state
        // is set to 0.
        setState(109);
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        // Decodes the log message; the first character is decoded before the length is checked
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 150;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 243;
                    break;
                case 4:
                    key = 175;
                    break;
                case 5:
                    key = 127;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (233 ^ key));
            i++;
        } while (i < length);
        logTag = new String(chars).intern();
    }

    public final String getPassword() {
        String str;
        try {
            // Decrypts on every call instead of caching plain text; a RuntimeException from the
            // codec is logged as a warning under logTag and becomes an empty string, so callers
            // cannot tell a failure from an empty password.
            str = PasswordCodec.decrypt(this.encryptedPassword);
        } catch (RuntimeException runtimeException) {
            BaseLogger.getDefaultLogger().log(LogLevel.WARNING, logTag, runtimeException);
            str = "";
        }
        return str;
    }

    @Override
    public final String getDisplayName() {
        return this.displayName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final String getUsername() {
        return this.username;
    }

    public final String getRoomName() {
        return this.roomName;
    }

    public final String getEncryptedPassword() {
        return this.encryptedPassword;
    }

    public com.lorlator.adapters.virtualclassroom.common.ClassroomAdapter getAdapter() {
        return this.adapter;
    }

    public final boolean isSecure() {
        return this.secure;
    }

    public final String getServerUrl() {
        return this.serverUrl;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public MeetingProvider getProvider() {
        // Fixed provider constant; every instance reports the same one whatever its server URL or
        // adapter.
        return MeetingProvider.ADOBE_CONNECT;
    }

    @Override
    public String getConnectionUrl() {
        // Delegates to getServerUrl, so both methods return the same value here.
        return getServerUrl();
    }

    public static void setState(int state) {
        ConnectionSettings.state = state;
    }

    public static int getState() {
        return state;
    }

    /**
     * Returns 55 only when the shared state is 0 and 0 for any other value; e.g. state 109 gives
     * 0, state 0 gives 55.
     */
    public static int initialState() {
        try {
            if (getState() == 0) {
                return 55;
            }
            return 0;
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
    }
}
