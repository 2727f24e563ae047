/*
 * Answers availability and timing questions about courses held in the items map, keyed by catalog
 * code. Most public methods take a code or node, call findMatchingNodes to choose the nodes that
 * decide the answer, and then inspect each node's best enrollment for the requested ContentType2.
 * Nodes are chosen by date range. collectNodes scores the latest attempt window of each slot
 * group. computeRange builds a node's range from its own rule time, its homePage dependencies from
 * the EnrollmentContext and, when reached as a dependency or member, its slot groups. Dependency
 * checks recurse back through items, so results depend on the map's current contents.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.status.scope.ContentType2;
import com.lorlator.util.DateRange;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AvailabilityResolver {

	/**
	 * Lookup table shared by every method. A missing code fails in isAvailable and
	 * dependenciesSatisfied, but is skipped as a dependency in isEffectiveFor and computeRange.
	 */
	public Map<String, CourseEnrollments> items = Maps.newHashMap();

	public boolean isAvailable(String dimension, String code, EnrollmentContext context) {
		CourseEnrollments d = items.get(code);
		if (d == null)
			return false;
		// homePage nodes need an active rule on each matched node plus available dependencies;
		// other nodes only need every matched node's best enrollment to be complete.
		if (d.getOrg() == NavPage.homePage) {
			// Passing true means there is no retry with requireFlags false, so only ranges built
			// from complete enrollments count.
			List<CourseEnrollments> best = findMatchingNodes(dimension, ContentType2.EFFECTIVE, true, context, d);
			if (best.isEmpty())
				return false;
			for (CourseEnrollments node : best) {
				EnrollmentGroup g = node.findBestEnrollment(ContentType2.EFFECTIVE);
				if (g == null || g.getRule() == null || !g.getRule().isActive())
					return false;
				if (!dependenciesSatisfied(dimension, node, context))
					return false;
			}
			return true;
		} else {
			return allEffectiveFlagsSet(dimension, context, d);
		}
	}

	/**
	 * Nodes outside homePage have no dependencies to check, and a null set from the context means
	 * none. Every listed code must exist in items and itself pass isAvailable, which recurses down
	 * the dependency chain.
	 */
	private boolean dependenciesSatisfied(String dimension, CourseEnrollments node, EnrollmentContext context) {
		if (node.getOrg() != NavPage.homePage)
			return true;
		Set<String> deps = context.getDependencies(node.getCatalogCode(), node.getTitle());
		if (deps == null)
			return true;
		for (String e : deps) {
			CourseEnrollments de = items.get(e);
			if (de == null || !isAvailable(dimension, e, context))
				return false;
		}
		return true;
	}

	/**
	 * Returns the earliest start among the best EFFECTIVE enrollments of the matched nodes
	 * (bestOpen) or of d alone, or null when none has a start; starts at 09:00 and 08:00 give
	 * 08:00.
	 */
	public Timestamp earliestStartTime(String dimension, boolean bestOpen, EnrollmentContext context,
			CourseEnrollments d) {
		List<CourseEnrollments> nodes = Lists.newArrayList();
		if (bestOpen)
			nodes = findMatchingNodes(dimension, ContentType2.EFFECTIVE, false, context, d);
		else
			nodes.add(d);
		Timestamp earliest = null;
		for (CourseEnrollments node : nodes) {
			EnrollmentGroup best = node.findBestEnrollment(ContentType2.EFFECTIVE);
			if (best != null && best.getStart() != null && (earliest == null || earliest.after(best.getStart())))
				earliest = best.getStart();
		}
		return earliest;
	}

	private boolean allEffectiveFlagsSet(String dimension, EnrollmentContext context, CourseEnrollments d) {
		List<CourseEnrollments> flags = findMatchingNodes(dimension, ContentType2.EFFECTIVE, true, context, d);
		if (flags.isEmpty())
			return false;
		for (CourseEnrollments flag : flags) {
			EnrollmentGroup best = flag.findBestEnrollment(ContentType2.EFFECTIVE);
			if (best == null || !best.isComplete())
				return false;
		}
		return true;
	}

	/**
	 * True only when every chosen node passes. For EFFECTIVE, a homePage node's dependencies must
	 * pass recursively and its best rule must be active; for other types, the best enrollment's
	 * secondary rule must be active. requireFlags picks matched nodes instead of d alone.
	 */
	public boolean isEffectiveFor(String dimension, String code, ContentType2 effectiveType, EnrollmentContext context,
			boolean requireFlags) {
		CourseEnrollments d = items.get(code);
		if (d == null)
			return false;
		List<CourseEnrollments> flags = Lists.newArrayList();
		if (requireFlags)
			flags = findMatchingNodes(dimension, effectiveType, false, context, d);
		else
			flags.add(d);
		if (flags.isEmpty())
			return false;
		boolean keepGoing = true;

		for (CourseEnrollments t : flags) {
			EnrollmentGroup g = t.findBestEnrollment(effectiveType);
			CourseRule r;
			boolean status = true;
			NavPage org = t.getOrg();
			if (effectiveType == ContentType2.EFFECTIVE) {
				if (org == NavPage.homePage) {
					Set<String> deps = context.getDependencies(t.getCatalogCode(), t.getTitle());
					if (deps != null)
						for (String dep : deps) {
							CourseEnrollments de = items.get(dep);
							// Unknown dependency codes are skipped here, unlike in
							// dependenciesSatisfied where they fail.
							if (de == null)
								continue;

							if (!isEffectiveFor(dimension, de.getCatalogCode(), effectiveType, context, true)) {
								status = false;
								break;
							}
						}
				}
				if (status)
					if (g == null || g.getRule() == null)
						status = false;
					else {
						status = g.getRule().isActive();
					}
			} else {
				r = g == null ? null : g.getSecondaryRule();
				status = (r != null) && r.isActive();
			}
			if (!status) {
				keepGoing = false;
				break;
			}
		}
		return keepGoing;
	}

	/**
	 * Takes the latest rule time over matched nodes: the primary rule's time for EFFECTIVE, the
	 * secondary rule's otherwise. Starting at the epoch means a missing code, no matches or no
	 * usable rule all return Timestamp 0 rather than null.
	 */
	public Timestamp latestTimestamp(String dimension, String code, ContentType2 flagContactTypes,
			EnrollmentContext context) {
		Timestamp ts = new Timestamp(0);
		CourseEnrollments d = items.get(code);
		if (d == null)
			return ts;
		List<CourseEnrollments> flags = findMatchingNodes(dimension, flagContactTypes, false, context, d);
		if (flags.isEmpty())
			return ts;
		for (CourseEnrollments t : flags) {
			EnrollmentGroup g = t.findBestEnrollment(flagContactTypes);
			if (flagContactTypes == ContentType2.EFFECTIVE) {
				if (g == null || g.getRule() == null || g.getRule().getTime() == null)
					continue;
				if (g.getRule().getTime().after(ts)) {
					ts = g.getRule().getTime();
				}
				continue;
			}

			if (g == null || g.getSecondaryRule() == null)
				continue;
			if (g.getSecondaryRule().getTime().after(ts)) {
				ts = g.getSecondaryRule().getTime();
			}
		}
		return ts;
	}

	/**
	 * Tries strict matching first, where ranges come only from complete enrollments, and retries
	 * with requireFlags false only when that finds nothing and acceptIncomplete is false. The
	 * result is empty, one slot window's course list, or a list holding only the root node.
	 */
	public List<CourseEnrollments> findMatchingNodes(String dimension, ContentType2 effectiveType,
			boolean acceptIncomplete, EnrollmentContext context, CourseEnrollments rootNode) {
		List<CourseEnrollments> result = collectNodes(dimension, effectiveType, true, context, rootNode);
		if (result.isEmpty() && !acceptIncomplete)
			result = collectNodes(dimension, effectiveType, false, context, rootNode);
		return result;
	}

	private List<CourseEnrollments> collectNodes(String dimension, ContentType2 effectiveType, boolean requireFlags,
			EnrollmentContext context, CourseEnrollments rootNode) {
		List<CourseEnrollments> result = Lists.newArrayList();
		DateRange<Timestamp> r = null;
		Map<String, TimedAttemptGroup> slots = rootNode.slotsFor(dimension);
		for (TimedAttemptGroup t : slots.values()) {
			AttemptWindow attemptWindow = t.getLatestAttempt();
			if (attemptWindow == null)
				continue;
			DateRange<Timestamp> r1 = null;
			boolean success = true;
			// A fresh cache and checked set per course keeps each course's range independent;
			// parentAlreadyChecked false means the course's own slot groups are not walked.
			for (CourseEnrollments code : attemptWindow.getCourses()) {
				DateRange<Timestamp> r2 = computeRange(dimension, effectiveType, requireFlags, context, code,
						Maps.newHashMap(), false, new HashSet<String>());

				// One course without any time bound disqualifies the whole window.
				if (r2 == null) {
					success = false;
					break;
				}

				r1 = mergeRanges(r1, r2);
			}
			if (!success || r1 == null) {
				continue;
			}

			// keep the range that ends latest; on equal ends, a later start wins
			int comparison = (r == null) ? -1
					: r1.end.isPresent() ? (r.end.get().compareTo(r1.end.get())) : 0;

			// The first scored window always wins, because a null r gives -1. A window with no end
			// compares as a tie, and a tie replaces the current pick only when both starts are
			// present and the new start is later. With current [1,5] and candidate [2,5],
			// comparison is 0 and 1 < 2, so the candidate wins.
			if (comparison != -1
					&& (comparison != 0 || !r1.start.isPresent() || !r.start.isPresent() || (r.start.get().compareTo(r1.start.get()) >= 0)))
				continue;
			r = r1;
			result = attemptWindow.getCourses();
		}

		if (!hasCourseDates(effectiveType, rootNode))
			return result;

		DateRange<Timestamp> r1 = computeRange(dimension, effectiveType, requireFlags, context, rootNode,
				Maps.newHashMap(), false, new HashSet<String>());
		// The root wins on equal ends; the window pick survives only when it ends strictly later
		// or the root has no range.
		if (r1 == null || (r != null && (r.end.get().after(r1.end.get()))))
			return result;
		r = r1;
		result = Lists.newArrayList(rootNode);

		return result;
	}

	/**
	 * A null on either side returns the other; otherwise the result spans from the earlier start
	 * to the later end, so [3,5] with [1,4] gives [1,5].
	 */
	private DateRange<Timestamp> mergeRanges(DateRange<Timestamp> r1, DateRange<Timestamp> r2) {
		if (r1 == null)
			return r2;
		else {
			if (r2 == null)
				return r1;
			else {
				DateRange<Timestamp> r = r1;
				Timestamp s = r1.start.get();
				Timestamp e = r1.end.get();
				if (s.after(r2.start.get()))
					s = r2.start.get();
				if (e.before(r2.end.get()))
					e = r2.end.get();
				r = new DateRange<Timestamp>(s, e);
				return r;
			}
		}
	}

	/**
	 * Merges up to three sources: a point range at the picked rule time, the ranges of homePage
	 * dependencies, and, when parentAlreadyChecked, the spans of its slot groups' latest windows.
	 * Returns null when nothing contributes, and returns null at once when any dependency yields
	 * null.
	 */
	private DateRange<Timestamp> computeRange(String dimension, ContentType2 effectiveType, boolean requireFlags,
			EnrollmentContext context, CourseEnrollments t, Map<String, DateRange<Timestamp>> cache,
			boolean parentAlreadyChecked, Set<String> checkedIds) {
		DateRange<Timestamp> ts = null;
		CourseRule theFlag = pickTimeBound(effectiveType, requireFlags, t);
		if (theFlag != null) {
			DateRange<Timestamp> tsTemp = new DateRange<Timestamp>(theFlag.getTime(), theFlag.getTime());
			// The point range is cached under the rule's id, while dependency and slot results
			// below are cached under catalog codes.
			cache.put(theFlag.getId(), tsTemp);
			ts = tsTemp;
		}
		if (t.getOrg() == NavPage.homePage) {
			Set<String> depCodes = context.getDependencies(t.getCatalogCode(), t.getTitle());
			if (depCodes != null) {
				for (String code : depCodes) {
					CourseEnrollments d = items.get(code);
					if (d == null)
						continue;
					DateRange<Timestamp> ts1 = computeRange(dimension, effectiveType, requireFlags, context, d, cache,
							true, checkedIds);
					cache.put(code, ts1);
					if (ts1 == null)
						return null;
					ts = mergeRanges(ts, ts1);
				}
			}
		}
		if (parentAlreadyChecked) {
			Map<String, TimedAttemptGroup> slots = t.slotsFor(dimension);
			for (TimedAttemptGroup ts1 : slots.values()) {
				// checkedIds is shared across the whole recursion, so each group name is walked
				// once per top-level call even when several nodes reach it.
				if (checkedIds.contains(ts1.getGroupName()))
					continue;
				checkedIds.add(ts1.getGroupName());
				AttemptWindow aw = ts1.getLatestAttempt();
				if (aw == null)
					continue;
				DateRange<Timestamp> old = null;
				boolean failed = false;
				for (CourseEnrollments d : aw.getCourses()) {
					// Reuses a range already cached for this catalog code; a cached null counts as
					// missing and is recomputed.
					DateRange<Timestamp> ts2 = cache.get(d.getCatalogCode());
					if (ts2 == null) {
						ts2 = computeRange(dimension, effectiveType, requireFlags, context, d, cache, true, checkedIds);
						cache.put(d.getCatalogCode(), ts2);
					}
					if (ts2 == null) {
						failed = true;
						break;
					}
					old = mergeRanges(old, ts2);
				}
				// A window with a failing course is skipped rather than failing this node.
				if (failed) {
					continue;
				}
				ts = mergeRanges(ts, old);
			}
		}
		return ts;
	}

	/**
	 * Uses the best enrollment's rule when it has a time and, if requireFlags is set, the
	 * enrollment is complete. For ANY, the alternate rule replaces it when there is no usable
	 * rule, or when both have times and the alternate's is later, so a rule at 10:00 and an
	 * alternate at 11:00 picks the alternate.
	 */
	private CourseRule pickTimeBound(ContentType2 effectiveType, boolean requireFlags, CourseEnrollments t) {
		CourseRule flag = null;
		EnrollmentGroup e = t.findBestEnrollment(effectiveType);
		if (e == null || e.getRule() == null || e.getRule().getTime() == null || (requireFlags && !e.isComplete())) {
		} else
			flag = e.getRule();
		if (effectiveType == ContentType2.ANY) {
			if (e == null || e.getAlternateRule() == null || ((flag != null) && (e.getAlternateRule().getTime() == null
					|| !flag.getTime().before(e.getAlternateRule().getTime()))))
				;
			else {
				flag = e.getAlternateRule();
			}
		}
		return flag;
	}

	/**
	 * True when the best enrollment's rule has an open status per CourseStatus.isOpen, or, only
	 * for ANY, when its alternate rule does.
	 */
	private boolean hasCourseDates(ContentType2 effectiveType, CourseEnrollments t) {
		EnrollmentGroup e = t.findBestEnrollment(effectiveType);
		if (e != null && e.getRule() != null) {
			if (CourseStatus.isOpen(e.getRule().getStatus()))
				return true;
		}
		if ((effectiveType != ContentType2.ANY) || (e == null) || (e.getAlternateRule() == null) || !CourseStatus.isOpen(e.getAlternateRule().getStatus()))
			;
		else
			return true;
		return false;
	}

}
