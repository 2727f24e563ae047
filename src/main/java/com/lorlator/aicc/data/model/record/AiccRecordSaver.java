package com.lorlator.aicc.data.model.record;

/**
 * The saver of an AICC record, kept in the cache as a list (AiccRecordListTypeToken).
 */
public class AiccRecordSaver {
}
