package com.lorlator.external.codes;

/**
 * Settings a code generator was made with (CodeGenerator).
 */
public class Settings {
}
