package com.lorlator.appl.courselist;

/**
 * Model of the course list's chart; owner of the chart table's date and amount cells.
 */
class ChartModel {
}
