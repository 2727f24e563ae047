package com.lorlator.appl.course.template;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The player template of a course, laid out for given dimensions: its top frame (the bar that holds
 * the previous/next buttons where it has a length) and its content frame.
 */
public class Template {

	public final String templateId;
	public final TemplateDimensions dimensions;
	public final Region top;

	public Template(String templateId, TemplateDimensions dimensions) {
		this(templateId, dimensions, 0);
	}

	private Template(String templateId, TemplateDimensions dimensions, int topLength) {
		this.templateId = templateId;
		this.dimensions = dimensions;
		// The length is boxed for the frame; the public constructor passes 0, so a template built
		// without load shows no top bar.
		this.top = new Region(new Frame(Integer.valueOf(topLength)));
	}

	/** The template with its frames as the table course_template_frames gives them. */
	public static Template load(Connection connection, String templateId, TemplateDimensions dimensions) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT frame_length FROM course_template_frames WHERE template_id = ? AND frame_type = 'top'")) {
			ps.setString(1, templateId);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first 'top' row is read, and a template with no such row gets a top
				// length of 0.
				return new Template(templateId, dimensions, rs.next() ? rs.getInt(1) : 0);
			}
		} catch (SQLException e) {
			// A read failure turns unchecked, and the message keeps the template id and the
			// driver's text beside the cause.
			throw new IllegalStateException("The template " + templateId + " can't be read: " + e.getMessage(), e);
		}
	}

	/** A part of the template's layout and the frame shown there. */
	public static class Region {

		private final Frame frame;

		Region(Frame frame) {
			this.frame = frame;
		}

		public Frame getFrame() {
			return frame;
		}
	}

	/** A frame of the template: its length (height or width, in pixels; 0 where it is not shown). */
	public static class Frame {

		private final Integer frameLength;

		Frame(Integer frameLength) {
			this.frameLength = frameLength;
		}

		public Integer getFrameLength() {
			return frameLength;
		}
	}
}
