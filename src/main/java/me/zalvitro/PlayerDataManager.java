package me.zalvitro;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds every player's lives and mirrors them to players.yml, under the player's UUID. The file is
 * read once in the constructor, and every change saves immediately.
 */
public class PlayerDataManager {

    private final ZalviTroPlugin plugin;
    private final File file;
    private final YamlConfiguration config;

    public PlayerDataManager(ZalviTroPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "players.yml");
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * A player without a record gets one with 3 lives, the members' maximum. An existing record is
     * left as it is.
     */
    public void ensurePlayerExists(UUID uuid) {
        if (!config.contains(uuid + ".lives")) {
            setLives(uuid, 3);
        }
    }

    /**
     * A player without a record reads as 0 lives.
     */
    public int getLives(UUID uuid) {
        return config.getInt(uuid + ".lives");
    }

    public void setLives(UUID uuid, int lives) {
        config.set(uuid + ".lives", lives);
        save();
    }

    public boolean isEliminated(UUID uuid) {
        return getLives(uuid) <= 0;
    }

    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Fehler beim Speichern von players.yml");
            e.printStackTrace();
        }
    }
}
