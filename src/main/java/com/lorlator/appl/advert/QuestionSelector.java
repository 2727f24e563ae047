package com.lorlator.appl.advert;

import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.attributes.RotationPolicy;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * The pool chooser of a level page: the path of pools chosen so far (the top one first), and for each
 * of them the pools to choose from beside it.
 */
public class QuestionSelector {

	private final List<List<Integer>> choices = new ArrayList<>();

	public QuestionSelector(final Connection conn, final UserSession session, final List<RotationPolicy> path,
			final boolean unrestricted, final ContextManager context) {
		// -1 asks for the top-level pools; each later position lists the children of the pool
		// chosen before it.
		int parentId = -1;
		for (final RotationPolicy pool : path) {
			// Listed before parentId moves on, so the children of the last pool on the path are
			// never read.
			choices.add(PoolNodeDao.listChildIds(parentId, conn));
			parentId = pool.getId();
		}
	}

	/** The pools to choose from at the position of the path (0 the top). */
	public List<Integer> getChoices(final int position) {
		// position must lie in 0 to the path's size minus 1, else IndexOutOfBoundsException is
		// thrown.
		return choices.get(position);
	}
}
