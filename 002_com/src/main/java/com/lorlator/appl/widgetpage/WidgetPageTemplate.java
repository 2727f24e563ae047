/*
 * Models a widget page layout as a list of rows, where each row holds columns and each column
 * holds widgets, together with a name, a row count, and creator and update metadata. Rows are
 * looked up and replaced by their row index, and getTotalWidgetLayouts walks rows and columns to
 * count every widget. The static initializer builds the two public string constants once from an
 * encoded literal.
 */
package com.lorlator.appl.widgetpage;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WidgetPageTemplate
{
    public static final String DEFAULT_WIDGET_PATE_TEMPLATE;

    public static final String SELECTED_TEMPLATE_FROM_SKIN;

    private String id;

    private String templateName;

    private int totalRows;

    private List<WidgetPageTemplateRow> templateRows;

    private String creatorUserId;

    private Timestamp createdDate;

    private String lastUpdatedUserId;

    private Timestamp lastUpdatedDate;

    static
    {
        // Holds the decoded chunks in order; the first becomes DEFAULT_WIDGET_PATE_TEMPLATE and
        // the second becomes SELECTED_TEMPLATE_FROM_SKIN.
        String[] slots = new String[2];
        int idx = 0;

        {
            String raw = "";
            int len = raw.length();
            setGuardIds(null);
            // The first chunk is 15 characters long. Each later chunk takes its length from the
            // character right after the previous chunk, which is read at the end of the loop.
            char chunkSize = 15;
            int pos = -1;
            while (true)
            {
                // pos steps over that length character before the next chunk is cut.
                pos++;
                String slice = raw.substring(pos, pos + chunkSize);
                char[] chars = slice.toCharArray();
                int charsLen = chars.length;
                // each character is XORed with 62 and a key chosen by its position
                int i = 0;
                do
                {
                    int key = switch (i % 7)
                    {
                        case 0 -> 61;
                        case 1 -> 141;
                        case 2 -> 149;
                        case 3 -> 37;
                        case 4 -> 203;
                        case 5 -> 125;
                        default -> 55;
                    };
                    chars[i] ^= key ^ 62;
                    i++;
                }
                while (i < charsLen);
                String decrypted = new String(chars);
                // Interning makes each decoded value share one instance with any equal interned
                // string.
                decrypted = decrypted.intern();
                slots[idx++] = decrypted;
                pos = pos + chunkSize;
                // Decoding ends once pos reaches the end of the literal.
                if (pos >= len)
                {
                    break;
                }
                chunkSize = raw.charAt(pos);
            }
        }

        String[] resolved = slots;
        DEFAULT_WIDGET_PATE_TEMPLATE = resolved[0];
        SELECTED_TEMPLATE_FROM_SKIN = resolved[1];
    }

    public WidgetPageTemplate()
    {
        super();
        this.initRows();
    }

    /**
     * Rows start empty; totalRows is stored as given and is not derived from the row list.
     */
    public WidgetPageTemplate(String id, String templateName, int totalRows, String creatorUserId, Timestamp createdDate, String lastUpdatedUserId, Timestamp lastUpdatedDate)
    {
        this.id = id;
        this.templateName = templateName;
        this.totalRows = totalRows;
        this.creatorUserId = creatorUserId;
        this.createdDate = createdDate;
        this.lastUpdatedUserId = lastUpdatedUserId;
        this.lastUpdatedDate = lastUpdatedDate;
        this.initRows();
    }

    private final void initRows()
    {
        this.templateRows = new ArrayList<WidgetPageTemplateRow>();
    }

    /**
     * Stores the caller's list itself, so addRow later changes that same list, and changes the
     * caller makes show up here.
     */
    public WidgetPageTemplate(String templateName, int totalRows, List<WidgetPageTemplateRow> templateRows)
    {
        this.templateName = templateName;
        this.totalRows = totalRows;
        this.templateRows = templateRows;
    }

    public final String getTemplateName()
    {
        return templateName;
    }

    /**
     * Returns the stored totalRows, which addRow does not update.
     */
    public final int getRows()
    {
        return totalRows;
    }

    public final String getCreatorUserId()
    {
        return creatorUserId;
    }

    public final Timestamp getCreatedDate()
    {
        return createdDate;
    }

    public final String getLastUpdatedUserId()
    {
        return lastUpdatedUserId;
    }

    public final Timestamp getLastUpdatedDate()
    {
        return lastUpdatedDate;
    }

    public final String getId()
    {
        return id;
    }

    public final void setTemplateName(final String templateName)
    {
        this.templateName = templateName;
    }

    public final void setTotalRows(final int totalRows)
    {
        this.totalRows = totalRows;
    }

    public final void setId(final String id)
    {
        this.id = id;
    }

    /**
     * Creates the list if a constructor left it null, then returns a read-only view that still
     * reflects later addRow calls.
     */
    public final List<WidgetPageTemplateRow> getAllRows()
    {
        if (this.templateRows == null)
        {
            this.initRows();
        }
        return Collections.unmodifiableList(this.templateRows);
    }

    /**
     * Returns the first row whose index matches, or null when none does.
     */
    public final WidgetPageTemplateRow getRow(int arg)
    {
        int[] guards = getGuardIds();
        for (Iterator<WidgetPageTemplateRow> iterator = this.templateRows.iterator(); iterator.hasNext();)
        {
            WidgetPageTemplateRow t = iterator.next();
            if (t.getRowIndex() == arg)
            {
                return t;
            }
            if (guards != null)
                break;
        }
        return null;
    }

    /**
     * A row with the same index is removed and the new row is appended at the end, so order
     * follows insertion: rows 1, 2, 3 plus a new row 2 become 1, 3, new 2.
     */
    public final void addRow(WidgetPageTemplateRow row)
    {
        int[] guards = getGuardIds();
        for (int i = 0; i < this.templateRows.size(); i++)
        {
            WidgetPageTemplateRow t = this.templateRows.get(i);
            if (t.getRowIndex() == row.getRowIndex())
            {
                this.templateRows.remove(i);
                this.templateRows.add(row);
                return;
            }
            if (guards != null)
                break;
        }
        this.templateRows.add(row);
    }

    /**
     * Counts widgets across every column of every row; a null or empty row list gives 0. For two
     * rows, one with columns holding 2 and 3 widgets and one with a column holding 1, the result
     * is 6.
     */
    public final int getTotalWidgetLayouts()
    {
        int[] guards = getGuardIds();
        int result = 0;
        if (this.templateRows != null && !this.templateRows.isEmpty())
        {
            for (WidgetPageTemplateRow row : this.templateRows)
            {
                List<WidgetPageTemplateColumn> columns = row.getAllColumns();
                for (WidgetPageTemplateColumn column : columns)
                {
                    result += column.getAllWidgets().size();
                    if (guards != null)
                        break;
                }
                if (guards != null)
                    break;
            }
        }
        return result;
    }

    public static void setGuardIds(int[] guardIds)
    {
        WidgetPageTemplate.guardIds = guardIds;
    }

    public static int[] getGuardIds()
    {
        return guardIds;
    }

    private static int[] guardIds;
}
