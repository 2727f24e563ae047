package com.lorlator.userfilter;

import com.google.common.base.Optional;

import java.util.regex.Pattern;

/**
 * The settings of one authenticator in an {@link AuthenticatorChain}: its name, its mode, and the
 * pattern (if any) that the names it accepts must match, the first group being the name used.
 */
public class AuthConfig {

    private final String name;
    private final String mode;
    private final Optional<Pattern> pattern;

    public AuthConfig(String name, String mode, String pattern) {
        this.name = name;
        this.mode = mode;
        // A null or empty pattern means none. A malformed pattern throws PatternSyntaxException
        // here, when the config is built, not when a name is matched.
        this.pattern = pattern == null || pattern.isEmpty() ? Optional.<Pattern>absent() : Optional.of(Pattern.compile(pattern));
    }

    public String getName() {
        return name;
    }

    public String getMode() {
        return mode;
    }

    public Optional<Pattern> getPattern() {
        return pattern;
    }
}
