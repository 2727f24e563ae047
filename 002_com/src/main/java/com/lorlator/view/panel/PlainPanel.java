/*
 * Renders a section made only of a header and a footer, with no body between them. The section
 * texts come from the grade book and are blanked when there is no grade book or task value. The
 * date filter is refreshed from the context before both parts are appended to the page buffer.
 */
package com.lorlator.view.panel;

import com.lorlator.appl.advert.GradeBook;
import com.lorlator.util.DateFilter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.page.HeaderBuilder;
import com.lorlator.view.page.PageRenderer;
import com.lorlator.view.page.RendererConfig;

public class PlainPanel extends PageRenderer
{
  public PlainPanel(RendererConfig config)
  {
    super(config);
  }


  @Override
  protected final void render(ViewContext context, GradeBook gradeBook)
  {
    String title = null;
    String instructions = null;
    String notes = null;
    String description = null;
    String taskValue = TaskSource.getValue();
    boolean detailed = context.getContextManager().getPreferences().isDetailed();
    if (gradeBook != null)
    {
      title = gradeBook.getSection().getTitle();
      instructions = gradeBook.getSection().getInstructions();
      notes = gradeBook.getSection().getNotes();
      description = gradeBook.getSection().getDescription();
    }
    // without a grade book or a task value the section texts stay blank
    if ((gradeBook == null) || (taskValue == null))
    {
      title = "";
      instructions = "";
      notes = "";
      description = "";
    }
    boolean enabled = context.getContextManager().getSystemSettings().getDisplaySettings().isEnabled();
    dateFilter = DateFilter.forContext(context);
    // Header and footer go into the same page buffer, header first, and together they are this
    // panel's whole output.
    context.getPageBuffer().append(HeaderBuilder.build(context.getBundle(), title, detailed, false, true, enabled, dateFilter));
    appendFooter(context.getPageBuffer(), context.getBundle(), description, instructions, notes, enabled, dateFilter);
  }
}
