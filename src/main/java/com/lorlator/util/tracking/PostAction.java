package com.lorlator.util.tracking;

/**
 * Holds the shared state array the tracker checks in its loops; unset (null) unless the tracker
 * has stored one.
 */
final class PostAction
{
    /**
     * Static, so there is one array for the class; null until setState.
     */
    private static int[] state;

    private PostAction()
    {
    }

    static int[] state()
    {
        return state;
    }

    static void setState(final int[] value)
    {
        state = value;
    }
}
