package com.lorlator.appl.display2;

import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.error.AppException;
import com.lorlator.session.user.UserContext;
import com.lorlator.util.Validate;

import java.sql.Connection;

/**
 * A reference held by a record (the owner, approver, reviewer... of a policy, the instructor of a
 * section), resolved to the user it names: its value is the user's name with id, its name the
 * user's name, both in the viewing user's name format.
 */
public final class ReferenceResolver {

	private final String id;
	private String value;
	private String name;

	private ReferenceResolver(String id, String value, String name) {
		this.id = id;
		this.value = value;
		this.name = name;
	}

	/**
	 * Resolves the reference of the given id.
	 * @throws AppException when no user has that id
	 */
	public static ReferenceResolver resolve(ContextManager context, Connection connection, String id, UserContext lookup) {
		// A blank id is taken as unknown without a lookup, so it throws just as a missing user
		// does.
		User user = Validate.isBlank(id) ? null : User.load(context, connection, id);
		if (user == null) {
			throw new AppException("no user for reference " + id);
		}
		// The name format is the viewer's where set, else the context's, else a default built with
		// (true, false).
		NameFormat format = lookup != null && lookup.getNameFormat() != null ? lookup.getNameFormat()
				: context != null ? context.getNameFormat() : new NameFormat(true, false);
		// The value holds the name with pid and the name holds the name alone, both from the same
		// format.
		return new ReferenceResolver(id, format.formatNameAndPid(user.getName()), format.formatName(user.getName()));
	}

	/** Whether the given id names a reference that resolves; a blank id names none. */
	public static boolean exists(Connection connection, String id) {
		// Unlike resolve, this takes the current context; a blank id gives false without a lookup.
		return !Validate.isBlank(id) && User.load(ContextManager.current(), connection, id) != null;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	/** Takes the user of the current row (column 1 its id) as the user of the reference, in the given name format. */
	void load(Connection connection, java.sql.ResultSet rs, NameFormat format) throws java.sql.SQLException {
		// The id field stays as built; only value and name take the row's user.
		User user = User.load(ContextManager.current(), connection, rs.getString(1));
		if (user == null) {
			throw new AppException("no user for reference " + id);
		}
		this.value = format.formatNameAndPid(user.getName());
		this.name = format.formatName(user.getName());
	}

	/** The id the reference names. */
	static String idOf(ReferenceResolver reference) {
		return reference.id;
	}
}
