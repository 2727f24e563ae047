/*
 * Groups three lists of DisplayFieldColumn entries, for facility, instructor and training columns,
 * into one object marked for JSON binding. The constructor and setters store the given list
 * references as they are. The getters return those same references. A caller that changes a list
 * after passing it in therefore changes what this object holds.
 */
package com.lorlator.dao.appl.resourcemanager;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

import java.util.List;

@FormatBinding(format = BindingFormat.JSON)
public class DisplayFields {
	
	private List<DisplayFieldColumn> facilityColumns;
	
	private List<DisplayFieldColumn> instructorColumns;
	
	private List<DisplayFieldColumn> trainingColumns;
	
	/**
	 * There are no null checks, so any of the three lists may be null and stays null until a
	 * setter replaces it.
	 */
	public DisplayFields(List<DisplayFieldColumn> facilityColumns, 
			List<DisplayFieldColumn> instructorColumns,
			List<DisplayFieldColumn> trainingColumns) {
		this.facilityColumns=facilityColumns;
		this.instructorColumns=instructorColumns;
		this.trainingColumns=trainingColumns;
	}
	
	public List<DisplayFieldColumn> getFacilityColumns() {
		return facilityColumns;
	}
	
	public void setFacilityColumns(List<DisplayFieldColumn> facilityColumns) {
		this.facilityColumns=facilityColumns;
	}
	
	public List<DisplayFieldColumn> getInstructorColumns() {
		return instructorColumns;
	}
	
	public void setInstructorColumns(List<DisplayFieldColumn> instructorColumns) {
		this.instructorColumns=instructorColumns;
	}
	public List<DisplayFieldColumn> getTrainingColumns() {
		return trainingColumns;
	}
	
	public void setTrainingColumns(List<DisplayFieldColumn> trainingColumns) {
		this.trainingColumns=trainingColumns;
	}
}
