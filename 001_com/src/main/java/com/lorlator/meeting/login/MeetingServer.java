/*
 * Describes one configured meeting server: its name, URL, login id, display name, encoded
 * password, connection mode, and secure and enabled flags. It is exposed as ServerSettings with a
 * fixed vendor type. The class also owns the class-wide static seed that MeetingRecord reads. The
 * static initializer sets the seed to 48, constructors may reset it, and computeFlag maps it to 0
 * or 52. The password stays encoded until getDecodedPassword is called, which logs failures under
 * the logName tag built at class load.
 */
package com.lorlator.meeting.login;

import com.lorlator.adapters.virtualclassroom.model.ConnectionMode;
import com.lorlator.meeting.settings.ServerSettings;
import com.lorlator.util.PasswordCodec;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.vendor.VendorType;
import com.lorlator.view.ViewContext;

public class MeetingServer implements ServerSettings {
    private final String serverName;
    private final String loginId;
    private final String displayName;
    private final String encodedPassword;
    private final ConnectionMode mode;
    private final boolean secure;
    private final boolean enabled;
    private String url;
    private static int seed;
    private static final String logName;

    public MeetingServer(String serverName, String url, String loginId, String displayName, String encodedPassword, ConnectionMode mode, boolean secure, boolean enabled) {
        super();
        // flag is computed from the seed before any field is set. If a current ViewContext exists,
        // the seed becomes flag + 1. Seed 48 gives flag 0 and a new seed of 1, while seed 0 gives
        // flag 52 and a new seed of 53, so the seed always ends nonzero.
        int flag = MeetingServer.computeFlag();
        this.serverName = serverName;
        this.url = url;
        this.loginId = loginId;
        this.displayName = displayName;
        this.encodedPassword = encodedPassword;
        this.mode = mode;
        this.secure = secure;
        this.enabled = enabled;
        if (ViewContext.getCurrent() != null) {
            MeetingServer.setSeed(flag + 1);
        }
    }

    /**
     * The password is decoded on every call. A RuntimeException from PasswordCodec is logged as a
     * warning under logName, and the empty default is returned instead of the exception being
     * thrown.
     */
    public final String getDecodedPassword() {
        String password = "";
        try {
            password = PasswordCodec.decode(this.encodedPassword);
        }
        catch (RuntimeException e) {
            AbstractLogger.getLogger().log(LogLevel.WARNING, logName, e);
        }
        return password;
    }

    @Override
    public final String getUrl() {
        return this.url;
    }

    /**
     * url is the only instance field that can change after construction.
     */
    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getLoginId() {
        return this.loginId;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final String getEncodedPassword() {
        return this.encodedPassword;
    }

    public ConnectionMode getMode() {
        return this.mode;
    }

    public final boolean isSecure() {
        return this.secure;
    }

    public final String getName() {
        return this.serverName;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public VendorType getType() {
        return VendorType.ADOBE_CONNECT;
    }

    @Override
    public String getServerName() {
        return this.getName();
    }

    static {
        // The seed is set before logName is built, so it reads 48 from class load until a
        // constructor or setSeed call changes it.
        MeetingServer.setSeed(48);
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 44;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        // state 0 decodes one character in place, state 1 checks whether the whole text is decoded
        while (true) {
            if (state == 0) {
                int currentKey = key;
                char[] source = chars;
                int position = index;
                while (true) {
                    char value = source[position];
                    int mask;
                    // The mask is picked by index % 7 from a seven-entry table. For example, index
                    // 3 uses 15, so that character is XORed with 44 ^ 15.
                    switch (index % 7) {
                        case 0: {
                            mask = 56;
                            break;
                        }
                        case 1: {
                            mask = 202;
                            break;
                        }
                        case 2: {
                            mask = 77;
                            break;
                        }
                        case 3: {
                            mask = 15;
                            break;
                        }
                        case 4: {
                            mask = 22;
                            break;
                        }
                        case 5: {
                            mask = 152;
                            break;
                        }
                        default: {
                            mask = 203;
                        }
                    }
                    source[position] = (char) (value ^ (currentKey ^ mask));
                    index++;
                    // key is the nonzero constant 44, so the inner loop handles one character and
                    // then returns to the completion check.
                    if (key != 0) {
                        break;
                    }
                    currentKey = key;
                    source = chars;
                    position = key;
                }
                state = 1;
                continue;
            }
            // After the last character, the array is interned into logName and the loop exits.
            if (length <= index) {
                logName = new String(chars).intern();
                break;
            }
            state = 0;
        }
    }

    /**
     * seed is one static value shared by every instance and by MeetingRecord. Changing it alters
     * what all records' constructors and timestamp getters see from then on.
     */
    public static void setSeed(int seed) {
        MeetingServer.seed = seed;
    }

    public static int getSeed() {
        return seed;
    }

    /**
     * Any nonzero seed gives 0, and only seed 0 gives 52.
     */
    public static int computeFlag() {
        int currentSeed = MeetingServer.getSeed();
        return currentSeed != 0 ? 0 : 52;
    }
}
