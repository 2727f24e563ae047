package com.lorlator.core.competency;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorlator.core.maintenance.TranscriptRecord;

/**
 * The payload of a competency completion job: the completed transcript record, and whether the
 * completion cascades to the competencies granted through it.
 */
public final class CompletionMapper {

	public static final String CASCADE = "cascade";

	private CompletionMapper() {
	}

	public static JsonObject toJson(TranscriptRecord record, boolean cascade) {
		// Built on the expiry payload so the record sits under the same member and
		// ExpiryMapper.Record reads both kinds.
		JsonObject payload = ExpiryMapper.toJson(record);
		payload.add(CASCADE, new JsonPrimitive(cascade));
		return payload;
	}

	/** Reads the record of a payload. */
	public static final class Record {

		private Record() {
		}

		public static TranscriptRecord read(JsonObject payload) {
			return ExpiryMapper.Record.read(payload);
		}
	}

	/** Reads the cascade flag of a payload; false where it has none. */
	public static final class Flag {

		private Flag() {
		}

		public static Boolean read(JsonObject payload) {
			// A payload without the member, such as an expiry job's, reads as false; a JSON null
			// member would make getAsBoolean throw.
			return Boolean.valueOf(payload.has(CASCADE) && payload.get(CASCADE).getAsBoolean());
		}
	}
}
