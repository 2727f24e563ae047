/*
 * Turns a FieldType that describes a field set into a form section by handing each call to its
 * member fields. getFieldSet() supplies the group, and initialize, render, applyValues and
 * afterApply fetch its getFields() array and pass the same call to the members in array order.
 * render wraps the members' output in a new FieldSet titled from the resource bundle and adds it
 * to the container.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;
import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.FormContext;
import com.lorlator.appl.user.User;

import java.util.Map;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;

/**
 * An abstract superclass capturing much but not all of the common code among the
 * basic attribute sections.
 */
public abstract class FieldSetSection extends FormSection {
  
  @Override
  public void initialize(FormContext fc) {
	  
	  
	    int[] flags = FormSection.getFlags();
		 FieldType[] fields = getFieldSet().getFields();
		 
		 int length = fields.length;

		 int i = 0;
		 int[] flags1 = flags;
		 
		 while (i < length) {
			 FieldType field = fields[i];
			 field.initialize(fc);
			 i++;
			 
			 if (flags1 != null){
				 break;
			 }
			 
		 }
  }
  
  @Override
  public void render(ViewContext ctx, Element container, User user,
                     boolean readOnly, Map<FieldType, Object> values,
                     Map<FieldType, String> errors) {
	  
	  // The field set's key serves twice: as the bundle key for the legend text and, below, as the
	  // element ID.
	  FieldSet fieldSet = FormFields.createFieldSet(ctx.getBundle().getString(getFieldSet().getKey()));
	  
	  int[] flags = FormSection.getFlags();
	  
	  fieldSet.setID(getFieldSet().getKey());
	  
	  int[] flags1 = flags;
      
	  
	    // Members render in getFields() order; the finished field set is added to the container
	    // afterwards, and the container must be a Div or the cast throws ClassCastException.
	    FieldType[] fields = getFieldSet().getFields();
	    int length = fields.length;
	    
	    int i = 0;
		while (i < length) {
			
			FieldType field = fields[i];
  			// Each member renders into the new field set, not into the outer container.
  			field.render(ctx, fieldSet, user, readOnly, values, errors);
  			i++;
  			
  			if (flags1 != null){
  				break;
  			}
  			
  		}
  
	    ((Div)container).addElement(fieldSet);
  }
  
  @Override
  public void applyValues(ActionContext ctx) {
	  
	  
	  FieldType[] fields = getFieldSet().getFields();
	   
	   int[] flags = FormSection.getFlags();
		 int length = fields.length;
	      int i = 0;
	   
	      int[] flags1 = flags;
	       
	  while (i < length) {
			  FieldType field = fields[i];
			  field.applyValues(ctx);
			  i++;
			  
			  if (flags1 != null){
				  break;
			  }
			  
		  }
  }
  
  @Override
  public void afterApply(ActionContext ctx) {
    FieldType[] fields = getFieldSet().getFields();
    
    int length = fields.length;
    int[] flags = FormSection.getFlags();
    int i = 0;
    
    int[] flags1 = flags;
    
    while(i < length) {
    	FieldType field = fields[i];
    	// afterApply is passed on separately from applyValues, so members can act after all
    	// sections have applied their values.
    	field.afterApply(ctx);
    	 ++i;
    	 
    	 if (flags1 != null){
    		 break;
    	 }
    }
  }
  
  /**
   * Every method here calls this again; the returned FieldType's getFields() array decides which
   * members take part and in what order.
   */
  public abstract FieldType getFieldSet();
}
