package com.lorlator.appl.report.wizard;

import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;

import java.util.Map;

/**
 * A table that is joined to a target table.
 * */
public final class LookupTable extends ReportTable {
    private final ReportTable target;

    LookupTable(final String id, final String name, final Map<String, String> definitions,
        final String alias, final boolean selectable, final String distinctColumn, final ReportTable target) {
        this(id, name, definitions, alias, selectable, distinctColumn, target, null, "", false);
    }

    LookupTable(final String id, final String name, final Map<String, String> definitions,
        final String alias, final boolean selectable, final String distinctColumn, final ReportTable target,
        final AttributeScope attributeScope, final String label, final boolean unbindable) {
        super(id, name, definitions, alias, selectable, false, distinctColumn, attributeScope, unbindable, label);
        this.target = target;
    }

    /**
	 * Retrieves the primary table that this table references.
	 */
    public ReportTable getTarget() {
        return target;
    }
    
    /**
     * Returns true if the table supplied is a target of this lookup table.
     */
    @Override
    protected boolean isTarget(ReportTable table) {
		// Matches by id rather than identity, so a distinct instance with the same id counts as
		// the target.
		return target.getId().equals(table.getId());
	}
    
    /**
     * Determines the join path distance to the given table.
     * @return The join path distance information, or an empty one if no such
     * join path exists.
     */
    @Override
    JoinDistance getJoinDistance(ReportTable fromTable, ReportType distanceType) {
        JoinDistance distance;

        // Joining a table to itself gives a one-table path.
        if (this == fromTable) {
            distance = JoinDistance.fromTable(this);
        } else if (isTarget(fromTable)) {
            // A direct target gives a two-table path: this lookup then the target.
            distance = JoinDistance.fromTablePair(this, fromTable);
        } else {
            // See if the table can be reached through the target
            JoinDistance chainedDistance = getTarget().getJoinDistance(fromTable, distanceType);
            if (chainedDistance.hasTables()) {
                // The result runs from this table to fromTable, one longer than the chained path.
                distance = JoinDistance.prependTable(this, chainedDistance);
            } else {
                // Returns the shared empty path when fromTable cannot be reached, so callers check
                // hasTables.
                distance = JoinDistance.EMPTY;
            }
        }

        return distance;
    }
    
}
