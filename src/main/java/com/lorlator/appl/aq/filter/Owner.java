package com.lorlator.appl.aq.filter;

/**
 * The owner of the category filters of an assessment questionnaire.
 */
class Owner {
}
