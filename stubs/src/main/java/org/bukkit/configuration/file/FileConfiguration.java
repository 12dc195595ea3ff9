package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's FileConfiguration and its options: a config file's YAML, and the defaults
 * that copyDefaults(true) fills its missing keys from.
 */
public class FileConfiguration extends ConfigurationSection {

	private final Map<String, Object> defaults;

	public FileConfiguration(String yaml, InputStream defaults) {
		super(new LinkedHashMap<>());
		Map<String, Object> values = new Yaml().load(yaml);
		if (values != null) {
			map.putAll(values);
		}
		this.defaults = new Yaml().load(defaults);
	}

	public FileConfiguration options() {
		return this;
	}

	/**
	 * Defaults are seen only after copyDefaults(true) here; Bukkit's getters fall back to the
	 * jar's defaults even without it.
	 */
	public FileConfiguration copyDefaults(boolean copy) {
		if (copy) {
			copy(defaults, map);
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	private static void copy(Map<String, Object> from, Map<String, Object> to) {
		from.forEach((key, value) -> {
			if (!to.containsKey(key)) {
				to.put(key, value);
			} else if (value instanceof Map && to.get(key) instanceof Map) {
				copy((Map<String, Object>) value, (Map<String, Object>) to.get(key));
			}
		});
	}
}
