/*
 * Renders a caption section into the context's page buffer. It reads the section's title,
 * instructions, notes, description and caption from the grade book, and blanks them when there is
 * no grade book or no task value. It then appends a header, the caption widget and a footer, in
 * that order. The date filter is refreshed from the context on each call and is passed to both
 * header and footer.
 */
package com.lorlator.view.panel;

import com.lorlator.appl.advert.GradeBook;
import com.lorlator.appl.advert.grading.CaptionOptions;
import com.lorlator.util.DateFilter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.page.HeaderBuilder;
import com.lorlator.view.page.PageRenderer;
import com.lorlator.view.page.RendererConfig;
import com.lorlator.view.page.widget.CaptionWidget;

public class CaptionPanel extends PageRenderer
{
  public CaptionPanel(RendererConfig config)
  {
    super(config);
  }


  @Override
  protected final void render(ViewContext context, GradeBook gradeBook)
  {
    CaptionOptions options = null;
    String title = null;
    String instructions = null;
    String notes = null;
    String description = null;
    String caption = null;
    boolean detailed = context.getContextManager().getPreferences().isDetailed();
    String taskValue = TaskSource.getValue();
    if (gradeBook != null)
    {
      // The section options are cast to CaptionOptions, so a section carrying another options type
      // throws a ClassCastException here, before anything is written to the buffer.
      options = (CaptionOptions)gradeBook.getSection().getOptions();
      title = gradeBook.getSection().getTitle();
      instructions = gradeBook.getSection().getInstructions();
      notes = gradeBook.getSection().getNotes();
      description = gradeBook.getSection().getDescription();
      caption = options.getCaption();
    }
    // without a grade book or a task value the section texts stay blank
    if ((gradeBook == null) || (taskValue == null))
    {
      title = "";
      instructions = "";
      notes = "";
      description = "";
      caption = "";
    }
    boolean enabled = context.getContextManager().getSystemSettings().getDisplaySettings().isEnabled();
    dateFilter = DateFilter.forContext(context);
    context.getPageBuffer().append(HeaderBuilder.build(context.getBundle(), title, detailed, false, true, enabled, dateFilter));
    context.getPageBuffer().append(CaptionWidget.render(context.getBundle(), caption, false, true));
    appendFooter(context.getPageBuffer(), context.getBundle(), description, instructions, notes, enabled, dateFilter);
  }
}
