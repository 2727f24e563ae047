/*
 * Tallies pass and fail counts per pool code into a caller-owned map of PoolStats. Each row is
 * judged by its count column. Rows of unknown types are skipped.
 */
package com.lorlator.tx.exam.review;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class PoolStatsRowHandler implements RowProcessor {

    final Map statsByPool;
    final QuestionReviewByPool pool;

    PoolStatsRowHandler(QuestionReviewByPool pool, Map statsByPool) {
        this.pool = pool;
        this.statsByPool = statsByPool;

    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {

        final String name = rs.getString(1);
        final int tid = rs.getInt(2);
        final int weight = rs.getInt(3);

        final int type = rs.getInt(4);

        final String pool_code = rs.getString(5);
        final int cnt = rs.getInt(6);

        boolean pass = false;

        Boolean passed = Boolean.valueOf(pass);

        switch (type) {

        case 1:
            // A row passes when its count is positive: 0 fails, and 1 or more passes. Every listed
            // type uses this same rule.
            passed = cnt > 0;
            break;

        case 2:

            passed = cnt > 0;
            break;

        case 3:

            passed = cnt > 0;
            break;

        case 5:

            passed = cnt > 0;
            break;

        case 7:

            passed = cnt > 0;
            break;

        case 10:

            passed = cnt > 0;
            break;

        case 11:

            passed = cnt > 0;
            break;

        default:
            passed = null;
            break;
        }

        if (passed != null) {

            // Only the first row for a pool code creates the entry and sets its name, tid, weight
            // and type. Later rows for that code only change the counters.
            PoolStats stats = (PoolStats) statsByPool.get(pool_code);

            if (stats == null) {

                stats = new PoolStats(pool);

                stats.name = name;
                stats.tid = tid;
                stats.weight = weight;
                stats.poolCode = pool_code;
                stats.type = type;
                statsByPool.put(pool_code, stats);
            }

            // Rows for one pool with counts 2, 0 and 1 give a total of 3, with 2 passed and 1
            // failed.
            stats.totalCount++;

            if (passed.booleanValue())
                stats.passedCount++;
            else
                stats.failedCount++;

        }
    }
}
