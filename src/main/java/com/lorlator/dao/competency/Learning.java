package com.lorlator.dao.competency;

import com.lorlator.selection.Choice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A learning item of a job profile: its id and type, the level it is held at and remarks, and,
 * as the completion reports read it, its course number and whether the profile requires it.
 */
public class Learning {

	public String learningId;
	public String learningType;
	public String level;
	public String remarks;
	public String courseNumber;
	/**
	 * False unless set; LearningMapper never sets it.
	 */
	public boolean required;
	/** The levels the item can be held at, each with its score. */
	public List<Choice> choices = new ArrayList<Choice>();
	/** Until when the item is held; null: without end. */
	public Date endDate;

	public String getId() {
		return learningId;
	}

	/** Whether the profile requires the item. */
	public boolean isMandatory() {
		// Reads the required field.
		return required;
	}

	public List<Choice> getChoices() {
		return choices;
	}

	/** The key of the level the profile asks the item at. */
	public String getChoiceId() {
		// The level field, which stays null unless it was read with details.
		return level;
	}
}
