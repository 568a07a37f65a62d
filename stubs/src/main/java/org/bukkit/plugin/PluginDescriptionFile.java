// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml says: name, main class, version and commands. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) {
        this.yaml = new Yaml().load(in);
    }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getCommands() { return (Map<String, Object>) yaml.getOrDefault("commands", Map.of()); }
}
