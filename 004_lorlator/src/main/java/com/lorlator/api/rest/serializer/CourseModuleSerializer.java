/*
 * Writes a CourseModule to JSON as the string from getValue(), or as JSON null when the value is
 * null. Each call also reads the static session tag kept by TimestampSerializer. After writing, it
 * stores this class's key as that session tag whenever ViewContext has no tag, so later serializer
 * calls see it.
 */
package com.lorlator.api.rest.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.lorlator.appl.course.CourseModule;
import com.lorlator.view.ViewContext;

import java.io.IOException;

public class CourseModuleSerializer extends StdSerializer<CourseModule> {
	/**
	 * Built once in the static block below, then passed to TimestampSerializer.setSessionTag.
	 */
	private static final String key;

	static {
		// decodes the constant in place; the first character is always touched
		char[] chars = "".toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			// The constant picked by i % 7 is XORed with 204 to form the mask, so positions 0 and
			// 7 share a mask.
			chars[i] = (char) (chars[i] ^ (204 ^ (i % 7 != 0 ? i % 7 != 1 ? i % 7 != 2 ? i % 7 != 3 ? i % 7 != 4 ? i % 7 != 5 ? 17 : 28 : 235 : 206 : 229 : 239 : 241)));
			i++;
		} while (i < length);
		key = new String(chars).intern();
	}

	public CourseModuleSerializer() {
        this(null);
    }

    public CourseModuleSerializer(Class<CourseModule> t) {
        super(t);
    }

    @Override
    public void serialize(
    	  CourseModule value, JsonGenerator jgen, SerializerProvider provider) 
      throws IOException {
    	// Read before writing, so a tag stored at the end of this call only affects later calls.
    	String str = TimestampSerializer.getSessionTag();
        if (value == null) {
            jgen.writeNull();
        }
        if (value != null || str != null) {
            jgen.writeString(value.getValue());
        }
        if (ViewContext.getTag() == null) TimestampSerializer.setSessionTag(key);
    }

}
