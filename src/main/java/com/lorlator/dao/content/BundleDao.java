package com.lorlator.dao.content;

import com.lorlator.dao.binding.ObjectBundleDao;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the language bundles of one kind of object (table language_bundle_text): a bundle is
 * the object's id (the bundle's name), its language (the bundle's description) and its texts by field
 * (asMap / fillFrom).
 */
public abstract class BundleDao<E extends LocalizedItem<?>> implements ObjectBundleDao<E> {

	private final Connection connection;

	protected BundleDao(Connection connection) {
		this.connection = connection;
	}

	protected Connection getConnection() {
		return connection;
	}

	/** The kind of object whose bundles this DAO keeps. */
	protected abstract ObjectType getObjectType();

	/** A new, empty bundle of the object in the given language. */
	protected abstract E newBundle(String objectId, String language, boolean parent, Integer position);

	/** The bundles of the object, by language. */
	public List<E> findByObjectId(String objectId) {
		return findByObjects(Collections.singletonList(objectId));
	}

	/** The bundles of the given objects, ordered by object and language. */
	@Override
	public List<E> findByObjects(Collection<String> objectIds) {
		List<E> bundles = new ArrayList<E>();
		// An empty collection returns at once, since IN () is not valid SQL.
		if (objectIds.isEmpty()) {
			return bundles;
		}
		StringBuilder sql = new StringBuilder("SELECT object_id, language_id, field_name, field_value, parent_flag, position"
				+ " FROM language_bundle_text WHERE object_type = ? AND object_id IN (");
		// One placeholder per object id, e.g. two ids give IN (?, ?). The object type takes the
		// first placeholder, so ids are bound from index 2.
		for (int i = 0; i < objectIds.size(); i++) {
			sql.append(i == 0 ? "?" : ", ?");
		}
		// Ordering by object and language keeps each bundle's rows together and fixes the order
		// bundles come back in.
		sql.append(") ORDER BY object_id, language_id, field_name");
		Map<String, E> byKey = new LinkedHashMap<String, E>();
		Map<String, LinkedHashMap<String, String>> texts = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			int idx = 1;
			ps.setString(idx++, getObjectType().name());
			for (String objectId : objectIds) {
				ps.setString(idx++, objectId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The object id and language, joined by a newline, form a bundle's key. Each
					// field is its own row, so the bundle is made from its first row and later
					// rows only add texts.
					String key = rs.getString(1) + '\n' + rs.getString(2);
					if (!byKey.containsKey(key)) {
						// The parent flag and position are taken from the bundle's first row only.
						// A NULL position stays null instead of getInt's 0.
						int position = rs.getInt(6);
						Integer storedPosition = rs.wasNull() ? null : position;
						byKey.put(key, newBundle(rs.getString(1), rs.getString(2), rs.getBoolean(5), storedPosition));
						texts.put(key, new LinkedHashMap<String, String>());
					}
					texts.get(key).put(rs.getString(3), rs.getString(4));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Texts are filled in only once all rows are read, so fillFrom sees every field of a
		// bundle at once.
		for (Map.Entry<String, E> entry : byKey.entrySet()) {
			entry.getValue().fillFrom(texts.get(entry.getKey()));
			bundles.add(entry.getValue());
		}
		return bundles;
	}

	/** Replaces the stored texts of the bundle by its current ones. */
	@Override
	public void save(E bundle, boolean parent) {
		// The object's rows in this language are removed first, so fields no longer in asMap do
		// not remain. Delete and insert are separate statements; only the caller's transaction
		// makes them one step.
		delete(bundle);
		String sql = "INSERT INTO language_bundle_text (object_type, object_id, language_id, field_name, field_value, parent_flag, position)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			// One row per field. An empty map leaves the bundle deleted, with nothing inserted.
			for (Map.Entry<String, String> text : bundle.asMap().entrySet()) {
				ps.setString(1, getObjectType().name());
				ps.setString(2, bundle.getName());
				ps.setString(3, bundle.getDescription());
				ps.setString(4, text.getKey());
				ps.setString(5, text.getValue());
				ps.setBoolean(6, parent);
				// A null position is stored as SQL NULL, which findByObjects reads back as null.
				if (bundle.getPosition() == null) {
					ps.setNull(7, java.sql.Types.INTEGER);
				} else {
					ps.setInt(7, bundle.getPosition());
				}
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Removes the stored texts of the bundle (its object and language). */
	@Override
	public void delete(E bundle) {
		String sql = "DELETE FROM language_bundle_text WHERE object_type = ? AND object_id = ? AND language_id = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, getObjectType().name());
			ps.setString(2, bundle.getName());
			ps.setString(3, bundle.getDescription());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
