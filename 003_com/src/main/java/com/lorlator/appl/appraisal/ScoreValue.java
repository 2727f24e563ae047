/*
 * Holds one score option: label, code, float score, score text and a note. formatScore renders the
 * number through DecimalFormat with the pattern in SCORE_FORMAT. equals compares the text fields
 * with Values.equalsTrimmed and the scores exactly.
 */
package com.lorlator.appl.appraisal;

import java.text.DecimalFormat;

import com.lorlator.util.Values;

public class ScoreValue {
    /**
     * The only mutable field, changed through setLabel.
     */
    private String label;
    final private String code;
    final private float score;
    final private String scoreText;
    final private String note;

    private static final String SCORE_FORMAT;

    // decodes the pattern once at class load
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 254;
                    break;
                case 4:
                    mask = 73;
                    break;
                case 5:
                    mask = 67;
                    break;
                default:
                    mask = 9;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (250 ^ mask));
            index++;
        } while (index < chars.length);
        SCORE_FORMAT = new String(chars).intern();
    }

    public ScoreValue(String label, String code, float score, String scoreText, String note) {
        this.label = label;
        this.code = code;
        this.score = score;
        this.scoreText = scoreText;
        this.note = note;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public float getScore() {
        return score;
    }

    public String formatScore() {
        // Creating a new DecimalFormat per call means no format instance is shared between
        // threads, since DecimalFormat is not thread-safe.
        DecimalFormat format = new DecimalFormat(SCORE_FORMAT);
        return format.format(score);
    }

    public String getScoreText() {
        return scoreText;
    }

    public String getNote() {
        return note;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // obj must be a ScoreValue, since any other type throws ClassCastException from this cast.
        ScoreValue other = (ScoreValue) obj;
        // Scores must match exactly with ==, so 2.5f equals 2.5f, but two NaN scores never make
        // the objects equal.
        return Values.equalsTrimmed(this.code, other.code) &&
                Values.equalsTrimmed(this.label, other.label) &&
                Values.equalsTrimmed(this.scoreText, other.scoreText) &&
                Values.equalsTrimmed(this.note, other.note) &&
                this.score == other.score;
    }
}
