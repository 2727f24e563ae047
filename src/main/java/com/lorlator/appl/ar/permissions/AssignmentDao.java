package com.lorlator.appl.ar.permissions;

import com.lorlator.A.jdbc.IntegerParameter;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.A.jdbc.TimestampParameter;
import com.lorlator.appl.assessment.PositionBinding;
import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores position bindings: a binding is known by its label and version, and holds one value for
 * each position, in order.
 */
public final class AssignmentDao {

	/**
	 * Only the binding's own row; its values go into a separate table under the same label and
	 * version.
	 */
	private static final String INSERT_BINDING =
		"INSERT INTO position_bindings (label, version) VALUES (?, ?)";

	private static final String INSERT_VALUE =
		"INSERT INTO position_binding_values (label, version, sequence_no, position, value,"
		+ " last_updated_by, last_updated_date, updater_legal_name, update_meaning)"
		+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Ordered by sequence_no so positions and values come back in the order they were stored.
	 */
	private static final String FIND_VALUES =
		"SELECT position, value FROM position_binding_values WHERE label = ? AND version = ?"
		+ " ORDER BY sequence_no";

	private AssignmentDao() {
	}

	public static void insertBinding(Connection connection, String label, int version) {
		QueryRunner.update("AssignmentDao.insertBinding", connection, INSERT_BINDING,
			new StringParameter(label), new IntegerParameter(version));
	}

	/** Stores the value of one position of the binding, as the sequence-th entry, signed. */
	public static void insertPositionValue(Connection connection, Integer value, Integer position, int sequence,
			String label, int version, SignatureContext signature) {
		// Parameters bind in the column order of INSERT_VALUE; the signature must not be null,
		// since it fills the four audit columns.
		QueryRunner.update("AssignmentDao.insertPositionValue", connection, INSERT_VALUE,
			new StringParameter(label), new IntegerParameter(version), new IntegerParameter(sequence),
			new IntegerParameter(position), new IntegerParameter(value),
			new StringParameter(signature.getLastUpdatedByUid()),
			new TimestampParameter(signature.getLastUpdatedDate()),
			new StringParameter(signature.getUpdaterLegalName()),
			new StringParameter(signature.getUpdateMeaning()));
	}

	/** The binding of the label and version, with its positions and values in order. */
	public static PositionBinding findBinding(Connection connection, String label, int version) {
		final List<Integer> positions = new ArrayList<Integer>();
		final List<Integer> values = new ArrayList<Integer>();
		// Both lists grow once per row, so index i of positions pairs with index i of values.
		QueryRunner.execute("AssignmentDao.findBinding", connection, FIND_VALUES, rs -> {
			positions.add(rs.getInt(1));
			values.add(rs.getInt(2));
		}, new StringParameter(label), new IntegerParameter(version));
		// With no matching rows this gives a binding with empty lists, never null.
		PositionBinding binding = new PositionBinding(label, version);
		binding.setPositions(positions);
		binding.setValues(values);
		return binding;
	}

	/**
	 * Set only through forAssessment; a dao made any other way leaves both unset.
	 */
	private String label;
	private int version;

	/** The binding of the assessment's question (its label) at the given position (its version). */
	public static AssignmentDao forAssessment(Connection connection, String label, int version) {
		AssignmentDao dao = new AssignmentDao();
		dao.label = label;
		dao.version = version;
		return dao;
	}

	/** Stores a copy of this binding, with its position values, under the target label, signed. */
	public void updateSignature(Connection connection, String targetLabel, SignatureContext signature) {
		// The target's binding row is inserted before its values are copied; the version stays
		// that of the source.
		insertBinding(connection, targetLabel, version);
		findBinding(connection, label, version).copyAs(connection, targetLabel, signature);
	}
}
