package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Bukkit's ConfigurationSection: a YAML map read by dotted paths.
 */
public class ConfigurationSection {

	protected final Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	private Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	public Set<String> getKeys(boolean deep) {
		return getValues(deep).keySet();
	}

	/**
	 * With deep, nested entries come too, under paths such as "lobby.ip".
	 */
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> values = new LinkedHashMap<>();
		collect(values, "", map, deep);
		return values;
	}

	private static void collect(Map<String, Object> values, String prefix, Map<?, ?> map, boolean deep) {
		map.forEach((key, value) -> {
			// Nested sections come back as plain Maps here, where Bukkit gives
			// ConfigurationSection objects.
			values.put(prefix + key, value);
			if (deep && value instanceof Map) {
				collect(values, prefix + key + ".", (Map<?, ?>) value, true);
			}
		});
	}
}
