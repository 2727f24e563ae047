package com.lorlator.io;

import java.io.File;

/**
 * Finds the file (or directory) kept for a name under a root; the alternate is looked up where
 * the first is not found.
 */
public interface FileResolver {

	File resolve(String root, String name, boolean create);

	File resolveAlternate(String root, String name, boolean create);
}
