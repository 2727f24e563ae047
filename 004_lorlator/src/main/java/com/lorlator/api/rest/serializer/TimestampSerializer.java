/*
 * Writes a Timestamp to JSON as the text from Clock.format, or as JSON null. It also holds one
 * static session tag, read and written through static methods. CourseModuleSerializer and
 * CourseSerializer use that tag to decide their own steps.
 */
package com.lorlator.api.rest.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.lorlator.hierarchy.Clock;

import java.io.IOException;
import java.sql.Timestamp;

public class TimestampSerializer extends StdSerializer<Timestamp> {
 
    /**
     * Static, so one value is shared by all instances and threads. It starts as null.
     */
    private static String sessionTag = null;
    
    public TimestampSerializer() {
        this(null);
    }
    
    static {
    	// Static initializers run in textual order, so sessionTag is already null here and the
    	// setter is not called.
    	if (getSessionTag() != null) setSessionTag("");
    }

    public TimestampSerializer(Class<Timestamp> t) {
        super(t);
    }
    
    @Override
    public void serialize(
    		Timestamp value, JsonGenerator jgen, SerializerProvider provider) 
      throws IOException {
    	String tag = getSessionTag();
        if (value == null) {
            jgen.writeNull();
            // With no tag set, a null value ends the call after writeNull.
            if (tag == null) return;
        }
        jgen.writeString(Clock.format(value));
    }

	public static void setSessionTag(String sessionTag) {
		TimestampSerializer.sessionTag = sessionTag;
	}

	public static String getSessionTag() {
		return sessionTag;
	}

}
