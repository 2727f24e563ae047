package com.lorlator.userfilter;

import com.google.common.base.Optional;
import com.lorlator.X.Credentials;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractPatternAuthenticator implements Authenticator {
    protected final AuthConfig config;
    private static final String mismatchMessage;

    static {
        // XOR-decode the message text; the key cycles over seven values
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 161;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 222;
                    break;
                case 3:
                    key = 104;
                    break;
                case 4:
                    key = 15;
                    break;
                case 5:
                    key = 91;
                    break;
                default:
                    key = 136;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (203 ^ key));
        }
        mismatchMessage = new String(chars).intern();
    }

    /**
     * Initialize a new Authenticator that uses Java Regular expressions to match credential information.
     * 
     * @param config
     *            The AuthConfig that may contain a Pattern.
     */
    public AbstractPatternAuthenticator(AuthConfig config) {
        this.config = config;
    }

    /**
     * Get the AuthConfig for this Authenticator.
     */
    protected AuthConfig getConfig() {
        return config;
    }

    /**
     * Try to match the name using a regular expression.
     * 
     * @param name
     * @return the first group of the match, or the name itself if there is no pattern
     */
    protected String matchName(String name) {
        Optional<Pattern> pattern = getConfig().getPattern();
        if (pattern.isPresent()) {
            Matcher matcher = pattern.get().matcher(name);
            if (matcher.matches()) {
                return matcher.group(1);
            } else {
                throw new AssertionError(mismatchMessage);
            }
        } else {
            return name;
        }
    }

    @Override
    public boolean accepts(Credentials credentials) {
        Optional<Pattern> pattern = getConfig().getPattern();

        if (pattern.isPresent()) {
            return pattern.get().matcher(credentials.name).matches();
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "" + getConfig().getName() + "" + getConfig().getMode() + "";
    }

}
