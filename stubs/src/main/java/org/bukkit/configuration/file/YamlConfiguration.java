// Stand-in for the Bukkit API, which no registry here serves: only what ZalviTro calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Reading and writing are handed on to SnakeYAML. */
public class YamlConfiguration extends ConfigurationSection {

    private YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        Map<String, Object> map = null;
        if (file.exists()) {
            try {
                map = new Yaml().load(Files.readString(file.toPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new YamlConfiguration(map == null ? new LinkedHashMap<>() : map);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }
}
