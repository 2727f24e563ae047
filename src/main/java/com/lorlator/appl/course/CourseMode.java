package com.lorlator.appl.course;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * How a course session is delivered: the address it is reached at online (none for a session
 * held at a facility), the rights it is given under and its version.
 */
public class CourseMode
{
	private final String url;
	private final String rights;
	private final String version;

	public CourseMode(String url, String rights)
	{
		this(url, rights, null);
	}

	public CourseMode(String url, String rights, String version)
	{
		this.url = url;
		this.rights = rights;
		this.version = version;
	}

	public String getUrl()
	{
		return url;
	}

	public String getRights()
	{
		return rights;
	}

	public String getVersion()
	{
		return version;
	}

	/**
	 * The location of a session: the location of its facility (looked up by the facility id in the
	 * given locations, else the facility's own location), or its address when it is held online.
	 */
	public static String formatLocation(String facilityId, String facilityLocation, CourseMode mode,
			Map<String, String> locations)
	{
		// A null facility id skips the lookup; otherwise the locations map must not be null. A
		// blank entry counts as no entry.
		String location = facilityId == null ? null : locations.get(facilityId);
		if (StringUtils.isBlank(location))
		{
			location = facilityLocation;
		}
		// The online address is the last resort. For example, no entry and a blank facility
		// location give the mode's URL; without a mode the blank location is returned.
		if (StringUtils.isBlank(location) && mode != null)
		{
			location = mode.getUrl();
		}
		return location;
	}
}
