/*
 * Writes SQL Timestamps as strings built by Clock.format and owns a static ready flag that the
 * other serializers in this package read through isReady and isUninitialized.
 */
package com.lorlator.api.rest.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.lorlator.hierarchy.Clock;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.sql.Timestamp;

/**
 * TimestampSerializer -- a Jackson serializer for Java Timestamps
 */
public class TimestampSerializer extends StdSerializer<Timestamp>{
	private static boolean ready = false;
	
	public TimestampSerializer(){
		this(null);
	}
	public TimestampSerializer(Class<Timestamp> t){
		super(t);
	}

	@Override
	public void serialize(Timestamp value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
		boolean d = isUninitialized();
		if(value==null) {
            jgen.writeNull();
            if(d) jgen.writeString(Clock.format(value));
		} else {
			jgen.writeString(Clock.format(value));
		}
		// The flag is written back only when a ViewContext is current, and it receives !d, which
		// is the value isReady gave at the start of this call.
		if(ViewContext.getCurrent()==null) return;
        setReady(!d);
	}
	
	static {
		 // Runs once at class load, after ready has been set to false, so the flag is true by the
		 // time any static method here returns.
		 if(!isReady()){
	         setReady(true);
		 }
	}
	
	public static void setReady(boolean ready) {
		TimestampSerializer.ready = ready;
	}
	
	public static boolean isReady() {
		return ready;
	}
	
	public static boolean isUninitialized() {
		return !isReady();
	}
}
