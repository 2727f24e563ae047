package com.lorlator.appl.course.export;

import com.lorlator.tx.catalog.importer.batch.BatchItem;
import com.lorlator.util.Mapper;

/**
 * Mapper for extracting a batch item from a titled batch item.
 */
final class BatchItemExtractor implements Mapper<TitledBatchItem,BatchItem> {

	@Override
	public final BatchItem apply (TitledBatchItem item) {

		return TitledBatchItem.batchItemOf (item);
	}

}
