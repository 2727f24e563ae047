package com.lorlator.dao.appl.catalog.cache;

import com.lorlator.appl.catalog.model2.ConfigFlags;
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the equivalency rules of the catalog (tables equivalency_rules, equivalency_rule_courses):
 * a rule is given as an order whose reference is the rule, whose customer code is the target course
 * and whose line items are the courses that stand in for it.
 */
public class CacheUtils {

	private static final String COUNT_SQL = "SELECT COUNT(*) FROM equivalency_rules";

	/**
	 * The subquery picks the rules that list the course, and the join then returns all of each
	 * rule's courses, not only the matching one. Rows are ordered by rule, so a rule's rows come
	 * together, and within a rule by position.
	 */
	private static final String FIND_BY_COURSE_SQL = "SELECT r.rule_id, r.target_course_id, c.course_id FROM equivalency_rules r "
			+ "JOIN equivalency_rule_courses c ON c.rule_id = r.rule_id WHERE r.rule_id IN "
			+ "(SELECT rule_id FROM equivalency_rule_courses WHERE course_id = ?) ORDER BY r.rule_id, c.position, c.course_id";

	private static final String FIND_ALL_SQL = "SELECT r.rule_id, r.target_course_id, c.course_id FROM equivalency_rules r "
			+ "JOIN equivalency_rule_courses c ON c.rule_id = r.rule_id ORDER BY r.rule_id, c.position, c.course_id";

	private final Connection connection;

	public CacheUtils(ContextManager context, Connection connection) {
		this.connection = connection;
	}

	/** The number of equivalency rules. */
	public int count() {
		try (PreparedStatement ps = connection.prepareStatement(COUNT_SQL); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The rules among whose courses the given course is. */
	public List<Order> findByCourse(String courseId) {
		// Insertion order keeps the rules in rule-id order, so the returned list is in that order
		// too.
		Map<String, Order> rules = new LinkedHashMap<>();
		try (PreparedStatement ps = connection.prepareStatement(FIND_BY_COURSE_SQL)) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Order rule = rules.get(rs.getString(1));
					if (rule == null) {
						// The first row of a rule builds it with the target course. Later rows
						// only add courses, since the target is the same on every row of that
						// rule.
						rule = new Order(rs.getString(1), new ArrayList<>(), rs.getString(2), null, null, null);
						rules.put(rule.getReference(), rule);
					}
					rule.getLineItems().add(rs.getString(3));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return new ArrayList<>(rules.values());
	}

	/**
	 * The rules the pool permits as objects of the given type, each with the courses that stand in
	 * for its target course.
	 */
	public List<OrderDetail> findTargets(PermittedObjectPool pool, ObjectType type) {
		// Every rule is read, and rows of rules the pool does not list for this type are skipped
		// here in Java.
		Set<String> permitted = pool.getObjects(type);
		Map<String, String> targets = new LinkedHashMap<>();
		Map<String, Map<String, ConfigFlags>> courses = new LinkedHashMap<>();
		try (PreparedStatement ps = connection.prepareStatement(FIND_ALL_SQL); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				if (!permitted.contains(rs.getString(1))) {
					continue;
				}
				targets.put(rs.getString(1), rs.getString(2));
				// Courses are map keys with null flags, so a course listed twice in one rule
				// appears once, at its first position.
				courses.computeIfAbsent(rs.getString(1), rule -> new LinkedHashMap<>()).put(rs.getString(3), null);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		List<OrderDetail> rules = new ArrayList<>();
		for (Map.Entry<String, String> rule : targets.entrySet()) {
			// Only the rule id, target and courses are set; every other field of the detail is
			// null.
			rules.add(new OrderDetail(rule.getKey(), rule.getValue(), null, null, courses.get(rule.getKey()), null, null, null, null,
					null, null, null, null, null, null));
		}
		return rules;
	}

	/** Every equivalency rule, by its id, with the courses that stand in for its target course. */
	public Map<String, Order> loadAll() {
		// This uses the same grouping as findByCourse, but over all rules, keyed by rule id in
		// rule order.
		Map<String, Order> rules = new LinkedHashMap<>();
		try (PreparedStatement ps = connection.prepareStatement(FIND_ALL_SQL); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				Order rule = rules.get(rs.getString(1));
				if (rule == null) {
					rule = new Order(rs.getString(1), new ArrayList<>(), rs.getString(2), null, null, null);
					rules.put(rule.getReference(), rule);
				}
				rule.getLineItems().add(rs.getString(3));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return rules;
	}
}
