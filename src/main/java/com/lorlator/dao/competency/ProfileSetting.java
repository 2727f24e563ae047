/*
 * An immutable triple of profile, competency and the weight the competency carries in that
 * profile, with a shared mapper to read it from a row.
 */
package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;

/**
 * The weight a competency has in a profile.
 */
public class ProfileSetting {

	/**
	 * Reads by position: column 1 profile id, 2 competency id, 3 weight as a float; by JDBC rules
	 * a SQL NULL weight reads as 0.
	 */
	public static final RowMapper<ProfileSetting> MAPPER = rs -> new ProfileSetting(rs.getString(1), rs.getString(2), rs.getFloat(3));

	private final String profileId;
	private final String competencyId;
	private final float weight;

	public ProfileSetting(String profileId, String competencyId, float weight) {
		this.profileId = profileId;
		this.competencyId = competencyId;
		this.weight = weight;
	}

	public String getProfileId() {
		return profileId;
	}

	public String getCompetencyId() {
		return competencyId;
	}

	public float getWeight() {
		return weight;
	}
}
