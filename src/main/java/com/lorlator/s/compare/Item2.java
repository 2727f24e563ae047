package com.lorlator.s.compare;

/**
 * An option of a rating scale (a competency level): its key, label, level and the score it is
 * worth. Appraisals that pick the option share it.
 */
public class Item2 {

    private String id;
    private String key;
    private String label;
    private int level;
    private float score;
    private String competencyCode;

    /**
     * The competency code is left null until setCompetencyCode is called.
     */
    public Item2(String id, String key, String label, int level, float score) {
        this.id = id;
        this.key = key;
        this.label = label;
        this.level = level;
        this.score = score;
    }

    /**
     * A copy of the option, for another competency.
     */
    public Item2(Item2 other) {
        // The other option's competency code is copied too; set a new one to assign the copy
        // elsewhere. Changes to the copy do not reach the appraisals that share the original.
        this(other.id, other.key, other.label, other.level, other.score);
        this.competencyCode = other.competencyCode;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public int getLevel() {
        return level;
    }

    public float getScore() {
        return score;
    }

    public String getCompetencyCode() {
        return competencyCode;
    }

    public void setCompetencyCode(String competencyCode) {
        this.competencyCode = competencyCode;
    }
}
