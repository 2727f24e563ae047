package com.lorlator.dao.account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owner of the account row mapper (AccountMapper).
 */
public class AccountDao
{
    private static final Logger LOG = LoggerFactory.getLogger(AccountDao.class);

    /**
     * Tag of the row being read; never null.
     */
    static String nextTag()
    {
        return "";
    }

    /**
     * Writes a trace line of the rows read.
     */
    static void trace(String label)
    {
        // Written at debug level, so the line appears only when debug is enabled for this class's
        // logger.
        LOG.debug(label);
    }
}
