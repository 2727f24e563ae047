package com.lorlator.appl.an;

/**
 * The column layout of a row of a widget page template.
 */
public class TemplateColumnType {
}
