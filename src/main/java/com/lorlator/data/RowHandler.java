package com.lorlator.data;

import com.lorlator.db.RowProcessor;

/**
 * Takes the rows of a query one by one, collecting what it reads into the structures it was made
 * with.
 */
public interface RowHandler extends RowProcessor {
}
