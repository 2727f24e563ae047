package com.lorlator.appl.enrollment.rule;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.catalog.key.KeyBuilder;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.dao.appl.course.CourseModuleDao;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Loads the IDs of the course sections for the provided keys.
 * Each key is split into a pair whose parts are used to look up
 * the sections, and the IDs are kept in a set.
 */
public class CourseIdLoader {

  private  Connection connection;
  private Set<String> ids;

  public CourseIdLoader(Connection connection) {
    this.ids = Sets.newHashSet();
    this.connection = connection;
  }

  public void load(List<String> keys) {

    boolean initialized = !CourseRecordCollector.isNotInitialized();
    List<CourseSection> sections = Lists.newArrayList();
    for (String key : keys) {
      // The second part of the split key is passed as the first lookup argument; the order is
      // deliberate here.
      Pair<String, String> pair = KeyBuilder.split(key);
      sections.addAll(CourseModuleDao.findSections(connection, pair.second, pair.first));
      if (!initialized)
        break;
    }

    // Replaces any previously loaded IDs rather than adding to them.
    ids = FluentIterable.from(sections).transform(CourseSection.SUBJECT_CODE_FUNCTION).toSet();
  }

  /**
   * Retrieves the loaded set of ID values.
   */
  public Set<String> getIds() {
    return ids;
  }
}
