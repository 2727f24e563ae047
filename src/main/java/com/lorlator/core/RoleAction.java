/*
 * Carries role changes between the application's role registries. publish packs the action, role
 * name, title and role into a RoleEntry, serializes it and sends it on the context's message bus,
 * tagged with the server name. dispatch decodes a received payload and applies the change to the
 * given registry's role map. encode and decode must read and write the same fields in the same
 * order.
 */
package com.lorlator.core;

import com.lorlator.messaging.Message;
import com.lorlator.messaging.MessageType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Map;

/**
 * A change made to the roles of the application: a role added, renamed, deleted or replaced.
 */
public enum RoleAction {
	ADD_ROLE,
	RENAME_ROLE,
	DELETE_ROLE,
	PUT_ROLE;

	/**
	 * Tells the role registries of the application of a change to a role, on the context's
	 * message bus.
	 */
	public static void publish(RoleAction action, ContextManager context, String roleName, String title, Role role) {
		RoleEntry entry = RoleEntry.create(action, roleName, title, role);
		context.getMessageBus().publish(new Message(MessageType.ACCESS_MANAGER, context.getServerName(), encode(entry)));
	}

	/** Makes the change a message tells of in the given registry's roles. */
	@SuppressWarnings("unchecked")
	public static void dispatch(Message message, RoleRegistry registry) {
		RoleEntry entry = decode(message.getPayload());
		Map<String, Role> roles = RoleRegistry.getRoleMap(registry);
		String roleName = entry.getRoleName();
		// The action travels as the entry's access level; a rename changes only the role's
		// description (its title), not its key.
		switch (entry.getAccessLevel()) {
			case RENAME_ROLE:
				Role role = roles.get(roleName);
				if (role != null) {
					role.setDescription(entry.getRoleTitle());
				}
				break;
			case ADD_ROLE:
				// Adding a name that is already present keeps the existing role and its levels;
				// only PUT_ROLE replaces a role.
				if (!roles.containsKey(roleName)) {
					roles.put(roleName, new Role(roleName, entry.getRoleTitle(), RoleRegistry.getAccessSet(registry)));
				}
				break;
			case DELETE_ROLE:
				roles.remove(roleName);
				break;
			case PUT_ROLE:
				roles.put(roleName, entry.getRole());
				break;
		}
	}

	private static String encode(RoleEntry entry) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				// The write order (action, name, title, role) must match the read order in decode,
				// or its casts fail.
				out.writeObject(entry.getAccessLevel());
				out.writeObject(entry.getRoleName());
				out.writeObject(entry.getRoleTitle());
				out.writeObject(entry.getRole());
			}
			// Base64 turns the serialized bytes into the message's string payload.
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static RoleEntry decode(String payload) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(payload)))) {
			return RoleEntry.create((RoleAction) in.readObject(), (String) in.readObject(), (String) in.readObject(),
					(Role) in.readObject());
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
