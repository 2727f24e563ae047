/*
 * Builds a ReportItem from one row of a report query by reading thirteen columns in order with a
 * running index. Text flags are turned into booleans, the source and service names into enums, and
 * the course fields are wrapped in a CourseRef. The owner name is looked up through
 * ReportDao.ownerName, using the supplied name map and the row id.
 */
package com.lorlator.dao.skillsoft;

import com.lorlator.external.skillsoft.olsa.AttributeTypeMap;
import com.lorlator.external.skillsoft.olsa.CourseRef;
import com.lorlator.external.skillsoft.olsa.ReportItem;
import com.lorlator.external.skillsoft.olsa.ServiceType;
import com.lorlator.external.skillsoft.olsa.SourceKind;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.util.BooleanText;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class SkillsoftRowMapper implements RowMapper<ReportItem> {

    final ReportDao owner;
    final Map nameMap;

    SkillsoftRowMapper(ReportDao _outer, Map nameMap) {
        owner = _outer;
        this.nameMap = nameMap;
    }

    @Override
    public final ReportItem mapRow(ResultSet rs)
            throws SQLException {
        // Each read post-increments the counter so the columns stay in sequence. Adding or
        // removing a read shifts every later column.
        int column = 1;
        int columnId = rs.getInt(column++);
        String columnAsi = ResultSetReader.getString(rs, column++);
        String columnTitle = ResultSetReader.getString(rs, column++);
        String columnPath = ResultSetReader.getString(rs, column++);
        String columnCategories = ResultSetReader.getString(rs, column++);
        boolean columnAssessed = BooleanText.parse(ResultSetReader.getString(rs, column++));
        SourceKind columnSource = SourceKind.of(ResultSetReader.getString(rs, column++));
        boolean columnSkillsoft = BooleanText.parse(ResultSetReader.getString(rs, column++));
        // Any non-empty service value must exactly match a ServiceType constant name, or valueOf
        // throws IllegalArgumentException.
        String columnService = ResultSetReader.getString(rs, column++);
        // An empty service column means the default Skillsoft service
        ServiceType serviceType = columnService.isEmpty() ? ServiceType.Skillsoft
                : ServiceType.valueOf(columnService);
        // defaultString turns a null offering into an empty string, so CourseRef never receives
        // null here.
        String columnOffering = 
            StringUtils.defaultString(ResultSetReader.getString(rs, column++), "");
        Timestamp columnCreated = rs.getTimestamp(column++);
        int columnLevel = rs.getInt(column++);
        // The last read does not increment the counter because no column follows it.
        int columnDistributeType = rs.getInt(column);

        // The distribute type is used as an ordinal index into AttributeTypeMap.values(). For
        // example, 0 selects the first constant, and a value outside the range throws
        // ArrayIndexOutOfBoundsException.
        return new ReportItem(columnId, new CourseRef(columnAsi, columnTitle,
                columnPath, columnCategories, ReportDao.ownerName(nameMap,
                        columnId), columnAssessed, columnSource,
                        columnSkillsoft, serviceType, columnOffering),
                columnCreated, columnLevel,
                AttributeTypeMap.values()[columnDistributeType]);
    }
}
