/*
 * Static helpers that build HTML table rows with the ECS library: a label/value pair, two pairs
 * side by side, a line-break spacer and a horizontal rule. Each call creates and returns a new
 * row, which the caller adds to its own table.
 */
package com.lorlator.view.ar.table;

import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

public final class TableRows {

    private TableRows() {}

    public static final Element labelledRow(String pLabel, Element pElement) {
        final TR tr = new TR();
        tr.addElement(new TD().addElement(pLabel));
        tr.addElement(new TD().addElement(pElement));

        return tr;
    }

    public static final Element doubleLabelledRow(String pLabel1, Element pElement1, String pLabel2,
            Element pElement2) {

        final TR tr = new TR();
        tr.addElement(new TD().addElement(pLabel1));
        tr.addElement(new TD().addElement(pElement1));
        // This empty cell keeps the two label/value pairs apart.
        tr.addElement(new TD());
        tr.addElement(new TD().addElement(pLabel2));
        tr.addElement(new TD().addElement(pElement2));

        return tr;
    }

    public static final Element lineBreakRow() {
        return new TR().addElement(new TD().addElement(new BR()));
    }

    public static final Element ruleRow() {
        // A column span of 99 lets the rule stretch across tables of up to 99 columns.
        return new TR().addElement(new TD().setColSpan(99).addElement(new HR()));
    }

}
