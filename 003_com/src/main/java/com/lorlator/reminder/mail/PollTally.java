/*
 * Tallies a poll's option messages against two priority values, primaryIndex and selectedIndex,
 * recording each match's signature, subject and 1-based position, plus the signature of the
 * highest-priority option. tallyOptions must run before the percent getters, which divide a stored
 * position by the option count and need options to be set.
 */
package com.lorlator.reminder.mail;

import java.util.List;

public class PollTally extends ViewContext {

    public final boolean anonymous;
    public final String question;

    private String topText;
    private String primaryText = "";
    private String primaryValue = null;
    private String selectedText;
    private String selectedValue = null;

    private int selectedCount = 0;
    private int primaryCount;

    public final int primaryIndex;
    public final int selectedIndex;

    private List<MailMessage> options;

    public PollTally(String name, String title, boolean anonymous, String question,
                int primaryIndex, int selectedIndex) {
        this.name = name;
        this.title = title;
        this.anonymous = anonymous;
        this.question = question;
        this.primaryIndex = primaryIndex;
        this.selectedIndex = selectedIndex;
    }

    public List<MailMessage> getOptions() {
        return options;
    }

    public void tallyOptions(List<MailMessage> options) {
        String flag = BookingPosition.getFlag();
        this.options = options;
        int max = Integer.MIN_VALUE;
        // count is the 1-based position of the current option, so a match at the third of four
        // options later gives a percent of 3 / 4 = 0.75.
        int count = 1;

        for (final MailMessage message : options) {
            // When several options share the matched priority, each later one overwrites the
            // earlier, so the last match wins.
            if (primaryIndex == message.getPriority()) {
                primaryCount = count;
                primaryText = message.getSignature();
                primaryValue = message.getSubject();
            }

            if (selectedIndex == message.getPriority()) {
                selectedCount = count;
                selectedText = message.getSignature();
                selectedValue = message.getSubject();
            }

            // The strict comparison keeps the first option when several tie for the highest
            // priority.
            if (message.getPriority() > max) {
                topText = message.getSignature();
                max = message.getPriority();
            }

            ++count;
            // only the first option is tallied while the flag is set
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * With an empty list and no match this is 0 / 0f, which gives NaN.
     */
    public final float getSelectedPercent() {
        return selectedCount / (float) options.size();
    }

    public final float getPrimaryPercent() {
        return primaryCount / (float) options.size();
    }

    public String getTopText() {
        return topText;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getPrimaryValue() {
        return primaryValue;
    }

    public String getSelectedValue() {
        return selectedValue;
    }
}
