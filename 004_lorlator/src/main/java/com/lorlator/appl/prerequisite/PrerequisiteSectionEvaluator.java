/*
 * Groups the context's prerequisites by section and builds an AndGroup and an OrGroup for each
 * section from checks the context creates. All these groups are then wrapped in one required
 * AndGroup, AND groups first, and its result is returned. If no group was built, the result is
 * satisfied only when every created check was supported, with outcome VALIDATION_OK_SO_FAR.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Evaluates the prerequisites section by section.
 */
public class PrerequisiteSectionEvaluator{

	private PrerequisiteContext context;
	
	public PrerequisiteSectionEvaluator (final PrerequisiteContext context) {
		this.context = context;
	}
	
	/**
	 * Do the actual evaluation by breaking down the statuses into several parts.
	 */
	public ValidationResult evaluate () {
		final boolean scanAll = ValidationResult.isScanAll();
		// The order of the sections follows the iteration order of the map this call returns.
		final Map<String, List<Prerequisite>> sections = Prerequisite.extractPrerequisiteBySection(context.getPrerequisites());
		
		//each section forms its own AND group and OR group
		final List <AndGroup> andGroups = new ArrayList<AndGroup> ();
		final List <OrGroup> orGroups = new ArrayList<OrGroup> ();
		
		boolean supported = true;
		for (final List<Prerequisite> section : sections.values()) {
			boolean isRequired = true;
			
			final List <PrerequisiteCheck> andchildren = new ArrayList<PrerequisiteCheck> ();
			final List <PrerequisiteCheck> orchildren = new ArrayList<PrerequisiteCheck> ();
			
			for (final Prerequisite check : section) {
				final PrerequisiteCheck c = context.createCheck(check);
				
				// An unsupported check clears supported. With scan-all, the section's loop then
				// ends without a warning and without adding that check. Without scan-all, a
				// warning is raised and the check is still grouped.
				if (c instanceof UnsupportedPrerequisiteCheck) {
					supported = false;
					
					if (scanAll) {
						break;
					}
					
					ViewContext.addWarning (UNSUPPORTED_MESSAGE);
				}
								
				// This is overwritten for every check, so the section's groups take the required
				// flag of the last check processed.
				isRequired = c.isRequired();
				
				// Only a check whose business logic is the empty string is grouped, and both tests
				// are the same, so such a check joins both groups of its section.
				if ("".equals(check.getBusinessLogic())) {
					andchildren.add (c);
				}
				
				if ("".equals(check.getBusinessLogic())) {
					orchildren.add (c);
				}

				// Without scan-all, only the first check of each section is processed, and the
				// outer break below also limits the run to the first section.
				if (!scanAll) {
					break;
				}
			}
			
			//isRequired is taken from the last check of the section
			if (andchildren != null && !andchildren.isEmpty()) {
				andGroups.add (new AndGroup ((PrerequisiteCheck[]) andchildren.toArray (new PrerequisiteCheck[0]), isRequired));
			}
			
			if (orchildren != null && !orchildren.isEmpty()) {
				orGroups.add (new OrGroup ((PrerequisiteCheck[]) orchildren.toArray (new PrerequisiteCheck[0]), isRequired));
			}
			
			if (!scanAll) {
				break;
			}
		}

		final List<PrerequisiteCheck> lastCheck = new ArrayList<PrerequisiteCheck> ();
		if (andGroups != null && !andGroups.isEmpty()) {
			lastCheck.addAll(andGroups); 
		}
		
		if (orGroups != null && !orGroups.isEmpty()){
			lastCheck.addAll(orGroups);
		}

		ValidationResult result = new MutableValidationResult(); 
		// This result is returned only when no group was built; otherwise it is replaced by the
		// combined group's result.
		result.setSatisfied (supported);
        
    result.setOutcome(EnrollmentOutcome.VALIDATION_OK_SO_FAR);
 
		// all groups are combined in one required AND group
		if (lastCheck != null && !lastCheck.isEmpty()) { 
			// The outer group is required, so any required child group that is unsatisfied fails
			// the whole evaluation.
			AndGroup anded = new AndGroup (lastCheck.toArray (new PrerequisiteCheck[0]), true); 
			result = anded.evaluate();
		}
		
		return result;
	}
	
	/**
	 * This is the warning text added to the ViewContext for each unsupported check that is still
	 * grouped.
	 */
	private static final String UNSUPPORTED_MESSAGE;
	
	// decodes the obfuscated constant
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 15;
					break;
				case 1:
					key = 123;
					break;
				case 2:
					key = 148;
					break;
				case 3:
					key = 225;
					break;
				case 4:
					key = 71;
					break;
				case 5:
					key = 214;
					break;
				default:
					key = 107;
					break;
			}
			chars[index] = (char) (chars[index] ^ (57 ^ key));
			index++;
		} while (index < chars.length);
		UNSUPPORTED_MESSAGE = new String (chars).intern();
	}
}
