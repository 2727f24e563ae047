package com.lorlator.appl.enrollment2;

import com.lorlator.appl.CatalogItem;

/**
 * A catalog of courses offered as one item (a program, a curriculum), whose sessions are looked
 * up like those of a course.
 */
public class CourseCatalog implements CatalogItem {
}
