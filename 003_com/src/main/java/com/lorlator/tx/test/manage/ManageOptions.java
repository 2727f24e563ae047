/*
 * Mutable settings bag holding flags, title, description, an assessment scope and an ordered list
 * of string-number entries.
 */
package com.lorlator.tx.test.manage;

import com.google.common.collect.Lists;
import com.lorlator.appl.quiz.assessment.AssessmentSource;
import com.lorlator.util.Pair;

import java.util.List;

public class ManageOptions
{
    public boolean required;

    public boolean enabled;

    public String title;

    public String description;

    public boolean locked;

    public AssessmentSource scope;

    public List<Pair<String, Integer>> entries;

    public ManageOptions()
    {
        // The list starts empty rather than null, so callers can add entries at once.
        this.entries = Lists.newArrayList();
    }
}
