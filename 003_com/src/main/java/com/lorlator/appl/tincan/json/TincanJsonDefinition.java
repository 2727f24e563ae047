package com.lorlator.appl.tincan.json;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

import java.util.List;
import java.util.Map;

/**
 * Contains {@link #correctResponsesPattern}
 */
@FormatBinding(format = BindingFormat.JSON)
public class TincanJsonDefinition {
    /**
     * Delimiter for {@link #correctResponsesPattern} values.
     */
    public static final String CORRECT_RESPONSE_PATTERN_DELIMITER = ";";
    
    private String type;
    private String interactionType;
    private List<String> correctResponsesPattern;
    private Map<String, String> name;
    private Map<String, String> description;

    /**
     * Gets the type of the definition.
     * 
     * @return the type of the definition
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the interaction type.
     * 
     * @return the interaction type
     */
    public String getInteractionType() {
        return interactionType;
    }

    /**
     * @return the correctResponsesPattern
     */
    public List<String> getCorrectResponsesPattern() {
        return correctResponsesPattern;
    }

    /**
     * Sets the type.
     * 
     * @param type the type to set
     */
    public void setType( String type ) {
        this.type = type;
    }

    /**
     * Sets the interactionType.
     * 
     * @param interactionType the interactionType to set
     */
    public void setInteractionType( String interactionType ) {
        this.interactionType = interactionType;
    }

    /**
     * @param correctResponsesPattern the correctResponsesPattern to set
     */
    public void setCorrectResponsesPattern(List<String> correctResponsesPattern) {
        this.correctResponsesPattern = correctResponsesPattern;
    }

	/**
	 * @return the name
	 */
	public Map<String, String> getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(Map<String, String> name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public Map<String, String> getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(Map<String, String> description) {
		this.description = description;
	}
    
    
}
