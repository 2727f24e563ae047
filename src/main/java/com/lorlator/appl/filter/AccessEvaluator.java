package com.lorlator.appl.filter;

/**
 * The access evaluator a user workflow is run with.
 */
public class AccessEvaluator {
}
