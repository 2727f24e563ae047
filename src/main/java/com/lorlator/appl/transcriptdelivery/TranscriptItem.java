package com.lorlator.appl.transcriptdelivery;

import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An item of a transcript section: a reference to what it shows (a certification where its type
 * is empty, else a course section), and the name of that, once its details are loaded.
 */
public class TranscriptItem {

	/**
	 * Ordered by position, with item_id keeping items of equal position in a fixed order.
	 */
	private static final String FIND_ALL =
		"SELECT item_id, item_type, ref_id FROM delivery_transcript_items WHERE transcript_section_id = ?"
		+ " ORDER BY position, item_id";

	private String key;
	private String type;
	private String refId;
	private String displayName;

	public TranscriptItem() {
	}

	/** Fills the item from the current row of a query of delivery_transcript_items. */
	public static void populate(TranscriptItem item, ResultSet rs) throws SQLException {
		// Columns are read by name, so a query feeding this must select item_id, item_type and
		// ref_id.
		item.key = rs.getString("item_id");
		item.type = rs.getString("item_type");
		item.refId = rs.getString("ref_id");
	}

	/** The items of the transcript section, in their order. */
	public static List<TranscriptItem> findAll(Connection connection, String sectionKey) {
		// The collector is handed this list and adds to it as rows are read.
		List<TranscriptItem> items = new ArrayList<>();
		QueryRunner.execute("TranscriptItem.findAll", connection, FIND_ALL, new TranscriptItemRowCollector(items),
			new StringParameter(sectionKey));
		return items;
	}

	public static String getType(TranscriptItem item) {
		return item.type;
	}

	public static String getRefId(TranscriptItem item) {
		return item.refId;
	}

	/** Loads the name of what the item refers to. */
	public void loadDetails(Connection connection) {
		// displayName stays null until this runs, and is looked up again on every call.
		this.displayName = new TranscriptItemDisplayName(this, connection, null).getName();
	}

	public String getKey() {
		return key;
	}

	public String getDisplayName() {
		return displayName;
	}
}
