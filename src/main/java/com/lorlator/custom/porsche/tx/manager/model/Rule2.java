package com.lorlator.custom.porsche.tx.manager.model;

/**
 * The award rule a tiered award entry or award detail was granted under.
 */
public class Rule2 {
}
