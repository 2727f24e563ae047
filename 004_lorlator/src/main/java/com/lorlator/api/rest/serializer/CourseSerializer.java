/*
 * Writes a CourseStatus to JSON as the string from getValue(), or as JSON null. For a null value
 * it checks the session tag kept by TimestampSerializer. If that tag is set, it stores this
 * class's key as the ViewContext tag.
 */
package com.lorlator.api.rest.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.view.ViewContext;

import java.io.IOException;

public class CourseSerializer extends StdSerializer<CourseStatus> {
    /**
     * Built once in the static block below and only used as the ViewContext tag.
     */
    private static final String key;

    static {
        // decodes the constant in place; the first character is always touched
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (168 ^ (i % 7 != 0 ? i % 7 != 1 ? i % 7 != 2 ? i % 7 != 3 ? i % 7 != 4 ? i % 7 != 5 ? 72 : 124 : 231 : 13 : 52 : 16 : 87)));
            i++;
        } while (i < length);
        key = new String(chars).intern();
    }

	public CourseSerializer() {
        this(null);
    }

    public CourseSerializer(Class<CourseStatus> t) {
        super(t);
    }

    @Override
    public void serialize(
        CourseStatus value, JsonGenerator jgen, SerializerProvider provider) 
      throws IOException {
    	String sessionTag = TimestampSerializer.getSessionTag();
        if (value == null) {
            jgen.writeNull();
            // With no session tag, a null value ends the call right after writeNull.
            if (sessionTag == null) return;
            ViewContext.setTag(key);
        }
        jgen.writeString(value.getValue());
    }

}
