package com.lorlator.core;

/**
 * The startup work that loads the bundled data and copies the bundled directories; its loader and
 * copier hold it as their owner.
 */
public class BundleDao {
}
