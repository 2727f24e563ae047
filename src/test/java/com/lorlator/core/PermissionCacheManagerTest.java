/*
 * Seeds one permissions row for question pool 424242 and has the manager save it. The row is then
 * deleted, and the test expects listPermissions still to return one entry. After a CLEAR message
 * is handled, it expects none, because the lookup reaches the now empty table.
 */
package com.lorlator.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.config.app.AppSettings;
import com.lorlator.messaging.Message;
import com.lorlator.messaging.MessageType;
import com.lorlator.objects.ObjectType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

/**
 * The permission cache manager keeps the permissions it saved for an object until a general
 * permission message tells it to clear its stores; then it reads them from the database again.
 */
class PermissionCacheManagerTest {

	/**
	 * Builds a JDK dynamic proxy for a single interface; the unchecked cast holds because the
	 * proxy implements exactly type.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Test
	void aClearMessageDropsTheSavedPermissions() throws Exception {
		try (Connection connection = DriverManager.getConnection(
				System.getProperty("lorlator.db.url", "jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"),
				System.getProperty("lorlator.db.user", "lorlator"), System.getProperty("lorlator.db.password", ""))) {
			final String type = ObjectType.QUESTION_POOL.getCode();
			// Removes a row left by an earlier run; object_id is stored as the string '424242',
			// while the manager calls below pass the int 424242.
			update(connection, "DELETE FROM permissions WHERE object_type = ? AND object_id = '424242'", type);
			update(connection, "INSERT INTO permissions (object_type, object_id, access_level, criteria, kind) "
					+ "VALUES (?, '424242', 1, '{\"values\":[\"view\"]}', 'NON_TEMPLATE_OBJECT_TYPE')", type);
			// Every AccessContext call answers false.
			final AccessContext access = proxy(AccessContext.class, (a, method, args) -> false);
			// Unlike the other proxies in these tests, default methods are not run here: every
			// ContextManager call other than getAccessContext and getSettings returns null.
			final ContextManager context = proxy(ContextManager.class, (cm, method, args) ->
					method.getName().equals("getAccessContext") ? access
							: method.getName().equals("getSettings") ? AppSettings.getInstance() : null);
			final PermissionCacheManager manager = new PermissionCacheManager(context, connection);

			manager.savePermissionValue(ObjectType.QUESTION_POOL, 424242, connection, "view");
			// With the row gone, the next lookup can only find the entry in the manager's own
			// store.
			update(connection, "DELETE FROM permissions WHERE object_type = ? AND object_id = '424242'", type);
			assertEquals(1, manager.listPermissions(ObjectType.QUESTION_POOL, 424242, connection).size());

			// A GENERAL_PERMISSION_MANAGER message whose JSON body has action CLEAR.
			manager.handleMessage(new Message(MessageType.GENERAL_PERMISSION_MANAGER, "node-2",
					"{\"action\":\"CLEAR\",\"tenant\":\"site\"}"));
			// Zero shows that the saved entry is gone and the lookup read the emptied table.
			assertEquals(0, manager.listPermissions(ObjectType.QUESTION_POOL, 424242, connection).size());
		}
	}

	/**
	 * Binds type as the statement's single parameter.
	 */
	private static void update(final Connection connection, final String sql, final String type) throws Exception {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, type);
			statement.executeUpdate();
		}
	}
}
