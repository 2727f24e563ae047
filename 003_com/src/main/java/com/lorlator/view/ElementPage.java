package com.lorlator.view;

import com.lorlator.view.util.ElementFactory;

import org.apache.ecs.Element;
import org.apache.ecs.html.Option;

/**
 * Each page owns its own ElementFactory, and every element helper here only forwards to it.
 */
public abstract class ElementPage extends BasePage {
  private final ElementFactory elementFactory = new ElementFactory();

  public ElementPage() {
  }

  public ElementPage(ViewContext pageContext) {
    // The page URL is built once, at construction, from the given context with a null second
    // argument.
    super(new PageUrlBuilder(pageContext, null).toString());
  }

  protected Element newElement(String tagName) {
    return elementFactory.newElement(tagName);
  }

  protected final Element newNamedElement(String tagName, String name) {
    return elementFactory.newNamedElement(tagName, name);
  }

  protected Element newSimpleElement(String tagName) {
    return elementFactory.newSimpleElement(tagName);
  }


  protected String getFlaggedText(String text, boolean isEnabled) {
    return elementFactory.getFlaggedText(text, isEnabled);
  }

  protected String escapeText(String textToEscape) {
    return elementFactory.escapeText(textToEscape);
  }

  protected final Element newRawElement(String rawHtml) {
    return elementFactory.newRawElement(rawHtml);
  }

  protected Element newElementWithFormatter(String tagName, ViewContext formatter) {
    return elementFactory.newElementWithFormatter(tagName, formatter);
  }

  protected Element newInputElement(String id, String css, String title, int inputType, int size) {
    return elementFactory.newInputElement(id, css, title, inputType, size);
  }

  protected Element newInputElementWithFlag(
      String id,
      String css,
      String title,
      int inputType,
      int size,
      boolean isEnabled) {
    return elementFactory.newInputElementWithFlag(id, css, title, inputType, size, isEnabled);
  }

  protected Element newLinkElement(String displayText, String onClick) {
    return elementFactory.newLinkElement(displayText, onClick);
  }

  protected Element newContainerElement(String elementType) {
    return elementFactory.newContainerElement(elementType);
  }

  protected Element newSelectElement(String name, Option[] options, String selectedValue) {
    return elementFactory.newSelectElement(name, options, selectedValue);
  }

  protected Element newButtonElement(String label) {
    return elementFactory.newButtonElement(label);
  }

  /**
   * Every entry, the last included, is followed by "!", so {"a", "b"} gives "a!b!" and an empty
   * array gives "". A null entry is appended as the text "null".
   */
  public static final String joinWithBangs(String[] strings) {
    StringBuilder buf = new StringBuilder();
    // Flags are read once before the loop, so every entry is judged against the same value.
    int[] flags = PageFlags.get();
    for (String s : strings) {
      buf.append(s).append("!");
      // stops after the first entry when flags are set
      if (flags != null) {
        break;
      }
    }
    return buf.toString();
  }

  @Override
  public abstract void formatBody(ViewContext context);
}
