package com.lorlator.appl.module;

/**
 * The description of a module of the application.
 */
public class ModuleInfo {
}
