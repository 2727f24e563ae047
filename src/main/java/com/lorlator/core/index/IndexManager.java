package com.lorlator.core.index;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.lucene.store.Directory;

/**
 * The search indexes of the application, and the index directories written apart that a merge
 * joins into them.
 */
public class IndexManager {

	/**
	 * Copy-on-write, so a caller can iterate the list from getDirectories while a merge removes
	 * directories from it.
	 */
	private final List<Directory> directories = new CopyOnWriteArrayList<Directory>();

	/** The directories waiting to be merged. */
	static List<Directory> getDirectories(final IndexManager manager) {
		return manager.directories;
	}

	/** Drops a directory once it is merged. */
	static void removeDirectory(final IndexManager manager, final Directory directory) {
		// Removes the first equal directory; one not in the list leaves the list unchanged.
		manager.directories.remove(directory);
	}

	/** The kinds of index whose documents changed and wait to be indexed again. */
	private final java.util.Set<IndexType> pending = java.util.EnumSet.noneOf(IndexType.class);

	/** Marks the index of that kind to be brought up to date. */
	public synchronized void update(final IndexType type) {
		// The EnumSet is guarded by this object's lock; marking a kind twice keeps it once.
		pending.add(type);
	}

	/** The open Lucene indexes, by kind. */
	private final Map<IndexType, IndexStore> indexes = new ConcurrentHashMap<IndexType, IndexStore>();

	/** The Lucene index of that kind; null while none is open. */
	public IndexStore getIndex(final IndexType type) {
		return indexes.get(type);
	}

	/** Makes the index the one searched for that kind. */
	public void setIndex(final IndexType type, final IndexStore index) {
		// Replaces any index held for that kind; a null index or kind throws, as ConcurrentHashMap
		// takes no nulls.
		indexes.put(type, index);
	}
}
