package com.lorlator.appl.course.export;

import com.lorlator.tx.catalog.importer.batch.BatchItem;
import com.lorlator.util.Mapper;

/**
 * Mapper for wrapping a batch item into a titled batch item.
 */
final class BatchItemWrapper implements Mapper<BatchItem,TitledBatchItem> {

	@Override
	public final TitledBatchItem apply (BatchItem item) {

		return new TitledBatchItem (item.getCourse().defaultTitleAndId(), item);
	}

}
