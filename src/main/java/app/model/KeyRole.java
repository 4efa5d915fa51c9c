/*
 * Access roles for keys, ranked by declaration order from RoleDenied up to RoleAdmin. fromOrdinal
 * and includes both rely on that order, and label maps each role to a UI string.
 */
package app.model;

import veldenia.ambi.R;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public enum KeyRole {

	RoleDenied,
	RoleUser,
	RoleManager,
	RoleAdmin;

	public static final KeyRole[] roles;

	static {
		// values() builds a new array on each call, so it is cached once here.
		roles = KeyRole.values();
	}

	public static KeyRole fromOrdinal(int ordinal) {
		if (ordinal >= 0 && ordinal < roles.length) {
			return roles[ordinal];
		} else {
			return RoleDenied;
		}
	}

	public static String label(Casa casa, KeyRole role) {
		switch (role) {
		case RoleUser:
			return UiUtils.getString(casa, R.string.key_role_user);
		case RoleManager:
			return UiUtils.getString(casa, R.string.key_role_maker);
		case RoleAdmin:
			return UiUtils.getString(casa, R.string.key_role_admin);
		default:
			break;
		}
		// RoleDenied, and any role not listed, shares this label.
		return UiUtils.getString(casa, R.string.key_used_by);
	}

	public final boolean includes(KeyRole r) {
		// Compares ranks: RoleAdmin includes every role, and RoleUser includes only RoleDenied and
		// itself.
		return ordinal() >= r.ordinal();
	}
}
