package com.lorlator.appl.enrollment3;

/**
 * The query a transcript match runs under.
 */
public class MatchContext {
}
