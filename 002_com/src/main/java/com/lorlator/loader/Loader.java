/*
 * Base type for keyed loads: each subclass turns a transaction context plus a key or filter value
 * into a result. Shared instances of the main loaders live here as constants. A static view-state
 * array is also kept here for all callers; ReportBuilder sets it and CatalogViewLoader reads it.
 */
package com.lorlator.loader;

import com.lorlator.appl.Course;
import com.lorlator.appl.assessment.ExamDefinition;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.learning.record.TranscriptEntry;
import com.lorlator.appl.user.User;
import com.lorlator.export.ExportContext;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.Transcript;
import com.lorlator.tx.catalog1.CatalogViewRequest;
import com.lorlator.view.ViewContext;

import java.util.List;
import java.util.Map;

public abstract class Loader<T, C> {

	/**
	 * T is the result type and C the key or filter type; implementations take the connection,
	 * context and session from the transaction context.
	 */
	public abstract T load(TransactionContext txObjectRequest, C keyOrFilterData);

	public static final Loader<String, Integer> codeLookupLoader = new CodeLookupLoader();
	public static final Loader<User, String> userLoader = new UserLoader();
	public static final Loader<String, String> messageLoader = new MessageLoader();
	public static final Loader<Catalog, String> catalogLoader = new CatalogLoader();
	public static final Loader<ExamDefinition, String> recordLoader = new RecordLoader();
	public static final Loader<Course, String> itemLoader = new ItemLoader();
	public static final Loader<List<TranscriptEntry>, Transcript> transcriptListLoader = new TranscriptListLoader();
	public static final Loader<ExportContext, CatalogViewRequest> catalogViewLoader = new CatalogViewLoader();
	public static final Loader<Map<String, String>, Object> optionsLoader = new OptionsLoader();

	/**
	 * Starts null and is one static value shared by all callers, with no synchronization around
	 * reads or writes.
	 */
	private static ViewContext[] viewStates = null;

	public static void setViewStates(ViewContext[] states) {
		viewStates = states;
	}

	public static ViewContext[] getViewStates() {
		return viewStates;
	}

}
