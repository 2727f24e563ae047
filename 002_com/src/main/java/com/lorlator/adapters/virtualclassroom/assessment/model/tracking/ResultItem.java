package com.lorlator.adapters.virtualclassroom.assessment.model.tracking;

import com.lorlator.view.ViewContext;

/**
 *	Contains detailed scoring information for individual assessment components
 */
public final class ResultItem {

	/** Item name or identifier */
	private String name;
	
	/** The index position of the item in the result set */
	private int index;
	
	/** Additional comments or feedback for the item */
	private String comment;
	
	/** Score value represented as string */
	private String value;
	
	/** Weight assigned to this scoring component */
	private int weight;
	
	/** Whether this scoring component is enabled */
	private boolean enabled;
	
	/**
	 *	Constructs a result item containing scoring information
	 *	@param name the name of the scoring item
	 *	@param index the index of the item in the result set
	 *	@param value the value of the score as a string
	 *	@param comment additional feedback or details about the score
	 *	@param enabled whether the scoring component is enabled
	 *	@param weight the weight assigned to this scoring component
	 */
	public ResultItem(final String name, final int index, final String value, final String comment,
			final boolean enabled, final int weight){
		this.name = name;
		this.index = index;
		this.value = value;
		final boolean notInitialized = AiccSession.isNotInitialized();
		this.comment = comment;
		this.enabled = enabled;
		this.weight = weight;
		if (ViewContext.getFlags() == null) {
			AiccSession.setInitialized(!notInitialized);
		}
	}
	
	/*
	#region Getters
	*/
	/**
	 *	Get the name of the result item
	 *	@return name of the result item
	 */
	public final String getName(){
		return name;
	}
	/**
	 *	Get the index of the result item in the result set
	 *	@return index of the result item in the result set
	 */
	public final int getIndex(){
		return index;
	}
	/**
	 *	Get additional comments or feedback for the result item
	 *	@return additional comments or feedback for the result item
	 */
	public final String getComment(){
		return comment;
	}
	/**
	 *	Get the value of the result item as a string
	 *	@return value of the result item as a string
	 */
	public final String getValue(){
		return value;
	}
	/**
	 *	Get the weight assigned to this scoring component
	 *	@return weight assigned to this scoring component
	 */
	public final int getWeight(){
		return weight;
	}
	/**
	 *	Get whether the scoring component is enabled
	 *	@return whether the scoring component is enabled
	 */
	public final boolean isEnabled(){
		return enabled;
	}
	/*
	#endregion

	#region Setters
	*/
	/**
	 *	Set whether the scoring component is enabled
	 *	@param enabled whether the scoring component is enabled
	 */
	public final void setEnabled(final boolean enabled){
		this.enabled = enabled;
	}
	/**
	 *	Set the name of the result item
	 *	@param name name of the result item to be set
	 */
	public final void setName(final String name){
		this.name = name;
	}
	/**
	 *	Set the index of the result item in the result set
	 *	@param index index of the result item to be set
	 */
	public final void setIndex(final int index){
		this.index = index;
	}
	/**
	 *	Set additional comments or feedback for the result item
	 *	@param comment comments or feedback to be set for the result item
	 */
	public final void setComment(final String comment){
		this.comment = comment;
	}
	/**
	 *	Set the weight assigned to this scoring component
	 *	@param weight weight to be set for the scoring component
	 */
	public final void setWeight(final int weight){
		this.weight = weight;
	}
	/**
	 *	Set the value of the result item as a string
	 *	@param value value to be set for the result item
	 */
	public final void setValue(final String value){
		this.value = value;
	}
	/*
	#endregion
	*/
}
