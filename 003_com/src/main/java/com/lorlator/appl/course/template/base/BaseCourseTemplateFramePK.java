/*
 * Serves as the composite key of a course template frame, pairing a frame id with its owning
 * CourseTemplate. Each setter resets the cached hash. equals requires both parts to be present and
 * equal on the other key. hashCode builds a string from the hashes of both parts and caches that
 * string's hash, consulting the frame class's shared view cache along the way.
 */
package com.lorlator.appl.course.template.base;

import com.lorlator.appl.course.template.CourseTemplate;
import com.lorlator.appl.course.template.CourseTemplateFramePK;
import com.lorlator.view.ViewContext;

import java.io.Serializable;

public class BaseCourseTemplateFramePK
	implements Serializable
{
	private static final long serialVersionUID = -3004601581371417339L;
	/**
	 * Integer.MIN_VALUE marks the hash as not yet computed.
	 */
	private int hashCode = Integer.MIN_VALUE;
	private Integer _frameId;
	private CourseTemplate _id;

	// Constructors
	public BaseCourseTemplateFramePK () {}

	public BaseCourseTemplateFramePK (Integer frameId , CourseTemplate id)
	{
		this.setFrameId(frameId);
		this.setId(id);
	}

// default field getters
	public Integer getFrameId()
	{return _frameId;}

	public void setFrameId(Integer frameId)
	{this.hashCode = Integer.MIN_VALUE;
		this._frameId = frameId;}

	public CourseTemplate getId()
	{return _id;}

	public void setId(CourseTemplate id)
	{this.hashCode = Integer.MIN_VALUE;
		this._id = id;}

	@Override
	public boolean equals(Object obj)
	{
		if (null == obj) 
		{return false;}
		else if (!(obj instanceof CourseTemplateFramePK))
      	{return false;}
		else 
		{
			// Only CourseTemplateFramePK instances can match, and a null frame id or template on
			// either side makes the keys unequal.
			CourseTemplateFramePK mObj = (CourseTemplateFramePK) obj;
			if (null == this.getFrameId() || null == mObj.getFrameId())
			{return false;}
			else if (!this.getFrameId().equals(mObj.getFrameId()))
			{return false;}
			else if (null == this.getId() || null == mObj.getId())
			{return false;}
			else if (!this.getId().equals(mObj.getId()))
			{return false;}
			else {return true;}
		}
	}

	@Override
	public int hashCode()
	{
		ViewContext[] viewCache = BaseCourseTemplateFrame.getViewCache();
		if (Integer.MIN_VALUE == this.hashCode) {
			// The string is frame hash, colon, template hash, colon; for example, frame id 3 and
			// template hash 7 give "3:7:". A null part or a null view cache returns the identity
			// hash without caching it.
			StringBuilder sb = new StringBuilder();
			if (null == this.getFrameId())
				return super.hashCode();
			else {sb.append(this.getFrameId().hashCode()).append(":");
		      if (viewCache == null)
		       return super.hashCode();}
			{
				if (null == this.getId())
					return super.hashCode();
				else sb.append(this.getId().hashCode()).append(":");
      		    if (viewCache == null)
			     return super.hashCode();}
			this.hashCode = sb.toString().hashCode();}
		return this.hashCode;
	}

	// end of BaseCourseTemplateFramePK.java
}
