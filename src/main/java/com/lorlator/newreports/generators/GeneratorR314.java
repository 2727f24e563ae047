package com.lorlator.newreports.generators;

/**
 * Owner of the row mapper of report R314 (GeneratorR314$1).
 */
public class GeneratorR314 {
}
