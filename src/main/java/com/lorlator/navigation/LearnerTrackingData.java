package com.lorlator.navigation;

import com.lorlator.core.IdGenerator;
import com.lorlator.navigation.sequencing.SequencingControl;

import java.sql.Connection;

/**
 * Reads and writes the sequencing controls of content organizations: they are kept as XML text in
 * the organization's row; writing them for published content also records the definition under a
 * new id the content's id generator hands out.
 */
public class LearnerTrackingData {

	private final IdGenerator ids;
	private final SequencingDao dao;
	private final SequencingConnector connector;
	private final SequencingCache cache;

	public LearnerTrackingData(Connection connection, IdGenerator ids, SequencingDao dao, SequencingConnector connector, SequencingCache cache) {
		this.ids = ids;
		this.dao = dao;
		this.connector = connector;
		this.cache = cache;
	}

	public static LearnerTrackingData of(Connection connection, IdGenerator ids) {
		return new LearnerTrackingData(connection, ids, new SequencingDao(connection), new SequencingConnector(connection), new SequencingCache(connection));
	}

	public SequencingControl fetch(String xml) {
		// Keyed by the exact text, so the same controls written differently are parsed and cached
		// again.
		SequencingControl control = cache.get(xml);
		if (control == null) {
			control = connector.fromXml(xml);
			cache.put(xml, control);
		}
		// A copy, so a caller that signs or changes it leaves the cached instance, shared across
		// connections, as it was.
		return control.clone();
	}

	/** The XML text of the controls (what the organization's row keeps). */
	public String store(SequencingControl control) {
		String xml = connector.toXml(control);
		// Without an id generator nothing is recorded, but the text is still returned.
		if (ids != null) {
			// Each call records a new row, even for text written before.
			dao.insert(ids.nextId(), xml);
		}
		return xml;
	}
}
