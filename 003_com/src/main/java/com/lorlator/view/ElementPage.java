/*
 * Abstract base for pages that build HTML with Apache ECS elements. Every element helper hands its
 * arguments unchanged to one ElementFactory, created per page instance, and returns the result.
 * Subclasses write their content in formatBody.
 */
package com.lorlator.view;

import com.lorlator.view.util.ElementFactory;

import org.apache.ecs.Element;
import org.apache.ecs.html.Option;

public abstract class ElementPage extends BasePage {
  /**
   * One factory per page instance, shared by every helper below, so all elements of a page come
   * from the same object.
   */
  private final ElementFactory elementFactory = new ElementFactory();

  public ElementPage() {
  }

  public ElementPage(ViewContext pageContext) {
    // Passes BasePage the string form of a PageUrlBuilder made from this context and a null second
    // argument.
    super(new PageUrlBuilder(pageContext, null).toString());
  }

  protected Element newElement(String tagName) {
    return elementFactory.createElement(tagName);
  }

  protected final Element newNamedElement(String tagName, String name) {
    return elementFactory.createLabeledElement(tagName, name);
  }

  protected Element newSimpleElement(String tagName) {
    return elementFactory.createTextElement(tagName);
  }


  protected String getFlaggedText(String text, boolean isEnabled) {
    return elementFactory.encodeFlag(text, isEnabled);
  }

  protected String escapeText(String textToEscape) {
    return elementFactory.escapeText(textToEscape);
  }

  protected final Element newRawElement(String rawHtml) {
    return elementFactory.createHiddenElement(rawHtml);
  }

  protected Element newElementWithFormatter(String tagName, ViewContext formatter) {
    return elementFactory.createElementWith(tagName, formatter);
  }

  protected Element newInputElement(String id, String css, String title, int inputType, int size) {
    return elementFactory.createInputElement(id, css, title, inputType, size);
  }

  protected Element newInputElementWithFlag(
      String id,
      String css,
      String title,
      int inputType,
      int size,
      boolean isEnabled) {
    return elementFactory.createCheckedInputElement(id, css, title, inputType, size, isEnabled);
  }

  protected Element newLinkElement(String displayText, String onClick) {
    return elementFactory.createLinkElement(displayText, onClick);
  }

  protected Element newContainerElement(String elementType) {
    return elementFactory.createSpanElement(elementType);
  }

  protected Element newSelectElement(String name, Option[] options, String selectedValue) {
    return elementFactory.createSelectElement(name, options, selectedValue);
  }

  protected Element newButtonElement(String label) {
    return elementFactory.createButtonElement(label);
  }

  /**
   * Appends each entry followed by "!", so {"a","b"} gives "a!b!" while the mode is null and "a!"
   * once a mode is set; an empty array gives "".
   */
  public static final String joinWithBangs(String[] strings) {
    StringBuilder buf = new StringBuilder();
    // The mode is read once, before the loop, so every entry is checked against the same value.
    String flags = ViewState.getMode();
    for (String s : strings) {
      buf.append(s).append("!");
      // stops after the first entry when flags are set
      if (flags != null) {
        break;
      }
    }
    return buf.toString();
  }

  /**
   * Every concrete page must supply its body output here.
   */
  @Override
  public abstract void formatBody(ViewContext context);
}
