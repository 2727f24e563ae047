/*
 * Converts a GrantEntry to and from a flat JSON object through Gson's streaming API. read accepts
 * the members in any order and leaves absent or null ones at null or 0. It then builds the entry
 * and attaches its source.
 */
package com.lorlator.selection.grant;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lorlator.selection.GrantEntry;
import com.lorlator.util.PeriodUnit;

import java.io.IOException;
import java.sql.Timestamp;

/**
 * Writes a grant entry as a JSON object, and reads it back (as the chunks of a task's work are
 * kept in its log): the grant date in milliseconds, the unit by its name.
 */
public class GrantEntryAdapter extends TypeAdapter<GrantEntry> {

	@Override
	public void write(JsonWriter out, GrantEntry entry) throws IOException {
		if (entry == null) {
			out.nullValue();
			return;
		}
		out.beginObject();
		out.name("key").value(entry.getKey());
		out.name("name").value(entry.getName());
		out.name("id").value(entry.getId());
		// Written as epoch milliseconds and rebuilt by new Timestamp(long) in read, so nanoseconds
		// below a millisecond are lost.
		out.name("grantDate").value(entry.getGrantDate() == null ? null : entry.getGrantDate().getTime());
		out.name("validity").value(entry.getValidity());
		out.name("value").value(entry.getValue());
		// The enum constant name lets read restore the unit with PeriodUnit.valueOf, which throws
		// IllegalArgumentException for an unknown name.
		out.name("unit").value(entry.getValidityUnit() == null ? null : entry.getValidityUnit().name());
		out.name("source").value(entry.getSource());
		out.endObject();
	}

	@Override
	public GrantEntry read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		String key = null, name = null, id = null, value = null, unit = null, source = null;
		Timestamp grantDate = null;
		int validity = 0;
		in.beginObject();
		while (in.hasNext()) {
			String member = in.nextName();
			// A null member is consumed and skipped, so its variable keeps its default: null for
			// strings and the date, 0 for validity.
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				continue;
			}
			switch (member) {
			case "key":
				key = in.nextString();
				break;
			case "name":
				name = in.nextString();
				break;
			case "id":
				id = in.nextString();
				break;
			case "grantDate":
				grantDate = new Timestamp(in.nextLong());
				break;
			case "validity":
				validity = in.nextInt();
				break;
			case "value":
				value = in.nextString();
				break;
			case "unit":
				unit = in.nextString();
				break;
			case "source":
				source = in.nextString();
				break;
			default:
				// Unknown members are skipped, so objects carrying extra members still read.
				in.skipValue();
			}
		}
		in.endObject();
		return new GrantEntry(key, name, id, grantDate, validity, value, unit == null ? null : PeriodUnit.valueOf(unit))
				.withSource(source);
	}
}
