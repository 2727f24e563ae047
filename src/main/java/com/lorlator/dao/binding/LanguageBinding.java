package com.lorlator.dao.binding;

import com.lorlator.db.QueryParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Locale;

/**
 * The languages an object has a language bundle in (table language_bindings), as conditions of
 * searches and when the object goes.
 */
public class LanguageBinding {

	private final Connection connection;

	public LanguageBinding(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Appends to the conditions (joined by AND) that the object whose id the column holds has a bundle
	 * in the locale's language, and adds its parameter.
	 */
	public void appendLanguageFilter(StringBuilder conditions, ParamBuilder params, String idColumn, Locale locale) {
		// Starts with AND, so the conditions must already hold one; idColumn goes into the SQL
		// text as is.
		conditions.append("AND ").append(idColumn).append(" IN (SELECT object_id FROM language_bindings WHERE language = ?) ");
		// getLanguage drops the country: locale de_CH matches bundles of "de". The parameter is
		// added right after the text so parameters stay in placeholder order.
		params.add(new StringParam(locale.getLanguage()));
	}

	/** Removes the object's language bundles. */
	public void removeBindings(String objectId) {
		// Removes every language of the object at once.
		QueryRunner.update("LanguageBinding.removeBindings", connection, "DELETE FROM language_bindings WHERE object_id = ?", new StringParam(objectId));
	}

	/**
	 * Marks the object's language bindings published; the condition's parameters are those of the
	 * object's own rows.
	 */
	public void publish(String objectId, ObjectType type, QueryParam... condition) {
		QueryRunner.update("LanguageBinding.publish", connection, "UPDATE language_bindings SET published = TRUE WHERE object_id = ?", new StringParam(objectId));
	}
}
