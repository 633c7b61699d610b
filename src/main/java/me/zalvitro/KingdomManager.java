/*
 * Keeps the kingdoms in an in-memory list backed by kingdoms.yml in the plugin data folder. The
 * file is read in the constructor, and save rewrites the whole kingdoms section from the list.
 * Each membership method changes the Kingdom objects first, then saves, then refreshes the display
 * and tab-list names of the affected player if they are online. addMember and setKing take the
 * player out of their previous kingdom first, and getKingdomByPlayer returns the first kingdom in
 * list order that contains them.
 */
package me.zalvitro;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class KingdomManager {

    private final ZalviTroPlugin plugin;
    private final File file;
    private final YamlConfiguration config;
    private final List<Kingdom> kingdoms = new ArrayList<>();

    public KingdomManager(ZalviTroPlugin plugin) {
        this.plugin = plugin;

        // The folder must exist for save to write kingdoms.yml. loadConfiguration gives an empty
        // configuration when the file is missing.
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        this.file = new File(plugin.getDataFolder(), "kingdoms.yml");
        this.config = YamlConfiguration.loadConfiguration(file);

        load();
    }

    public void load() {
        // load reads the in-memory config, not the file again.
        kingdoms.clear();

        ConfigurationSection section = config.getConfigurationSection("kingdoms");
        if (section == null) return;

        for (String id : section.getKeys(false)) {
            ConfigurationSection k = section.getConfigurationSection(id);
            if (k == null) continue;

            // A missing displayName falls back to the id.
            String displayName = k.getString("displayName", id);
            Kingdom kingdom = new Kingdom(id, displayName);

            String kingString = k.getString("king");
            if (kingString != null && !kingString.isEmpty()) {
                // A malformed king UUID is skipped, leaving that kingdom without a king.
                try {
                    kingdom.setKing(UUID.fromString(kingString));
                } catch (Exception ignored) {
                }
            }

            if (k.contains("spawn.world")) {
                String world = k.getString("spawn.world");
                double x = k.getDouble("spawn.x");
                double y = k.getDouble("spawn.y");
                double z = k.getDouble("spawn.z");
                float yaw = (float) k.getDouble("spawn.yaw");
                float pitch = (float) k.getDouble("spawn.pitch");

                // A spawn whose world is not loaded at this point is dropped. Because save writes
                // only spawns that are set, the next save also removes it from the file.
                if (world != null && Bukkit.getWorld(world) != null) {
                    kingdom.setSpawn(new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch));
                }
            }

            List<String> members = k.getStringList("members");
            for (String member : members) {
                // Each malformed member entry is skipped on its own, so the valid entries still
                // load.
                try {
                    kingdom.addMember(UUID.fromString(member));
                } catch (Exception ignored) {
                }
            }

            kingdoms.add(kingdom);
        }
    }

    public void save() {
        // Clearing the section first removes kingdoms, spawns and keys that no longer exist in
        // memory. Setting the king to null likewise deletes that key.
        config.set("kingdoms", null);

        for (Kingdom kingdom : kingdoms) {
            String path = "kingdoms." + kingdom.getId();

            config.set(path + ".displayName", kingdom.getDisplayName());
            config.set(path + ".king", kingdom.getKing() == null ? null : kingdom.getKing().toString());

            if (kingdom.getSpawn() != null && kingdom.getSpawn().getWorld() != null) {
                config.set(path + ".spawn.world", kingdom.getSpawn().getWorld().getName());
                config.set(path + ".spawn.x", kingdom.getSpawn().getX());
                config.set(path + ".spawn.y", kingdom.getSpawn().getY());
                config.set(path + ".spawn.z", kingdom.getSpawn().getZ());
                config.set(path + ".spawn.yaw", kingdom.getSpawn().getYaw());
                config.set(path + ".spawn.pitch", kingdom.getSpawn().getPitch());
            }

            List<String> members = new ArrayList<>();
            for (UUID uuid : kingdom.getMembers()) {
                members.add(uuid.toString());
            }
            config.set(path + ".members", members);
        }

        try {
            // A write failure is only logged, and the in-memory state is kept.
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Fehler beim Speichern von kingdoms.yml");
            e.printStackTrace();
        }
    }

    public Kingdom createKingdom(String rawName) {
        // The id is the colour-stripped, space- and dot-free, lower-case name, e.g. "&cRotes Reich"
        // gives "rotesreich". A dot would split the id's YAML path. The display name keeps its
        // colours.
        String id = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', rawName));
        if (id == null) return null;

        id = id.replace("§", "").replace(" ", "").replace(".", "").toLowerCase();
        // A name made only of colour codes, spaces or dots gives an empty id and is refused.
        if (id.isEmpty()) return null;

        // Ids are compared case-insensitively, so "Rotes Reich" and "rotesreich" count as the same
        // kingdom and the second one gets null.
        if (getKingdom(id) != null) return null;

        Kingdom kingdom = new Kingdom(id, ChatColor.translateAlternateColorCodes('&', rawName));
        kingdoms.add(kingdom);
        save();
        return kingdom;
    }

    public Kingdom getKingdom(String id) {
        for (Kingdom kingdom : kingdoms) {
            if (kingdom.getId().equalsIgnoreCase(id)) return kingdom;
        }
        return null;
    }

    public Kingdom getKingdomByPlayer(UUID uuid) {
        for (Kingdom kingdom : kingdoms) {
            if (kingdom.isMember(uuid)) return kingdom;
        }
        return null;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public Collection<Kingdom> getKingdoms() {
        return kingdoms;
    }

    public void addMember(Kingdom kingdom, UUID uuid) {
        // Taking the player out of their previous kingdom first keeps them in a single kingdom.
        // When the previous kingdom is the same one, the player is removed and then added back.
        Kingdom old = getKingdomByPlayer(uuid);
        if (old != null) {
            old.removeMember(uuid);
        }

        kingdom.addMember(uuid);
        save();

        Player online = Bukkit.getPlayer(uuid);
        if (online != null) updatePlayerFormatting(online);
    }

    public void removeMember(Kingdom kingdom, UUID uuid) {
        kingdom.removeMember(uuid);
        save();

        Player online = Bukkit.getPlayer(uuid);
        if (online != null) updatePlayerFormatting(online);
    }

    public void setKing(Kingdom kingdom, UUID uuid) {
        Kingdom old = getKingdomByPlayer(uuid);
        // Moving over from another kingdom removes the player there, and if they were its king it
        // is left with no king.
        if (old != null && old != kingdom) {
            old.removeMember(uuid);
            if (uuid.equals(old.getKing())) old.setKing(null);
        }

        kingdom.addMember(uuid);
        kingdom.setKing(uuid);
        // The king always gets 5 lives, even when they had 0.
        plugin.getPlayerDataManager().setLives(uuid, 5);
        save();

        Player online = Bukkit.getPlayer(uuid);
        if (online != null) updatePlayerFormatting(online);
    }

    public void removePlayerFromAnyKingdom(UUID uuid) {
        Kingdom kingdom = getKingdomByPlayer(uuid);
        if (kingdom != null) {
            kingdom.removeMember(uuid);
            save();

            Player online = Bukkit.getPlayer(uuid);
            if (online != null) updatePlayerFormatting(online);
        }
    }

    /**
     * Returns an empty string when the player has no kingdom, otherwise the coloured display name.
     */
    public String getColoredKingdomTag(UUID uuid) {
        Kingdom kingdom = getKingdomByPlayer(uuid);
        if (kingdom == null) return "";
        return kingdom.getDisplayName();
    }

    public void updatePlayerFormatting(Player player) {
        Kingdom kingdom = getKingdomByPlayer(player.getUniqueId());

        if (kingdom == null) {
            // Without a kingdom, the plain name replaces any earlier tag.
            player.setDisplayName(player.getName());
            player.setPlayerListName(player.getName());
            return;
        }

        String tag = kingdom.getDisplayName();
        // For example, the display name "§cRotes Reich" and the player Steve give "§cRotes Reich§f
        // Steve". The white code keeps the player's name from taking the kingdom's colour.
        player.setDisplayName(tag + ChatColor.WHITE + " " + player.getName());
        player.setPlayerListName(tag + ChatColor.WHITE + " " + player.getName());
    }

    public String getOfflineName(UUID uuid) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
        // Falls back to the UUID string when the server has no name recorded for it.
        return player.getName() == null ? uuid.toString() : player.getName();
    }
}
