/*
 * Holds one CollectionUtil of transcript ids and, when applied, registers it with an AppConfig
 * under IndexCategory.TRANSCRIPT. Unlike the field bindings, it extends IndexFieldBinding
 * directly. Its toString joins a prefix, built once in a static initializer, with the collection's
 * own string form.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.config.AppConfig;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.db.CollectionUtil;

public class TranscriptKeyBinding extends IndexFieldBinding {
	private CollectionUtil<String> transcriptId;

	public TranscriptKeyBinding(CollectionUtil<String> transcriptId) {
		super();
		this.transcriptId = transcriptId;
	}

	@Override
	public void apply(AppConfig config) {
		config.b(IndexCategory.TRANSCRIPT, null, transcriptId, true);
	}

	@Override
	public String toString() {
		return prefix + transcriptId + "";
	}

	private static final String prefix;
	static {
		// Decoded once when the class is loaded.
		String frogmarch = "";
		char[] nameRoutes = frogmarch.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 199;
				break;
			case 1:
				mask = 57;
				break;
			case 2:
				mask = 171;
				break;
			case 3:
				mask = 225;
				break;
			case 4:
				mask = 226;
				break;
			case 5:
				mask = 22;
				break;
			default:
				mask = 46;
				break;
			}
			// Each char is XORed with 95 ^ mask, and the mask cycles through seven constants
			// chosen by the position modulo 7. Because XOR undoes itself, applying the same pass
			// twice restores the input.
			nameRoutes[i] = (char) (nameRoutes[i] ^ (95 ^ mask));
			i++;
		} while (i < nameRoutes.length);
		// Interning lets every toString call share one canonical instance of the prefix.
		prefix = new String(nameRoutes).intern();
	}
}
