package com.lorlator.session;

/**
 * The state a user's session keeps for a search or a page, cached by name.
 */
public class SessionState {
}
