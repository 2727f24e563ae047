package com.lorlator.dao.competency;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the competency models (table competency_models): a model may sit under a parent model;
 * the model at the top of its tree is its root.
 */
public class ModelDao {

	private static final String SELECT_MODEL = "SELECT model_id, name, parent_model_id FROM competency_models WHERE model_id = ?";

	private final Connection connection;

	public ModelDao(Connection connection) {
		this.connection = connection;
	}

	/** The model of the id with its root; a model that is not there is its own root. */
	public Model getModel(int modelId) {
		// A model that is not found gets a null name and is its own root.
		Model model = find(modelId);
		if (model == null)
			return new Model(modelId, null, modelId);
		final Set<Integer> seen = new HashSet<>();
		int root = modelId;
		Integer parent = model.parentId;
		// seen stops the walk once an id repeats, so a cycle of parents cannot loop forever.
		// Example: 3 has parent 2, and 2 has parent 1 with no parent, so the root is 1.
		while (parent != null && seen.add(root)) {
			final Model up = find(parent);
			// A parent id that is missing ends the walk at the last model found.
			if (up == null)
				break;
			root = up.modelId;
			parent = up.parentId;
		}
		return new Model(modelId, model.name, root);
	}

	private Model find(int modelId) {
		try (PreparedStatement ps = connection.prepareStatement(SELECT_MODEL)) {
			ps.setInt(1, modelId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next())
					return null;
				// getInt gives 0 for NULL; wasNull tells "no parent" apart from a parent with id
				// 0.
				final int parent = rs.getInt(3);
				final Integer parentId = rs.wasNull() ? null : parent;
				// The root is set to the model itself here; getModel works out the real root.
				final Model model = new Model(rs.getInt(1), rs.getString(2), rs.getInt(1));
				model.parentId = parentId;
				return model;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A competency model: its id, name and the root of its tree. */
	public static class Model {
		private final int modelId;
		private final String name;
		private final int rootModelId;
		/**
		 * Not final, because find sets it after construction.
		 */
		private Integer parentId;

		Model(int modelId, String name, int rootModelId) {
			this.modelId = modelId;
			this.name = name;
			this.rootModelId = rootModelId;
		}

		public int getModelId() {
			return modelId;
		}

		public String getName() {
			return name;
		}

		public int getRootModelId() {
			return rootModelId;
		}
	}
}
