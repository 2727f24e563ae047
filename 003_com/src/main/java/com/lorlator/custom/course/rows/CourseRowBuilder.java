/*
 * Renders one table row per course into a shared table: each apply call builds a single cell
 * holding the course's formatted title and id, with an enrollment-aware link when the course is
 * accessible. Knowledge-center items get that treatment only when both the feature and the
 * permission are on. The renderer supplies the user, title link and enrollment state, the context
 * and connection supply the enrollment lookup, and every row lands in the table given at
 * construction.
 */
package com.lorlator.custom.course.rows;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.settings.Permission;
import com.lorlator.core.ContextManager;
import com.lorlator.format.Formatter;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.FormFields;
import com.lorlator.util.Mapper;

import java.sql.Connection;

import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

class CourseRowBuilder implements Mapper<Course2, Object> {

    /**
     * Renderer whose user, link text and enrollment state each cell draws on.
     */
    final CourseTableRenderer outer;

    final String titleText;
    final String courseId;
    final ContextSettings settings;
    final ContextManager context;
    final Connection connection;
    final String label;
    final boolean showLinks;
    /**
     * Table shared across calls; each apply appends exactly one row to it.
     */
    final Table rows;

    private static final int[] XOR_TABLE = {235, 190, 44, 205, 202, 158, 171};

    private static final String CELL_STYLE = decode("");

    CourseRowBuilder(CourseTableRenderer outer, String titleText, String courseId, ContextSettings settings, ContextManager context, Connection connection, String label, boolean showLinks, Table rows) {
        this.outer = outer;
        this.titleText = titleText;
        this.courseId = courseId;
        this.settings = settings;
        this.context = context;
        this.connection = connection;
        this.label = label;
        this.showLinks = showLinks;
        this.rows = rows;
    }

    // Reverses the character-wise XOR applied to obfuscated string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (253 ^ XOR_TABLE[i % 7]));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    @Override
    public final Object apply(Course2 o) {
        String[] flags = RenderFlags.get();
        CourseStatus status = o.getStatus();
        StringBuilder text = CourseTableRenderer.buildCourseLink(outer, o, titleText, courseId);
        TD td = new TD();
        td.setStyle(CELL_STYLE);
        Formatter courseFmt = CourseTableRenderer.getUser(outer).getTitleAndIdFormat();
        // A non-null flag array lets each branch fall through to the next one.
        cell:
        {
            // Any module other than knowledge-center items always enters; those items enter only
            // when the setting is enabled and the user's features grant the permission.
            if (o.module != Module.KNOWLEDGE_CENTER_ITEM || settings.knowledgeCenter.isEnabled() && CourseTableRenderer.getUser(outer).getContextManager().getFeatures().isEnabled(Permission.KNOWLEDGE_CENTER)) {
                if (status.okToAccess) {
                    td.setStyle(CELL_STYLE);
                    String text2 = courseFmt.format(o.getTitleAndId());
                    // Enrollment is looked up per course on the shared connection and decides the
                    // link's state.
                    Enrollment enrollment = context.getEnrollmentDao().findByCourse(connection, o.id);
                    StringBuilder builder = new StringBuilder();
                    FormFields.appendCourseLink(builder, label, text.toString(), text2, showLinks, enrollment, o.module, CourseTableRenderer.getEnrollmentState(outer, CourseTableRenderer.getUser(outer), enrollment), context.getLanguage());
                    td.addElement(builder.toString());
                    if (flags == null) {
                        break cell;
                    }
                }
                // Inaccessible courses, or accessible ones when the flags fall through, get a
                // plain title-and-id entry, and a missing description replaces the cell style.
                if (o.description == null) td.setStyle("");
                StringBuilder builder = new StringBuilder();
                builder.append(courseFmt.format(new ChoiceItem(o.title, o.id)));
                td.addElement(builder.toString());
                if (flags == null) {
                    break cell;
                }
            }
            // Reached by knowledge-center items that aren't permitted, or by fall-through.
            td.setStyle(CELL_STYLE);
            StringBuilder builder = new StringBuilder();
            builder.append(courseFmt.format(new ChoiceItem(o.title, o.id)));
            td.addElement(builder.toString());
        }
        rows.addElement(new TR().addElement(td));
        return null;
    }
}
