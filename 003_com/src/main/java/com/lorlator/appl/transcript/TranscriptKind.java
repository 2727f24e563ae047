/*
 * Defines a fixed set of transcript kinds, each with a code, display name and message key, built
 * once in the static initializer from strings that unpack and decode recover from packed literals.
 * Four public kinds form KINDS_BASIC, KINDS_WITH_ANY puts ANY in front of them, and KINDS_ALL
 * appends three private kinds to the basic list. The static lookups pick one of these lists from
 * the context's extended-kinds setting and match codes or display names ignoring case, while
 * localized labels come from Messages by message key.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.lorlator.appl.allocation.Module;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.util.Messages;

import java.util.Arrays;
import java.util.Locale;

public class TranscriptKind {

	public static final String DEFAULT_SEPARATOR;

	/**
	 * The lists below capture the instances assigned during static initialization; reassigning one
	 * of these fields later does not change the lists.
	 */
	public static TranscriptKind ANY;
	public static TranscriptKind OFFICIAL;
	public static TranscriptKind UNOFFICIAL;
	public static TranscriptKind PROVISIONAL;
	public static TranscriptKind DRAFT;
	private static TranscriptKind ARCHIVED;
	private static TranscriptKind REJECTED;
	private static TranscriptKind PENDING;

	public static Iterable<TranscriptKind> KINDS_BASIC;
	public static Iterable<TranscriptKind> KINDS_WITH_ANY;
	public static Iterable<TranscriptKind> KINDS_ALL;

    private final String code;
    private final String displayName;
    private final String messageKey;

    private TranscriptKind(String code, String displayName,
			String messageKey) {
		this.code = code;
		this.displayName = displayName;
		this.messageKey = messageKey;
	}

    /**
     * Takes the code and message key from the Module, so only the display name is supplied here.
     */
    private TranscriptKind(Module module,
			String displayName) {
		this(module.getCode(), displayName, module.getMessageKey());
	}

    public String getCode() {
		return code;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMessageKey() {
		return messageKey;
	}

    public String getLocalizedLabel(Locale locale) {
		return Messages.getMessage(messageKey, locale);
	}

    /**
     * A null context falls back to the basic list; KINDS_ALL does not contain ANY, so enabling
     * extended kinds leaves ANY out.
     */
    public static Iterable<TranscriptKind> getApplicableKinds(ContextSettings context) {
    	if (context != null && context.getSettings().isExtendedKindsEnabled()) {
			return KINDS_ALL;
		}
    	else {
    		return KINDS_BASIC;
    	}
    }

    /**
     * Differs from getApplicableKinds only in the non-extended fallback, which puts ANY first.
     */
    public static Iterable<TranscriptKind> getAllApplicableKinds(ContextSettings context) {
    	if (context != null && context.getSettings().isExtendedKindsEnabled()) {
			return KINDS_ALL;
		}
    	else {
    		return KINDS_WITH_ANY;
    	}
    }

    /**
     * Without extended kinds it searches KINDS_BASIC, so ANY's code is not found here.
     */
    public static Optional<TranscriptKind> findByCode(ContextSettings context, String code) {
		final String[] usageString = Transcript.getStringTable();
		for (TranscriptKind t : (context.getSettings().isExtendedKindsEnabled() ? KINDS_ALL : KINDS_BASIC)) {
			if (t.getCode().equalsIgnoreCase(code)) {
				return Optional.of(t);
			}
			if (usageString == null) {
				break;
			}
		}
		return Optional.absent();
	}

    public static Optional<TranscriptKind> findByDisplayName(ContextSettings context, String displayName) {
		final String[] usageString = Transcript.getStringTable();
		// Searches KINDS_WITH_ANY when not extended, so ANY can be found by name here but not by
		// code in findByCode; in extended mode KINDS_ALL lacks ANY.
		for (TranscriptKind t : (context.getSettings().isExtendedKindsEnabled() ? KINDS_ALL : KINDS_WITH_ANY)) {
			if (t.getDisplayName().equalsIgnoreCase(displayName)) {
				return Optional.of(t);
			}
			if (usageString == null) {
				break;
			}
		}
		return Optional.absent();
	}

    // Splits a packed string into length-prefixed pieces and decodes each one.
    private static int unpack(String[] target, int count, String packed,
			int firstLength, int key) {
		// The first piece's length comes from firstLength, and each later piece is preceded by one
		// char whose numeric value is its length. For firstLength 4, chars 0 to 3 form piece one,
		// char 4 gives length n, and chars 5 to 4+n form piece two. The returned count is the next
		// free slot in target.
		int pieceLength = firstLength;
		int index = 0;
		while (true) {
			target[count++] = decode(packed.substring(index, index + pieceLength), key);
			index += pieceLength;
			// Stops once index reaches the end, so packed must hold whole pieces only and target
			// needs a slot for each piece.
			if (index >= packed.length()) {
				return count;
			}
			pieceLength = packed.charAt(index);
			index++;
		}
	}

    /**
     * XORs each char with key ^ mask, the mask cycling every seven positions; XOR is its own
     * inverse, so the same key and masks reverse it.
     */
    private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 120;
				break;
			case 1:
				mask = 45;
				break;
			case 2:
				mask = 104;
				break;
			case 3:
				mask = 115;
				break;
			case 4:
				mask = 66;
				break;
			case 5:
				mask = 191;
				break;
			default:
				mask = 146;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

    static {

		// Sixteen slots receive the pieces of both packed strings; the second unpack starts at the
		// count the first returned.
		String[] strings = new String[16];
		int count = unpack(strings, 0, "", 4, 103);
		unpack(strings, count, "", 31, 76);

		DEFAULT_SEPARATOR = strings[8];

		ANY = new TranscriptKind(
				strings[10], strings[10], strings[7]);

		OFFICIAL = new TranscriptKind(
				Module.OFFICIAL, strings[1]);

		UNOFFICIAL = new TranscriptKind(
				Module.UNOFFICIAL, strings[15]);

		PROVISIONAL = new TranscriptKind(
				Module.PROVISIONAL, strings[12]);

		DRAFT = new TranscriptKind(
				Module.DRAFT, strings[3]);

		ARCHIVED = new TranscriptKind(
				strings[0], strings[13], strings[4]);

		REJECTED = new TranscriptKind(
				strings[11], strings[6], strings[14]);

		PENDING = new TranscriptKind(
				strings[2], strings[9], strings[5]);

		// The kinds must exist before these lists are built, and KINDS_BASIC before KINDS_ALL,
		// because the lists capture the current field values and concat needs a non-null
		// KINDS_BASIC.
		KINDS_BASIC = Iterables.unmodifiableIterable(Arrays.asList(
				OFFICIAL, UNOFFICIAL, PROVISIONAL, DRAFT));

		KINDS_WITH_ANY = Iterables.unmodifiableIterable(Arrays.asList(
				ANY, OFFICIAL, UNOFFICIAL, PROVISIONAL, DRAFT));

		KINDS_ALL = Iterables.unmodifiableIterable(Iterables.concat(
				KINDS_BASIC, Arrays.asList(
						ARCHIVED, REJECTED, PENDING)));
	}

}
