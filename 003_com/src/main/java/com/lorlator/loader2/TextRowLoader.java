/*
 * Loads, for each row, the approval record named by the second column. Under the integer in the
 * first column it stores the record's name, a string of each text entry's bounds, an empty list
 * and a zero count. A record that loads as null leaves all four maps untouched.
 */
package com.lorlator.loader2;

import com.lorlator.appl.layout.page.grading.ApprovalRecord;
import com.lorlator.appl.layout.page.grading.TextEntry;
import com.lorlator.dao.appl.rowmapping.page.ReviewDao;
import com.lorlator.db.RowProcessor;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

class TextRowLoader implements RowProcessor
{
    final Database database;
    final Map counts;
    final Map texts;
    final Map extras;
    final Map names;
    
    TextRowLoader(final Database database2, final Map map2, final Map map3, final Map map4, final Map map5) {
        this.database = database2;
        this.names = map2;
        this.texts = map3;
        this.extras = map4;
        this.counts = map5;
    }
    
    @Override
    public void processRow(final ResultSet resultSet) throws SQLException {
        final int int1 = resultSet.getInt(1);
        final ViewContext[] contexts = ReportData.getViewContexts();
        final String string = resultSet.getString(2);
        // A new ReviewDao is built for every row, using the connection taken from the shared
        // database.
        final ApprovalRecord record = new ReviewDao(Database.getConnection(this.database)).load(string);
        if (record == null) {
            return;
        }
        final ArrayList<String> list = new ArrayList<String>();
        for (final TextEntry textEntry : record.getEntries()) {
            // Example: an entry at x 3, y 4, width 50 and height 12 gives [3,4,50,12]. The list's
            // toString then wraps all such parts in one further pair of brackets.
            list.add("[" + textEntry.getX() + "," + textEntry.getY() + "," + textEntry.getWidth() + "," + textEntry.getHeight() + "]");
            if (contexts == null) {
                break;
            }
        }
        this.names.put(int1, record.getName());
        this.texts.put(int1, list.toString());
        this.extras.put(int1, new ArrayList());
        this.counts.put(int1, 0);
    }
}
