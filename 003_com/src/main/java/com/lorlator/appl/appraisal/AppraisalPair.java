/*
 * Immutable trio of strings; the constructor takes second, then first, then third.
 */
package com.lorlator.appl.appraisal;

public class AppraisalPair {
    final public String first;
    final public String second;
    final public String third;

    public AppraisalPair(String second, String first, String third) {
        this.second = second;
        this.third = third;
        this.first = first;
    }

}
