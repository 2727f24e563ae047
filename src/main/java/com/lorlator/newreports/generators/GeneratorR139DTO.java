/*
 * Holds one row of report R139 as plain fields, filled through the nested Builder and read back
 * through getters. The Builder creates a single row up front and writes each value straight into
 * it, and build returns that same row. Five values (completion time, status update time,
 * unassignment time, course status and the completed-elsewhere flag) also have setters, so a
 * caller can change them after the row is built. Any field never given keeps Java's default: null
 * for text, timestamps and status, false for the flags and 0 for the validation level.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.course.CourseStatus;

import java.sql.Timestamp;

/**
 * A row of report R139: a user's competency requirement from a job profile, with the user's details,
 * the module that meets it and its transcript status.
 */
public class GeneratorR139DTO {

	/**
	 * These identity and detail fields are set only through the Builder and have no setters, so
	 * they cannot change once the row is built; each one is null unless the builder was given a
	 * value.
	 */
	private String userId;
	private String firstName;
	private String lastName;
	private String userName;
	private String employeeId;
	private String userStatus;
	/**
	 * The start date is kept as text, not as a Timestamp, so it is read back exactly as the
	 * builder received it, with no parsing or time zone applied.
	 */
	private String userStartDate;
	private String jobProfileName;
	private String jobProfileId;
	private String assignmentTypeKey;
	/**
	 * A boolean, so a row that was never given a value reads as not passed, the same as a row
	 * explicitly given false.
	 */
	private boolean passed;
	private String validationMethod;
	private String validationTool;
	private Timestamp completedOn;
	private String competencyName;
	/**
	 * A primitive int, so an unset level reads as 0 and cannot be told apart from a level of 0
	 * that was set on purpose.
	 */
	private int validationLevel;
	private String requirementType;
	private String historyFlag;
	/**
	 * These timestamps are null when not given. Of them, only statusUpdatedOn and unassignedOn
	 * also have setters and can change after build.
	 */
	private Timestamp assignedOn;
	private Timestamp assignmentDueOn;
	private boolean atLeastOne;
	private Timestamp statusUpdatedOn;
	private Timestamp unassignedOn;
	private String competencyId;
	private String moduleId;
	private String moduleTitle;
	private String moduleCode;
	private String gender;
	private String costCenter;
	private String division;
	private String country;
	private String attribute1;
	private String attribute2;
	private String attribute3;
	private String attribute4;
	private String attribute5;
	private String attribute6;
	private String attribute7;
	private String attribute8;
	private String transcriptId;
	/**
	 * Null unless the builder or setStatus supplied it; setStatus may replace it on a row that was
	 * already built.
	 */
	private CourseStatus status;
	private Timestamp dueOn;
	private Timestamp closesOn;
	/** Whether the requirement is met by a completion elsewhere than its own module. */
	private boolean completedElsewhere;

	/**
	 * Each call returns a new Builder that owns its own new row, so rows from separate builders
	 * never share state.
	 */
	public static Builder builder() {
		return new Builder();
	}

	public String getUserId() {
		return userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getUserName() {
		return userName;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public String getUserStartDate() {
		return userStartDate;
	}

	public String getJobProfileName() {
		return jobProfileName;
	}

	public String getJobProfileId() {
		return jobProfileId;
	}

	public String getAssignmentTypeKey() {
		return assignmentTypeKey;
	}

	public boolean isPassed() {
		return passed;
	}

	public String getValidationMethod() {
		return validationMethod;
	}

	public String getValidationTool() {
		return validationTool;
	}

	public Timestamp getCompletedOn() {
		return completedOn;
	}

	/**
	 * Overwrites the completion time on a row that may already have been built; passing null
	 * clears it.
	 */
	public void setCompletedOn(Timestamp completedOn) {
		this.completedOn = completedOn;
	}

	public String getCompetencyName() {
		return competencyName;
	}

	public int getValidationLevel() {
		return validationLevel;
	}

	public String getRequirementType() {
		return requirementType;
	}

	public String getHistoryFlag() {
		return historyFlag;
	}

	public Timestamp getAssignedOn() {
		return assignedOn;
	}

	public Timestamp getAssignmentDueOn() {
		return assignmentDueOn;
	}

	public boolean isAtLeastOne() {
		return atLeastOne;
	}

	public Timestamp getStatusUpdatedOn() {
		return statusUpdatedOn;
	}

	/**
	 * Like the other post-build setters, this changes the row in place, so every holder of the row
	 * sees the new value.
	 */
	public void setStatusUpdatedOn(Timestamp statusUpdatedOn) {
		this.statusUpdatedOn = statusUpdatedOn;
	}

	public Timestamp getUnassignedOn() {
		return unassignedOn;
	}

	public void setUnassignedOn(Timestamp unassignedOn) {
		this.unassignedOn = unassignedOn;
	}

	public String getCompetencyId() {
		return competencyId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getModuleTitle() {
		return moduleTitle;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public String getGender() {
		return gender;
	}

	public String getCostCenter() {
		return costCenter;
	}

	public String getDivision() {
		return division;
	}

	public String getCountry() {
		return country;
	}

	public String getAttribute1() {
		return attribute1;
	}

	public String getAttribute2() {
		return attribute2;
	}

	public String getAttribute3() {
		return attribute3;
	}

	public String getAttribute4() {
		return attribute4;
	}

	public String getAttribute5() {
		return attribute5;
	}

	public String getAttribute6() {
		return attribute6;
	}

	public String getAttribute7() {
		return attribute7;
	}

	public String getAttribute8() {
		return attribute8;
	}

	public String getTranscriptId() {
		return transcriptId;
	}

	public CourseStatus getStatus() {
		return status;
	}

	public void setStatus(CourseStatus status) {
		this.status = status;
	}

	public Timestamp getDueOn() {
		return dueOn;
	}

	public Timestamp getClosesOn() {
		return closesOn;
	}

	/**
	 * False unless setCompletedElsewhere was called, because the Builder offers no method for this
	 * flag.
	 */
	public boolean isCompletedElsewhere() {
		return completedElsewhere;
	}

	/**
	 * The only way to set this flag. A caller that wants it true must call this after build.
	 */
	public void setCompletedElsewhere(boolean completedElsewhere) {
		this.completedElsewhere = completedElsewhere;
	}

	/** Sets the fields of a row one by one. */
	public static final class Builder {

		/**
		 * The single row this builder fills. It is created together with the builder, and every
		 * builder method writes into it directly.
		 */
		private final GeneratorR139DTO dto = new GeneratorR139DTO();

		/**
		 * Each builder method stores its argument and returns this builder, so calls can be
		 * chained. Setting the same field twice keeps the last value, for example
		 * userId("a").userId("b") leaves "b".
		 */
		public Builder userId(String userId) {
			dto.userId = userId;
			return this;
		}

		public Builder firstName(String firstName) {
			dto.firstName = firstName;
			return this;
		}

		public Builder lastName(String lastName) {
			dto.lastName = lastName;
			return this;
		}

		public Builder userName(String userName) {
			dto.userName = userName;
			return this;
		}

		public Builder employeeId(String employeeId) {
			dto.employeeId = employeeId;
			return this;
		}

		public Builder userStatus(String userStatus) {
			dto.userStatus = userStatus;
			return this;
		}

		public Builder userStartDate(String userStartDate) {
			dto.userStartDate = userStartDate;
			return this;
		}

		public Builder jobProfileName(String jobProfileName) {
			dto.jobProfileName = jobProfileName;
			return this;
		}

		public Builder jobProfileId(String jobProfileId) {
			dto.jobProfileId = jobProfileId;
			return this;
		}

		public Builder assignmentTypeKey(String assignmentTypeKey) {
			dto.assignmentTypeKey = assignmentTypeKey;
			return this;
		}

		/**
		 * Stores the flag as given; leaving this call out leaves passed false.
		 */
		public Builder passed(boolean passed) {
			dto.passed = passed;
			return this;
		}

		public Builder validationMethod(String validationMethod) {
			dto.validationMethod = validationMethod;
			return this;
		}

		public Builder validationTool(String validationTool) {
			dto.validationTool = validationTool;
			return this;
		}

		public Builder completedOn(Timestamp completedOn) {
			dto.completedOn = completedOn;
			return this;
		}

		public Builder competencyName(String competencyName) {
			dto.competencyName = competencyName;
			return this;
		}

		/**
		 * Stores the level as given; leaving this call out leaves it 0.
		 */
		public Builder validationLevel(int validationLevel) {
			dto.validationLevel = validationLevel;
			return this;
		}

		public Builder requirementType(String requirementType) {
			dto.requirementType = requirementType;
			return this;
		}

		public Builder historyFlag(String historyFlag) {
			dto.historyFlag = historyFlag;
			return this;
		}

		public Builder assignedOn(Timestamp assignedOn) {
			dto.assignedOn = assignedOn;
			return this;
		}

		public Builder assignmentDueOn(Timestamp assignmentDueOn) {
			dto.assignmentDueOn = assignmentDueOn;
			return this;
		}

		public Builder atLeastOne(boolean atLeastOne) {
			dto.atLeastOne = atLeastOne;
			return this;
		}

		public Builder statusUpdatedOn(Timestamp statusUpdatedOn) {
			dto.statusUpdatedOn = statusUpdatedOn;
			return this;
		}

		public Builder unassignedOn(Timestamp unassignedOn) {
			dto.unassignedOn = unassignedOn;
			return this;
		}

		public Builder competencyId(String competencyId) {
			dto.competencyId = competencyId;
			return this;
		}

		public Builder moduleId(String moduleId) {
			dto.moduleId = moduleId;
			return this;
		}

		public Builder moduleTitle(String moduleTitle) {
			dto.moduleTitle = moduleTitle;
			return this;
		}

		public Builder moduleCode(String moduleCode) {
			dto.moduleCode = moduleCode;
			return this;
		}

		public Builder gender(String gender) {
			dto.gender = gender;
			return this;
		}

		public Builder costCenter(String costCenter) {
			dto.costCenter = costCenter;
			return this;
		}

		public Builder division(String division) {
			dto.division = division;
			return this;
		}

		public Builder country(String country) {
			dto.country = country;
			return this;
		}

		public Builder attribute1(String attribute1) {
			dto.attribute1 = attribute1;
			return this;
		}

		public Builder attribute2(String attribute2) {
			dto.attribute2 = attribute2;
			return this;
		}

		public Builder attribute3(String attribute3) {
			dto.attribute3 = attribute3;
			return this;
		}

		public Builder attribute4(String attribute4) {
			dto.attribute4 = attribute4;
			return this;
		}

		public Builder attribute5(String attribute5) {
			dto.attribute5 = attribute5;
			return this;
		}

		public Builder attribute6(String attribute6) {
			dto.attribute6 = attribute6;
			return this;
		}

		public Builder attribute7(String attribute7) {
			dto.attribute7 = attribute7;
			return this;
		}

		public Builder attribute8(String attribute8) {
			dto.attribute8 = attribute8;
			return this;
		}

		public Builder transcriptId(String transcriptId) {
			dto.transcriptId = transcriptId;
			return this;
		}

		public Builder status(CourseStatus status) {
			dto.status = status;
			return this;
		}

		public Builder dueOn(Timestamp dueOn) {
			dto.dueOn = dueOn;
			return this;
		}

		public Builder closesOn(Timestamp closesOn) {
			dto.closesOn = closesOn;
			return this;
		}

		/**
		 * Returns the row the builder has been filling, not a copy, so repeated calls return the
		 * same object. Builder calls made after build still change that row: after b.userId("a"),
		 * r = b.build(), then b.userId("b"), r.getUserId() returns "b".
		 */
		public GeneratorR139DTO build() {
			return dto;
		}
	}
}
