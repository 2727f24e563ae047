package com.lorlator.core.index;

import com.lorlator.appl.language.LocalizedEntity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.solr.common.SolrInputDocument;

/**
 * A field of a search index: writes its value of an indexed entity into a Lucene or a Solr
 * document. The fields of each index extend it.
 *
 * @param <F> the fields of the index, by which the values are read back
 * @param <B> the entity indexed
 * @param <R> the result the field's value is read into
 */
public abstract class IndexFieldBase<F, B, R> {

	/** Adds the field's value of the entity to a Lucene document. */
	public abstract void addToDocument(B indexable, Document doc);

	/** Adds the field's value of the entity to a Solr document. */
	public abstract void addToSolrDocument(B indexable, SolrInputDocument doc);

	/** Hands each language bundle of the entity, in order, to the writer. */
	protected <O extends LocalizedEntity<C>, C> void writeBundles(final O entity, final ContentWriter<C, ? super O> writer) {
		// The writer is called once per bundle, in the entity's order; an entity with no bundles
		// writes nothing.
		for (final C bundle : entity.getLanguageBundles()) {
			writer.write(entity, bundle);
		}
	}

	/**
	 * Whether the highlighter finds a fragment of the text to mark under the field name given; a
	 * blank text or no highlighter never matches.
	 */
	protected boolean matches(final Highlighter highlighter, final String text, final String fieldName) {
		// Checked first so the highlighter never runs on an empty or whitespace text.
		if (highlighter == null || StringUtils.isBlank(text)) {
			return false;
		}
		try {
			// A null field name becomes the empty string; a null fragment means no term of the
			// query was found in the text.
			return highlighter.getBestFragment(new StandardAnalyzer(), StringUtils.defaultString(fieldName), text) != null;
		} catch (final IOException | InvalidTokenOffsetsException e) {
			// A failure to read or place the tokens counts as no match rather than an error.
			return false;
		}
	}

	/** The language tag fields are written under when an entity names none. */
	public static String getDefault() {
		// Follows the JVM's default locale, so the same entity can be written under different tags
		// on different machines.
		return Locale.getDefault().toLanguageTag();
	}

	/** The time now, as the indexes note when they were written. */
	public static String getTimestamp() {
		// Fourteen digits, year down to second, in the JVM's time zone; a SimpleDateFormat may not
		// be shared across threads, so each call makes its own.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
