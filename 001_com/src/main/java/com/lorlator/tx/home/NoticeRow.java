/*
 * Maps one result-set row into a new notice row holding title, label, URL, description, a
 * navigation page status and a review rule; mapRow fills a fresh instance and leaves the mapper
 * untouched.
 */
package com.lorlator.tx.home;

import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.navigation.ReviewHelper;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class NoticeRow implements RowMapper<NoticeRow> {
	
	private String title, label, url, description;
	private ReviewHelper rule;
	private NavPage status;	

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setRule(ReviewHelper rule) {
		this.rule = rule;
	}
	
	public void setStatus(NavPage status) {
		this.status = status;
	}

	public String getLabel() {
		return label;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getDescription() {
		return description;
	}
	
	public ReviewHelper getRule() {
		return rule;
	}
	
	public NavPage getStatus() {
		return status;
	}
	
	@Override
	public NoticeRow mapRow(ResultSet rs) throws SQLException {
		NoticeRow rc = new NoticeRow();
		// Columns are read by position from 1 to 7, so the query must return them in this order.
		int x=1;
		String httpRuleCode=null;
		
		rc.setTitle(rs.getString(x++));
		rc.setLabel(rs.getString(x++));
		rc.setUrl(rs.getString(x++));
		rc.setDescription(rs.getString(x++));
		String fallbackMarker=AbstractHomeTx.ruleFallbackMarker();
		// Any change in column order may break this code
		rc.setStatus(NavPage.fromName(rs.getString(x++)));
		httpRuleCode= rs.getString(x++);
		// The seventh column is read even when unused, so it must always be present.
		String httlRuleCodeQ=rs.getString(x++);
		// Example: column 6 holds a code and the marker is null, so its rule is returned; with a
		// marker set, or column 6 null, column 7 is parsed.
		if (httpRuleCode!=null){
			rc.setRule(
					ReviewHelper.parse(httpRuleCode));
			// with a marker set, the second rule code still replaces the first
			if (fallbackMarker==null) {
				return rc;
			}
		}
		rc.setRule(ReviewHelper.parse(httlRuleCodeQ));
		return rc;
	}
}
