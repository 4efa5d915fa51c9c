/*
 * A single stored key: id, type code, role, name, raw key bytes and an optional password. fromJson
 * builds one from JSON, falling back to defaults for missing or out-of-range type and role, and
 * toString prints all the fields.
 */
package app.model;

import veldenia.ambi.util.UiUtils;
import org.json.JSONObject;
import types.ControlTypes;

public final class KeyEntry {

	// ===========================================================================================
	//                                                    Fields
	// ===========================================================================================

	public final int id;
	public final int type;
	public final KeyRole role;
	public final String name;
	/**
	 * The array passed in is kept as is; copies made by KeyStore share it.
	 */
	public final byte[] key;
	/**
	 * The only field that stays mutable after construction.
	 */
	public String password;

	// ===========================================================================================
	//                                                  Constructor
	// ===========================================================================================

	public KeyEntry(byte[] key, int id, int type, KeyRole role, String password, String name) {
		this.key = key;
		this.id = id;
		this.type = type;
		this.role = role;
		this.password = password;
		this.name = name;
	}

	// ===========================================================================================
	//                                                    Methods
	// ===========================================================================================

	public static KeyEntry fromJson(JSONObject obj) {
		int id = obj.optInt("id");
		int type;

		// type is stored as a position in ControlTypes.table(3); a missing key (-1) or an
		// out-of-range position gives type 1.
		int index = obj.optInt("type", -1);
		if (index >= 0 && index < ControlTypes.table(3).length) {
			type = ControlTypes.table(3)[index];
		} else {
			type = 1;
		}
		// A missing role reads as 0, which is RoleDenied; out-of-range ordinals also give
		// RoleDenied.
		KeyRole role = KeyRole.fromOrdinal(obj.optInt("role"));
		String name = obj.optString("name", null);
		byte[] key = UiUtils.decodeKey(obj.optString("key", null));
		String password = obj.optString("password", null);

		return new KeyEntry(key, id, type, role, password, name);
	}

	@Override
	final public String toString() {
		// Type codes 1, 2 and 3 have names; any other code prints "null".
		return "KeyEntry(id="
			+ id
			+ ", type="
			+ (type == 1 ? "KeyTypeNetwork" : type == 2 ? "KeyTypeOpen"
				: type == 3 ? "KeyTypeSite" : "null")
			+ ", role="
			+ role
			+ ", name="
			+ name
			+ ", pwd="
			+ password
			+ ", key="
			+ UiUtils.encodeKey(key)
			+ ')';
	}
}
