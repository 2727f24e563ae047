/*
 * Describes an activity definition: its type, interaction type, a list of correct-response
 * patterns, and name and description maps. The setters store their arguments as given, and the
 * getters return those same list and map instances. A caller that changes a returned collection
 * therefore changes this bean.
 */
package com.lorlator.appl.tincan.json;

import com.lorlator.view.ar.Serialization;
import com.lorlator.view.ar.SerializationFormat;

import java.util.List;
import java.util.Map;

@Serialization(format=SerializationFormat.JSON)
public class TincanJsonDefinition
{
   public static final String CORRECT_RESPONSE_PATTERN_DELIMITER = ";";
   private String type;
   private String interactionType;
   /**
    * Null until set; a definition with no interaction can leave this and interactionType unset.
    */
   private List<String> correctResponsesPattern;
   /**
    * Kept as the caller's map, with no copying or validation of keys or values.
    */
   private Map<String, String> name;
   private Map<String, String> description;
   
   public String getType()
   {
      return type;
   }

    public String getInteractionType() {
        return interactionType;
    }

    public List<String> getCorrectResponsesPattern() {
        return correctResponsesPattern;
    }
   
   public void setType(String type)
   {
      this.type = type;
   }
   
   public void setInteractionType(String interactionType)
   {
      this.interactionType = interactionType;
   }
   
   public void setCorrectResponsesPattern(List<String> correctResponsesPattern)
   {
      this.correctResponsesPattern = correctResponsesPattern;
   }
   
   public Map<String, String> getName()
   {
      return name;
   }
   
   public void setName(Map<String, String> name)
   {
      this.name = name;
   }
   
   public Map<String, String> getDescription()
   {
      return description;
   }
   
   public void setDescription(Map<String, String> description)
   {
      this.description = description;
   }
}
