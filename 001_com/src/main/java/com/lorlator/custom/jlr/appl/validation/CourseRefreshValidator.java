/*
 * Checks whether an enrollment clashes with units the user already has. checkRefreshUnit matches
 * the course's competency cluster codes against the user's groups, and checkOptionalUnit looks for
 * a completed or in-progress backbone record that sits beside a different optional unit. Both read
 * one shared static validating flag, and when it is set each loop stops after its first element.
 * checkRefreshUnit flips the flag whenever a current ViewContext exists, so the result of a later
 * call depends on earlier calls.
 */
package com.lorlator.custom.jlr.appl.validation;

import com.lorlator.api.common.data.objectivesChanged;
import com.lorlator.api.common.data.filterText;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentRecord;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.dao.appl.catalog.CatalogDao3;
import com.lorlator.dao.competency.CompetencyDao2;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class CourseRefreshValidator {
    private static boolean validating;
    /**
     * Set once by the static initializer and logged by checkOptionalUnit when it finds a backbone
     * record while the flag is set.
     */
    private static final String errorMessage;
    
    static{
    	// Starts cleared, so the first call to either check scans every element.
    	setValidating(false);
    	StringBuilder sbroot=new StringBuilder();
		sbroot.append("");
		String s="";
		sbroot.append(s);
		char[] buffer=sbroot.toString().toCharArray();
		char[] tbuffer=buffer;
		char[] res=new char[tbuffer.length];
		int offset=0;
		// decode every character with a key that depends on its position
		for(int i=0;i<tbuffer.length;i++){
			// The index modulo 7 picks one of seven keys, and each key is XORed with a second
			// fixed mask before it is applied.
			switch(i%7){
			case 0:
				offset=65;
				break;
			case 1:
				offset=147;
				break;
			case 2:
				offset=154;
				break;
			case 3:
				offset=16;
				break;
			case 4:
				offset=59;
				break;
			case 5:
				offset=22;
				break;
			default:
				offset=198;
				break;
			}
			res[i]=(char)(tbuffer[i]^(offset^165));
		}
		errorMessage=new String(res).intern();
    }
    /**
     * Returns REFRESH_UNIT_EXISTS when the catalog reports refresh units for the course and a
     * course cluster code equals a group's cluster code, and VALIDATION_OK_SO_FAR otherwise.
     */
    public final static ActionOutcome checkRefreshUnit(Connection conn, EnrollmentRecord erc) {
    	// Read once, so the toggle at the end only affects later calls.
    	boolean boolVar = CourseRefreshValidator.isValidating();
	CatalogDao3 catalogDao = new CatalogDao3(conn);
	UserAssignment assignment = erc.getAssignment(conn);
	filterText validator = new filterText(assignment);

	if (validator.hasRefreshUnits(catalogDao, erc.getCourseId())) {
	    List<objectivesChanged> relevantGroups = validator.listGroups(conn,
		    assignment.getUserId());
	    List<String> clusterCodesOfCourse = CompetencyDao2
		    .listCodesFor(conn, erc.getCourseId());
	    // With the flag set, the breaks below stop after the first code and the first group. For
	    // example, codes [A, B] and one group with B give no match.
	    for (String code : clusterCodesOfCourse) {
		for (objectivesChanged gp : relevantGroups) {
		    if (StringUtils.equals(code, gp.cluster.code)) {
			return ActionOutcome.REFRESH_UNIT_EXISTS;
		    }
		    if (boolVar) {
			break;
		    }
		}
		if (boolVar) {
		    break;
		}
	    }
	}
	
	ActionOutcome outcome = ActionOutcome.VALIDATION_OK_SO_FAR;
	// A match returns earlier and leaves the flag unchanged.
	if (ViewContext.getCurrent() != null) {
	    boolVar = !boolVar;
	    CourseRefreshValidator.setValidating(boolVar);            
	}
	return outcome;
    }

    public final static ActionOutcome checkOptionalUnit(Connection conn,
	    EnrollmentRecord fragUnitEnrollment,
	    EnrollmentRecord optionalUnitEnrollment) {
	CatalogDao3 catalogDao = new CatalogDao3(conn);
	UserAssignment optionalUnitAssignment = optionalUnitEnrollment.getAssignment(conn);
	// The inverse of the shared flag: true scans everything, and false stops after the first
	// related record of the first enrollment.
	boolean boolVar = CourseRefreshValidator.isValidationOff();
	Enrollment2 correspondingOptionalUnit = null, alreadyTakenRecord = null;
	/***从主单元库中遍历找到选修单元***/
	filterText validator = new filterText(optionalUnitAssignment);
	List<Enrollment2> erList = new EnrollmentDao(conn)
	    .listByEnrollment(fragUnitEnrollment.getEnrollmentId(), true);
	for (Enrollment2 er : erList) {
	    boolean assignedToUnit = validator.isOptionalUnit(catalogDao, er
		    .getUnitId());
	    if (assignedToUnit) {
		correspondingOptionalUnit = er;
		break;
	    }
	}
	
	/***查看该选修单元是否被占用***/
	if (correspondingOptionalUnit != null) {
	    List<Enrollment2> optionalUnitEnrollments = new EnrollmentDao(conn).listForUser(optionalUnitEnrollment.getCourseId(),
					optionalUnitEnrollment.getClassId(), optionalUnitAssignment.getUserId());
	    for (Enrollment2 otherEnrollment : optionalUnitEnrollments) {
		// Reset for each enrollment, so a backbone record is only paired with records related to
		// the same enrollment.
		alreadyTakenRecord = null;
		erList = new EnrollmentDao(conn)
			.listRelated(otherEnrollment, true);
		for (Enrollment2 backboneEr : erList) {
		    // Breaking this label jumps to the loop-control test below, not out of the loop.
		    check: {
		    if (!StringUtils.equals(
			    correspondingOptionalUnit.getId(),
			    otherEnrollment.getId())) {
			// The first backbone record found becomes alreadyTakenRecord, and later related
			// records are tested as other optional units against it.
			if (alreadyTakenRecord == null) {
			    boolean assignedToUnit = validator.isBackboneUnit(
				    catalogDao, backboneEr.getUnitId());
			    if (!assignedToUnit) {
				break check;
			    }
			    alreadyTakenRecord = backboneEr;
			    // With validation off, the same record is not also tested as an optional unit.
			    // With it on, the message is logged and the record falls through to that test.
			    if(boolVar) {
				break check;
			    }
			    ViewContext.log(errorMessage);
			}
			if (validator.isOptionalUnit(catalogDao, backboneEr.getUnitId())
				&& !StringUtils.equals(
					correspondingOptionalUnit
						.getUnitId(), backboneEr
						.getUnitId())) {
			    // alreadyTakenRecord cannot be null here, because a null value either breaks the
			    // block or is assigned just above.
			    if (CourseStatus.isCompleted(alreadyTakenRecord
				    .getStatus())
				    || CourseStatus.isInProgress(alreadyTakenRecord.getStatus())) {
				return ActionOutcome.OPTIONAL_UNIT_ALREADY_TAKEN;
			    }
			}
		    }
		    }
		    if(!boolVar) {
		    	break;
		    }
		}
		if(!boolVar) {
	    	break;
	    }
	    }
	}
	return ActionOutcome.VALIDATION_OK_SO_FAR;
    }

	public static void setValidating(boolean validating) {
		CourseRefreshValidator.validating = validating;
	}

	public static boolean isValidating() {
		return validating;
	}
	public static boolean isValidationOff() {
		return !CourseRefreshValidator.isValidating();
	}
}
