package com.lorlator.appl.appraisal;

import com.lorlator.s.compare.Item2;

import java.util.List;

/**
 * A rating scale of an appraisal form: the options a rating is picked from, each worth a score.
 */
public class FieldSpec {

    private final String key;
    private final String name;
    private final List<Item2> options;

    public FieldSpec(String key, String name, List<Item2> options) {
        this.key = key;
        this.name = name;
        // Stores the caller's list itself, so later changes to that list change the scale.
        this.options = options;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<Item2> getOptions() {
        return options;
    }

    /**
     * The score of a rating given as text: the score of the option with that key, else the
     * number the text holds, else 0.
     */
    public float score(String text) {
        // A key match wins over the numeric reading, so a key "3" scores as its option rather than
        // as 3.
        for (Item2 option : options) {
            if (option.getKey().equals(text)) {
                return option.getScore();
            }
        }
        try {
            // Surrounding blanks are ignored. "4.5" scores 4.5, and text that holds no number,
            // such as "n/a", scores 0.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0F;
        }
    }

    /**
     * The highest score an option of the scale is worth, 0 for a scale without options.
     */
    public float getMaxScore() {
        // Starting at 0, a scale whose scores are all negative still reports 0.
        float max = 0F;
        for (Item2 option : options) {
            max = Math.max(max, option.getScore());
        }
        return max;
    }
}
