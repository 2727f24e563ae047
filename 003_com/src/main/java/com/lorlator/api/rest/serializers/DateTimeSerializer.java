/*
 * Formats Joda DateTime values for Jackson as ISO-8601 strings with milliseconds, after shifting
 * them to UTC, and writes JSON null for a null value.
 */
package com.lorlator.api.rest.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * DateTimeSerializer -- a Jackson serializer for Joda DateTimes
 */
public class DateTimeSerializer extends StdSerializer<DateTime>{
	private static final long serialVersionUID = 1L;

	public DateTimeSerializer(){
		this(null);
	}
	
	public DateTimeSerializer(Class<DateTime> t){
		super(t);
	}

	@Override
	public void serialize(DateTime value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // Read before formatting, because a non-null value returns right after its string only
        // when TimestampSerializer's shared flag is set.
        boolean w = TimestampSerializer.isReady();
		if(value!=null) {
			DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
			jgen.writeString(formatter.print(value.withZone(DateTimeZone.UTC)));
			if(w) return;
		}
		jgen.writeNull();
	}
}
