/*
 * Supplies the transcript nodes relevant to one evaluation target; FirstResultFilter and
 * InProgressMarker wrap it.
 */
package com.lorlator.appl.credit.resolve;

import com.lorlator.appl.enrollment.rule.EvalTarget;
import com.lorlator.dao.enrollment2.TranscriptNode;

import java.util.List;

public interface ResultProvider {

    public List<TranscriptNode> fetch(EvalTarget user);
}
