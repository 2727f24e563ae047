/*
 * Builds the JSON a course revision migration is queued with and reads its members back.
 * buildAttributes writes the course id, the serialized course, the revision number and, only when
 * a signature is given, the signer and meaning. Each nested class pairs a member name with its
 * reader.
 */
package com.lorlator.core.notification;

import com.google.gson.JsonObject;
import com.lorlator.appl.course.CourseOffering;
import com.lorlator.appl.esignature.SignatureContext;

/**
 * The data a course revision migration is queued with, as JSON: the course (entry) it migrates, the
 * course version, the attempt number, the signature of the change and the message recorded on failure.
 */
final class DynamicAttributeMapper {

	private DynamicAttributeMapper() {
	}

	/**
	 * course must not be null, since its toJson() is called; a null signature just leaves the two
	 * signature members out.
	 */
	static JsonObject buildAttributes(SignatureContext signature, String courseId, CourseOffering course, int revisionNumber) {
		JsonObject json = new JsonObject();
		json.addProperty(CourseIdAttribute.NAME, courseId);
		json.add(CourseAttribute.NAME, course.toJson());
		json.addProperty(RevisionNumberAttribute.NAME, Integer.valueOf(revisionNumber));
		if (signature != null) {
			json.addProperty("signedBy", signature.getLastUpdatedByUid());
			json.addProperty("signatureMeaning", signature.getUpdateMeaning());
		}
		return json;
	}

	static final class CourseIdAttribute {
		static final String NAME = "courseId";

		static String read(JsonObject json) {
			// An absent or JSON-null member reads as null instead of failing in getAsString.
			return json.has(NAME) && !json.get(NAME).isJsonNull() ? json.get(NAME).getAsString() : null;
		}
	}

	static final class CourseAttribute {
		static final String NAME = "course";

		static CourseOffering read(JsonObject json) {
			return CourseOffering.fromJson(json.getAsJsonObject(NAME));
		}
	}

	static final class RevisionNumberAttribute {
		static final String NAME = "revisionNumber";

		static int read(JsonObject json) {
			// An absent member reads as 0; unlike the string readers, this one does not check for
			// a JSON null.
			return json.has(NAME) ? json.get(NAME).getAsInt() : 0;
		}
	}

	static final class FailureMessageAttribute {
		static final String NAME = "failureMessage";

		static String read(JsonObject json) {
			return json.has(NAME) && !json.get(NAME).isJsonNull() ? json.get(NAME).getAsString() : null;
		}
	}
}
