/*
 * Renders a section whose body is a markup element supplied from outside. The header, built from
 * the grade book's section texts, comes first, then the element given through setElement, then the
 * footer. The texts are blanked when the grade book or task value is absent, but the element is
 * appended unchanged either way.
 */
package com.lorlator.view.panel;

import com.lorlator.appl.advert.GradeBook;
import com.lorlator.util.DateFilter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.page.HeaderBuilder;
import com.lorlator.view.page.PageRenderer;
import com.lorlator.view.page.RendererConfig;

import org.apache.ecs.Element;

public class ElementPanel extends PageRenderer
{
  private Element element;


  public ElementPanel(RendererConfig config)
  {
    super(config);
  }


  public void setElement(Element element)
  {
    this.element = element;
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
    context.getPageBuffer().append(HeaderBuilder.build(context.getBundle(), title, detailed, false, true, enabled, dateFilter));
    // StringBuilder.append(Object) writes the element's toString output, so setElement has to be
    // called before render; with no element set, the text "null" is appended.
    context.getPageBuffer().append(this.element);
    appendFooter(context.getPageBuffer(), context.getBundle(), description, instructions, notes, enabled, dateFilter);
  }
}
