package com.lorlator.content;

import com.google.gson.JsonPrimitive;

import com.lorlator.json.Indenter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

/**
 * A value of the JSON content the pages are given: it writes itself through a
 * {@link JsonPrinter}.
 */
public abstract class Content {

	/**
	 * Package-private, so only classes in this package can implement or call it.
	 */
	abstract void visit(JsonPrinter printer) throws IOException;

	/**
	 * A text value, written as a JSON string (quoted and escaped); null is written as null.
	 */
	public static Content text(final String value) {
		return new Text(value);
	}

	private static final class Text extends Content {
		private final String value;

		Text(final String value) {
			this.value = value;
		}

		@Override
		void visit(final JsonPrinter printer) throws IOException {
			// A null value is the JSON literal null, not the string "null".
			printer.write(value == null ? "null" : new JsonPrimitive(value).toString());
		}
	}

	/**
	 * The JSON object a page template is filled from: the template's name under "template", then
	 * the given members.
	 */
	public static Content build(final String template, final Bucket... members) {
		return new Content() {
			@Override
			void visit(final JsonPrinter printer) throws IOException {
				printer.write('{');
				final JsonPrinter inner = printer.indented();
				// "template" always comes first, so a member also named "template" is written
				// after it as a second key.
				inner.visit(new Bucket("template", text(template)));
				for (final Bucket member : members) {
					// A comma goes before each further member, so there is never a trailing comma;
					// with no members the object holds only "template".
					inner.write(',');
					inner.visit(member);
				}
				// The closing brace sits at the outer printer's indent, below the members indented
				// by inner.
				printer.writeIndent();
				printer.write('}');
			}
		};
	}

	/** This content as a JSON response body. */
	public com.lorlator.net.Content render() {
		final StringBuilder json = new StringBuilder();
		try {
			visit(new JsonPrinter(json, 0, Indenter.of("")));
		} catch (IOException e) {
			// render declares no checked exception, so an IOException from visiting is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
		return new com.lorlator.net.Content() {
			@Override
			public ContentType getContentType() {
				try {
					return new ContentType("application/json; charset=UTF-8");
				} catch (ParseException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void writeTo(final OutputStream out) throws IOException {
				// The JSON is built once in render; every call writes the same UTF-8 bytes,
				// matching the charset in the content type.
				out.write(json.toString().getBytes(StandardCharsets.UTF_8));
			}
		};
	}
}
