package com.lorlator.core.competency;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorlator.core.maintenance.TranscriptRecord;

/**
 * The payload of a course expiry job: the transcript record whose expiry the job follows.
 */
public final class ExpiryMapper {

	public static final String RECORD = "record";

	private static final Gson GSON = new Gson();

	private ExpiryMapper() {
	}

	public static JsonObject toJson(TranscriptRecord record) {
		JsonObject payload = new JsonObject();
		// Gson serialises the record by reflection with its defaults, so null fields are left out
		// of the nested object.
		payload.add(RECORD, GSON.toJsonTree(record, TranscriptRecord.class));
		return payload;
	}

	/** Reads the record of a payload. */
	public static final class Record {

		private Record() {
		}

		public static TranscriptRecord read(JsonObject payload) {
			// A payload with no record member gives null, since Gson.fromJson returns null for a
			// null element.
			return GSON.fromJson(payload.get(RECORD), TranscriptRecord.class);
		}
	}
}
