/*
 * Matches records that count as complete: composite records by checking their children for
 * completed or waived status, programs always, ROOT-mode records always, and any other record only
 * when it is completed or waived.
 */
package com.lorlator.appl.q.registration.eligibility;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment4.NodeContext;
import com.lorlator.dao.progress.EnrollmentRecord;

public class CompletionRule implements EligibilityRule {

	@Override
	public boolean matches(EnrollmentRecord rec, NodeContext context) {
		
		int[] guardState = TimestampResolver.getGuardState();
		
		if (rec.isComposite()) {
			// With assertions enabled, these require a composite record not to be completed or
			// waived itself.
			assert !rec.isCompleted();
			assert !rec.isWaived();
			
			for (EnrollmentRecord child : rec.getChildren()) {
				if (Module.ROOT.equals(child.getEntry().getMode()) && guardState != null) {
					continue;
				}
				
				if (!child.isCompleted() && !child.isWaived()) {
					return false;
				}
				
				if (guardState == null) {
					break;
				}
			}
				
			// Also reached when the composite has no children.
			return true;
		}
		
		else if (rec.isProgram()) {
			return true;
		}
		
		// A simple enrollment counts as complete if it is guest-mode
		// or completed / waived
		
		else if (!Module.ROOT.equals(rec.getEntry().getMode())) {
			return rec.isCompleted() || rec.isWaived();
		}
		else {
			return true;
		}
	}

}
