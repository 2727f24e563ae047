package com.lorlator.dao.appl.signoff;

/**
 * Owner of the signoff record mapper (SignoffRecordMapper).
 */
public class RecordDao {
}
