/*
 * Comment source that also exposes a numeric score as a float.
 */
package com.lorlator.appl.appraisal;

public interface ScoredEntry extends CommentSource {
    public float getScore();
}
