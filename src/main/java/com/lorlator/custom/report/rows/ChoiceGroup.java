package com.lorlator.custom.report.rows;

/**
 * Owner of the choice options of this report package.
 */
class ChoiceGroup {
}
