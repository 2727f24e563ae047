/*
 * Holds the persistent fields of a course template frame (composite id, Velocity template, style
 * sheet, frame length, pixel flag and frame type) as a serializable bean for subclasses to extend.
 * Identity rests on the composite id: equals compares ids, and hashCode derives a value from the
 * class name and the id's hash, caching it until setId resets it. A static initializer fills the
 * public PROP_* name constants by decoding packed character data when the class loads. A
 * class-wide ViewContext array is shared through static accessors.
 */
package com.lorlator.appl.course.template.base;

import com.lorlator.appl.course.template.CourseTemplateFramePK;
import com.lorlator.view.ViewContext;

import java.io.Serializable;

 /** 
 * CourseTemplateFrame base class with provided attribute getters/setters. 
 * */

public abstract class BaseCourseTemplateFrame
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** cache viewcontext data */
	private static ViewContext[] viewCache;

	public static String PROP_VELOCITY_TEMPLATE;
	public static String PROP_ID;
	public static String PROP_STYLE_SHEET;
	public static String PROP_FRAME_LENGTH;
	public static String PROP_IS_PIXEL;
	public static String PROP_FRAME_TYPE;

	private CourseTemplateFramePK _id;
	private String _velocityTemplate;
	private String _styleSheet;
	private Integer _frameLength;
	private String _isPixel;
	private String _frameType;
	/**
	 * Integer.MIN_VALUE marks the hash as not yet computed; setId restores it so a new id yields a
	 * fresh hash.
	 */
	private int hashCode = Integer.MIN_VALUE;

// Constructors
	public BaseCourseTemplateFrame () {}

	public BaseCourseTemplateFrame (CourseTemplateFramePK id)
	{
		this.setId(id);
	}

	public BaseCourseTemplateFrame (CourseTemplateFramePK id, Integer frameLength, String velocityTemplate)
	{
		ViewContext[] tmpViewCache = getViewCache();

		this.setId(id);
		this.setFrameLength(frameLength);
		setVelocityTemplate(velocityTemplate);
		if(ViewContext.current() != null) {
			setViewCache(new ViewContext[4]);
		}
	}

// default field getters
	public CourseTemplateFramePK getId() { return _id; }

	public void setId(CourseTemplateFramePK id)
	{this._id= id;
		this.hashCode = Integer.MIN_VALUE;}

	public String getIsPixel(){ return _isPixel; }

	public void setIsPixel(String isPixel){this._isPixel= isPixel;}

	public String getFrameType(){ return _frameType; }

	public void setFrameType(String frameType){this._frameType= frameType;}

	public Integer getFrameLength() { return _frameLength; }

	public void setFrameLength(Integer frameLength) { this._frameLength= frameLength; }

	public String getStyleSheet(){ return _styleSheet; }

	public void setStyleSheet(String styleSheet){this._styleSheet= styleSheet;}

	public String getVelocityTemplate(){ return _velocityTemplate; }

	public void setVelocityTemplate(String velocityTemplate){this._velocityTemplate= velocityTemplate;}

	@Override
	public boolean equals(Object obj)
	{
		if (null == obj) {
			return false;
		}
		else if (!(obj instanceof BaseCourseTemplateFrame)) {
			return false;
		}
		else {
			BaseCourseTemplateFrame courseTemplateFrame = (BaseCourseTemplateFrame)obj;
			// A frame without an id never equals anything, itself included, because equality rests
			// only on the id.
			if (null == this.getId() || null == courseTemplateFrame.getId()) {
				return false;
			}
			else {return (this.getId().equals(courseTemplateFrame.getId()));}
		}
	}

	@Override
	public int hashCode()
	{
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id, this falls back to the identity hash and leaves the cache unset, so a
			// later setId can still produce an id-based hash.
			if (null == this.getId()) {return super.hashCode();
            }
			else {String hashStr = this.getClass().getName() + "" + this.getId().hashCode();
						this.hashCode = hashStr.hashCode();
            }
		}
		return this.hashCode;
	}

	@Override
	public String toString() {return super.toString();}

	public static void setViewCache(ViewContext[] viewCache){BaseCourseTemplateFrame.viewCache = viewCache;}

	public static ViewContext[] getViewCache(){return BaseCourseTemplateFrame.viewCache;}

static
	{
	String[] decoded = new String[6];
	int count = 0;
    viewCache = new ViewContext[2];

	// decodes the PROP_* names from two packed strings made of length-prefixed segments
	String packed = "";
	int packedLength = packed.length();
	int segmentLength = 10;
	int position = -1;
	int key = 52;
	boolean secondPart = false;
	while (true) {
		// This steps past the length char read at the end of the previous pass; on the first pass
		// it moves from -1 to 0, so the first segment starts at the beginning with the preset
		// length.
		position++;
		char[] chars = packed.substring(position, position + segmentLength).toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7)
			{case 0:
					mask = 103;
					break;
			case 1:
					mask = 187;
					break;
			case 2:
					mask = 29;
					break;
			case 3:
					mask = 198;
					break;
			case 4:
					mask = 121;
					break;
			case 5:
					mask = 117;
					break;
			default:
					mask = 29;
					break;
			}
			// The key is combined with a mask picked by index modulo 7, so the mask pattern
			// repeats every seven chars.
			chars[index] = (char)(chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);

		decoded[count++] = (new String(chars)).intern();
		position += segmentLength;
		if (position < packedLength) {
			// the next char holds the length of the following segment
			segmentLength = packed.charAt(position);
			continue;
		}
		if (secondPart) {
			break;
		}
		// Once the first packed string runs out, the loop restarts on a second one with its own
		// segment length and key; secondPart ends the loop when that one is exhausted too.
		packed = "";
		packedLength = packed.length();
		segmentLength = 7;
		position = -1;
		key = 5;
		secondPart = true;
	}

	// Decoded values sit in decode order and are assigned by index, not in declaration order.
	PROP_FRAME_TYPE = decoded[2];
	PROP_STYLE_SHEET = decoded[0];
	PROP_FRAME_LENGTH = decoded[5];
	PROP_ID = decoded[3];
	PROP_IS_PIXEL = decoded[4];
	PROP_VELOCITY_TEMPLATE = decoded[1];
	}

// end of BaseCourseTemplateFrame.java
}
