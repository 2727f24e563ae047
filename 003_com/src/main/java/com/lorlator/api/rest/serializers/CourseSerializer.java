/*
 * Writes a CourseStatus as a JSON string of its value and a null status as JSON null, returning
 * right after the null only while TimestampSerializer reports its shared flag as set.
 */
package com.lorlator.api.rest.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.lorlator.appl.course.CourseStatus;

import java.io.IOException;

public class CourseSerializer extends StdSerializer<CourseStatus> {
	public CourseSerializer() {
		this(null);
	}
	
	public CourseSerializer(Class<CourseStatus> t){
		super(t);
	}
	
	@Override
	public void serialize(CourseStatus course, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        boolean d = TimestampSerializer.isUninitialized();
		if(course == null) {
			jgen.writeNull();
            if(!d) return;
		}
		jgen.writeString(course.getValue());
	}
}
