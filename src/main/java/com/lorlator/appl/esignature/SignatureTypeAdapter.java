/*
 * Converts a signature to and from JSON with Gson: write emits one object with the four parts
 * under fixed keys, and read rebuilds an ESignatureContext from such an object in any key order.
 * The key constants are shared by both methods, so renaming one leaves JSON already written
 * unreadable for that part.
 */
package com.lorlator.appl.esignature;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;

/**
 * Writes a signature as a JSON object of its four parts (the date in milliseconds) and reads it
 * back as an {@link ESignatureContext}; parts left out stay unset.
 */
public class SignatureTypeAdapter extends TypeAdapter<SignatureContext> {

	private static final String UID = "lastUpdatedByUid";
	private static final String DATE = "lastUpdatedDate";
	private static final String LEGAL_NAME = "updaterLegalName";
	private static final String MEANING = "updateMeaning";

	@Override
	public void write(JsonWriter out, SignatureContext signature) throws IOException {
		// A null signature becomes a JSON null, which read turns back into null.
		if (signature == null) {
			out.nullValue();
			return;
		}
		out.beginObject();
		out.name(UID).value(signature.getLastUpdatedByUid());
		Timestamp date = signature.getLastUpdatedDate();
		// A primitive long cannot carry null, so a missing date is written as an explicit null;
		// otherwise it is milliseconds since the epoch, for example 1000 for one second after it.
		out.name(DATE);
		if (date == null) {
			out.nullValue();
		} else {
			out.value(date.getTime());
		}
		out.name(LEGAL_NAME).value(signature.getUpdaterLegalName());
		out.name(MEANING).value(signature.getUpdateMeaning());
		out.endObject();
	}

	@Override
	public SignatureContext read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		ESignatureContext signature = ESignatureContext.empty();
		in.beginObject();
		while (in.hasNext()) {
			String name = in.nextName();
			// A null value leaves that part unset, as an absent key does, so the result carries
			// only the parts present with a value.
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				continue;
			}
			switch (name) {
			case UID:
				signature.setLastUpdatedByUid(in.nextString());
				break;
			case DATE:
				signature.setLastUpdatedDate(new Timestamp(in.nextLong()));
				break;
			case LEGAL_NAME:
				signature.setUpdaterLegalName(in.nextString());
				break;
			case MEANING:
				signature.setUpdateMeaning(in.nextString());
				break;
			// Unknown keys are skipped whole, so extra fields in the stored object do not break
			// reading.
			default:
				in.skipValue();
			}
		}
		in.endObject();
		return signature;
	}
}
