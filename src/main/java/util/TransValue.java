/*
 * Wraps a HashMap whose get overloads return the caller's default when a key is absent or mapped
 * to null.
 */
package util;

import java.util.HashMap;
import java.util.Map;

public class TransValue {

	Map<String, Object> map = new HashMap<String, Object>();

	public void put(String key, Object value) {
		map.put(key, value);
	}

	public Object get(String key, Object deftSystem) {
		try {
			Object value = map.get(key);
			if (value == null) {
				return deftSystem;
			}
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deftSystem;
	}

	public int get(String key, int deftSystem) {
		Object value;
		try {
			value = map.get(key);
		} catch (Exception e) {
			e.printStackTrace();
			return deftSystem;
		}
		if (value == null) {
			return deftSystem;
		}
		// The default covers only missing or null entries; a stored value that is not an Integer
		// makes this cast throw.
		return (Integer) value;
	}

	public Object get(String key) {
		return map.get(key);
	}
}
