/*
 * Imports delimited text data. load wraps the stream in a request and builds a lookup reader from
 * the context's reader settings, quote, delimiter and user preferences. It then hands that reader
 * to the context's gateway for the context's target. Subclasses can override the protected factory
 * and setting methods to change how the reader is built.
 */
package com.lorlator.tx.system.datagenerate;

import com.lorlator.appl.approval.ApprovalWorkflow;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.user.User;
import com.lorlator.dataimport.Gateway;
import com.lorlator.dataimport.reader.LookupRequest;
import com.lorlator.dataimport.reader.ReaderSettings;
import com.lorlator.tx.dataload.FormatFactory;
import com.lorlator.util.Validate;
import com.lorlator.io.Request2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CsvImporter {
	private final String formatName;
	private final ImportContext context;
	final BatchFlags settings;

	public CsvImporter(final BatchFlags flags, final ImportContext context, final String format) {
		this.settings = flags;
		this.context = context;
		this.formatName = format;
	}

	public void load(final InputStream in, final String name, final Charset encoding) throws IOException {
		final ESignature eSignatureHelper = this.context.getESignatureHelper();
		final Request2 request = new Request2(name, encoding, in);
		final LookupRequest r = createReader(request);
		final Gateway gateway = this.context.getGateway();
		try {
			gateway.importData(this.context.getTarget(), r, eSignatureHelper);
		} catch (final Exception ex) {
			// Any failure in the import is rethrown unchecked, built from the exception's cause
			// rather than the exception itself.
			throw new RuntimeException(ex.getCause());
		}
	}

	protected ReaderSettings createReaderSettings() {
		// Resolves the format name to a descriptor through FormatFactory and asks the context for
		// reader settings that match it.
		return this.context.getReaderSettings(FormatFactory.create(getFormatName()).getDescriptor());
	}

	protected String getFormatName() {
		return this.formatName;
	}

	protected LookupRequest createReader(final Request2 ix) {
		// When true, only the first lookup key is resolved, so the map holds at most one entry.
		final boolean once = BatchFlags.breakAfterFirst();
		final ReaderSettings particulars = createReaderSettings();
		// Sized to the key count; each key maps to whatever context.lookup returns for it.
		final Map lookups = new HashMap(particulars.getLookupKeys().size());
		for (Iterator iterator = particulars.getLookupKeys().iterator(); iterator.hasNext(); ) {
			String key = (String) iterator.next();
			lookups.put(key, this.context.lookup(key));
			if (once) {
				break;
			}
		}
		final ApprovalWorkflow cf = this.context.getApprovalWorkflow();
		final User user = this.context.getUser();
		final boolean linting = user.isValidationEnabled();
		return new LookupRequest(ix, getQuote(), getDelimiter(), particulars, user.getDateFormat(), user.getTimeZone(), lookups, cf, linting);
	}

	/**
	 * Assigned once in the static initializer below and returned by getQuote when the context's
	 * quote setting is blank.
	 */
	private static final String DEFAULT_QUOTE;

	protected String getQuote() {
		final String q = this.context.getQuoteSetting();
		return Validate.isBlank(q) ? CsvImporter.DEFAULT_QUOTE : q;
	}

	protected String getDelimiter() {
		final String d = this.context.getDelimiterSetting();
		// Falls back to a comma whenever Validate.isBlank accepts the delimiter setting.
		return (Validate.isBlank(d)) ? "," : d;
	}

	// XOR-decoded at class load with a rotating seven-value key
	static {
		final char[] charArray = "".toCharArray();
		int j = 0;
		do {
			charArray[j] ^= (199 ^ (j % 7 != 0 ? (j % 7 != 1) ? (j % 7 != 2) ? (j % 7 != 3) ? (j % 7 != 4) ? (j % 7 != 5) ? 36 : 51 : 38 : 58 : 203 : 183 : 181));
			++j;
		} while (j < charArray.length);
		DEFAULT_QUOTE = new String(charArray).intern();
	}
}
