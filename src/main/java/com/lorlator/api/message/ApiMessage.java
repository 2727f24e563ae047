package com.lorlator.api.message;

import com.google.common.collect.ImmutableList;
import com.lorlator.net.NameValuePair;

/**
 * A message that an API call answers with: its (localized) text and the named values that go
 * with it.
 */
public final class ApiMessage {

    private final String message;
    private final ImmutableList<NameValuePair> parameters;

    private ApiMessage(final String message, final ImmutableList<NameValuePair> parameters) {
        this.message = message;
        this.parameters = parameters;
    }

    public static ApiMessage create(final String message, final NameValuePair... parameters) {
        // The parameters are copied into an immutable list, so later changes to the caller's array
        // do not reach the message; a null parameter throws.
        return new ApiMessage(message, ImmutableList.copyOf(parameters));
    }

    public String getMessage() {
        return message;
    }

    public ImmutableList<NameValuePair> getParameters() {
        return parameters;
    }
}
