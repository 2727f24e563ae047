/*
 * Turns each row into a new ReviewItem bound to the session given at construction, taking the name
 * from the first column and the code from the second.
 */
package com.lorlator.tx.exam.review;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class ReviewItemRowMapper implements RowMapper<ReviewItem> {
    final ReviewSession owner;

    ReviewItemRowMapper(ReviewSession owner) {
        this.owner = owner;
    }

    @Override
    public ReviewItem mapRow(final ResultSet rs) throws SQLException {

        ReviewItem row = new ReviewItem(owner);

        row.name = rs.getString(1);
        row.code = rs.getString(2);

        return row;
    }

}
