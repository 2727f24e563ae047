package com.lorlator.appl.ar.assessment;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the tree of question pools an exam draws its questions from: each pool after the one it
 * sits under, with its level (1 at the top).
 */
public class QuestionLoader {

	private final Map<Integer, List<Integer>> children = new LinkedHashMap<>();

	/** Reads the pools, by the pool they sit under (-1: the top level). */
	public void init(final Connection conn) throws SQLException {
		// Cleared first, so a second init replaces the tree instead of adding duplicate children.
		children.clear();
		// Sorting by title, then id, fixes the sibling order that load returns.
		try (PreparedStatement ps = conn.prepareStatement("SELECT pool_id, parent_id FROM question_pools ORDER BY title, pool_id");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				children.computeIfAbsent(rs.getInt(2), k -> new ArrayList<>()).add(rs.getInt(1));
			}
		}
	}

	/** The pools read by {@link #init}, in tree order; the pool tree is the same for each exam and version. */
	public List<GradingPolicy> load(final Connection conn, final ContextManager context, final Timestamp examStamp,
			final String examId, final int examVersion) {
		final List<GradingPolicy> pools = new ArrayList<>();
		// Starts from parent -1 at level 1; before init the result is empty.
		addPools(-1, 1, pools);
		return pools;
	}

	private void addPools(final int parentId, final int level, final List<GradingPolicy> pools) {
		// Leaves get an empty list, which ends the recursion; the parent links must form a tree or
		// this never returns.
		for (final Integer id : children.getOrDefault(parentId, new ArrayList<>())) {
			pools.add(new GradingPolicy(id, level, parentId));
			addPools(id, level + 1, pools);
		}
	}
}
