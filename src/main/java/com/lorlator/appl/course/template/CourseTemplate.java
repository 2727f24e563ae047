package com.lorlator.appl.course.template;

import java.io.Serializable;

/**
 * A course template, the owner of course template frames; two templates are equal when their ids are.
 */
public class CourseTemplate
	implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Integer _id;

	public CourseTemplate () {}

	public CourseTemplate (Integer id)
	{
		this._id = id;
	}

	public Integer getId() { return _id; }

	public void setId(Integer id) { this._id = id; }

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CourseTemplate)) return false;
		CourseTemplate other = (CourseTemplate) obj;
		// Equality rests on the id alone, and subclasses pass the instanceof check too. A template
		// without an id matches no other template.
		return null != this._id && this._id.equals(other._id);
	}

	@Override
	public int hashCode()
	{
		// Without an id, the identity hash is used. Setting the id changes the hash, so don't set
		// it while the template is held in a hash-based set or map.
		return null == this._id ? super.hashCode() : this._id.hashCode();
	}
}
