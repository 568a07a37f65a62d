// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    public FileConfiguration(Map<?, ?> values) {
        super(values);
    }

    /** Reads a YAML file; a missing or empty file gives an empty configuration. */
    public static FileConfiguration load(File file) throws IOException {
        Map<?, ?> values = null;
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                values = new Yaml().load(reader);
            }
        }
        return new FileConfiguration(values != null ? values : new HashMap<>());
    }
}
