/*
 * Plain mutable holder of exam settings: display and review flags, title, description, grading
 * policy, and a list of string–integer pairs that starts empty rather than null.
 */
package com.lorlator.tx.test.manage;

import com.google.common.collect.Lists;
import com.lorlator.appl.ar.assessment.GradingPolicy;
import com.lorlator.util.Pair;

import java.util.List;

public class ExamOptions {

    public boolean showScore;
    public boolean randomize;
    public String title;
    public String description;
    public boolean allowReview;
    public GradingPolicy policy;
    public List<Pair<String, Integer>> pairs = Lists.newArrayList();
}
