/*
 * Writes a CourseItem as a JSON string of its value, or as JSON null for a null item. It checks
 * the flag held by TimestampSerializer to decide whether to stop after writing null; when that
 * flag is unset, it also passes the static label to ViewContext.logMessage.
 */
package com.lorlator.api.rest.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.view.ViewContext;

import java.io.IOException;

public class CourseItemSerializer extends StdSerializer<CourseItem> {
	public CourseItemSerializer() {
		this(null);
	}
	
	public CourseItemSerializer(Class<CourseItem> t){
		super(t);
	}
	
	@Override
	public void serialize(CourseItem item, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // Calling into TimestampSerializer first loads that class, and its static block sets the
        // flag, so d is false unless setReady(false) has run.
        boolean d = TimestampSerializer.isUninitialized();
		if(item == null) {
			jgen.writeNull();
            if(!d) return;
            ViewContext.logMessage(label);
		}
		jgen.writeString(item.getValue());
	}
	
	private static final String label;

	// Decodes the label string character by character with a rotating XOR key.
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		boolean checkEnd = length > 1;
		String decoded;
		while (true) {
			if (!checkEnd) {
				int key;
				// The key repeats every 7 characters; index 8 gives 8 % 7 = 1, so that character
				// is XORed with 248 ^ 206.
				switch (index % 7) {
					case 0:
						key = 244;
						break;
					case 1:
						key = 206;
						break;
					case 2:
						key = 28;
						break;
					case 3:
						key = 132;
						break;
					case 4:
						key = 197;
						break;
					case 5:
						key = 20;
						break;
					default:
						key = 179;
						break;
				}
				chars[index] = (char) (chars[index] ^ (248 ^ key));
				index++;
				checkEnd = true;
				continue;
			}
			if (length <= index) {
				decoded = new String(chars).intern();
				break;
			}
			checkEnd = false;
		}
		label = decoded;
	}
}
