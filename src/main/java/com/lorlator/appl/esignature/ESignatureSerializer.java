package com.lorlator.appl.esignature;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * JSON form of an {@link ESignature2}: the same four parts as {@link SignatureTypeAdapter} writes,
 * read back as an {@link ESignatureContext}.
 */
public class ESignatureSerializer extends TypeAdapter<ESignature2> {

	private final SignatureTypeAdapter parts = new SignatureTypeAdapter();

	@Override
	public void write(JsonWriter out, ESignature2 signature) throws IOException {
		// SignatureTypeAdapter takes a SignatureContext, so the four parts are copied into one;
		// null stays null and is written as JSON null.
		ESignatureContext context = null;
		if (signature != null) {
			context = ESignatureContext.empty();
			context.setLastUpdatedByUid(signature.getLastUpdatedByUid());
			context.setLastUpdatedDate(signature.getLastUpdatedDate());
			context.setUpdaterLegalName(signature.getUpdaterLegalName());
			context.setUpdateMeaning(signature.getUpdateMeaning());
		}
		parts.write(out, context);
	}

	@Override
	public ESignature2 read(JsonReader in) throws IOException {
		// The cast holds because SignatureTypeAdapter reads back only an ESignatureContext or
		// null.
		return (ESignatureContext) parts.read(in);
	}
}
