// Stand-in for the Bukkit API, which no registry here serves: only what ZalviTro calls.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {

    private final UUID uuid;
    private final String name;

    public OfflinePlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    /** Null for a player the server has never seen. */
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }
}
