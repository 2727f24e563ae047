package com.lorlator.core.competency;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorlator.core.maintenance.TranscriptRecord;

/**
 * The payload of a competency completion job: the completed transcript record, and whether the
 * completion cascades to the competencies granted through it.
 */
final class CompletionMapper {

	static final String CASCADE = "cascade";

	private CompletionMapper() {
	}

	static JsonObject toJson(TranscriptRecord record, boolean cascade) {
		JsonObject payload = ExpiryMapper.toJson(record);
		payload.add(CASCADE, new JsonPrimitive(cascade));
		return payload;
	}

	/** Reads the record of a payload. */
	static final class Record {

		private Record() {
		}

		static TranscriptRecord read(JsonObject payload) {
			return ExpiryMapper.Record.read(payload);
		}
	}

	/** Reads the cascade flag of a payload; false where it has none. */
	static final class Flag {

		private Flag() {
		}

		static Boolean read(JsonObject payload) {
			return Boolean.valueOf(payload.has(CASCADE) && payload.get(CASCADE).getAsBoolean());
		}
	}
}
