/*
 * Reads and writes the rows that tie an attribute to a catalog form, each keyed by form id and
 * attribute id, and maps them to and from CatalogAttribute. Reads return a form's rows ordered by
 * attribute id. Writes touch one row at a time, except that all of a form's rows can be dropped
 * together. Every SQL failure is rethrown as an unchecked RuntimeException.
 */
package com.lorlator.dao.appl.catalog;

import com.lorlator.appl.catalog.CatalogAttribute;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The additional enrollment attributes of the catalog forms (table catalog_form_attribute, one
 * row an attribute a form shows).
 */
public class CatalogAttributeDao {

	/**
	 * The first five columns follow the constructor's argument order in findByForm: value, form
	 * id, attribute id, enabled, required; updated_by is read separately as the sixth.
	 */
	private static final String SELECT_BY_FORM = "SELECT attribute_value, form_id, attribute_id, enabled, required, updated_by"
			+ " FROM catalog_form_attribute WHERE form_id = ? ORDER BY attribute_id";
	private static final String INSERT = "INSERT INTO catalog_form_attribute"
			+ " (attribute_value, form_id, attribute_id, enabled, required, updated_by) VALUES (?, ?, ?, ?, ?, ?)";
	/**
	 * Only value, enabled and required change, so updated_by keeps the value it was inserted with;
	 * a pair with no row updates nothing and raises no error.
	 */
	private static final String UPDATE = "UPDATE catalog_form_attribute SET attribute_value = ?, enabled = ?, required = ?"
			+ " WHERE form_id = ? AND attribute_id = ?";
	private static final String DELETE = "DELETE FROM catalog_form_attribute WHERE form_id = ? AND attribute_id = ?";
	private static final String DELETE_BY_FORM = "DELETE FROM catalog_form_attribute WHERE form_id = ?";

	private final Connection connection;

	public CatalogAttributeDao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Returns an empty list, not null, when the form has no rows.
	 */
	public List<CatalogAttribute> findByForm(String formId) {
		List<CatalogAttribute> attributes = new ArrayList<CatalogAttribute>();
		try (PreparedStatement ps = connection.prepareStatement(SELECT_BY_FORM)) {
			ps.setString(1, formId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					CatalogAttribute attribute = new CatalogAttribute(rs.getString(1), rs.getString(2), rs.getString(3),
							rs.getBoolean(4), rs.getBoolean(5));
					// updated_by is not a constructor argument, so it is set after the object is
					// built.
					attribute.setUpdatedBy(rs.getString(6));
					attributes.add(attribute);
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return attributes;
	}

	public void insert(CatalogAttribute attribute) {
		try (PreparedStatement ps = connection.prepareStatement(INSERT)) {
			ps.setString(1, attribute.getValue());
			ps.setString(2, attribute.getFormId());
			ps.setString(3, attribute.getAttributeId());
			ps.setBoolean(4, attribute.isEnabled());
			ps.setBoolean(5, attribute.isRequired());
			ps.setString(6, attribute.getUpdatedBy());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void update(CatalogAttribute attribute) {
		try (PreparedStatement ps = connection.prepareStatement(UPDATE)) {
			ps.setString(1, attribute.getValue());
			ps.setBoolean(2, attribute.isEnabled());
			ps.setBoolean(3, attribute.isRequired());
			ps.setString(4, attribute.getFormId());
			ps.setString(5, attribute.getAttributeId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void delete(CatalogAttribute attribute) {
		execute(DELETE, attribute.getFormId(), attribute.getAttributeId());
	}

	/** Drops the attributes of the catalog's form. */
	public void deleteByCatalogId(String catalogId) {
		// The catalog id is matched against form_id, so it must be the id the form rows were saved
		// under.
		execute(DELETE_BY_FORM, catalogId);
	}

	/**
	 * Binds every parameter as a string, in order from index 1, then runs the statement; the
	 * affected row count is discarded.
	 */
	private void execute(String sql, String... params) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
