package me.zalvitro;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;

/**
 * A kingdom with its id, display name, king, spawn and members. Members keep their join order and
 * are held once each. A null king or spawn means none is set.
 */
public class Kingdom {

    private final String id;
    private final String displayName;
    private final Set<UUID> members = new LinkedHashSet<>();
    private UUID king;
    private Location spawn;

    public Kingdom(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public UUID getKing() {
        return king;
    }

    public void setKing(UUID king) {
        this.king = king;
    }

    public Location getSpawn() {
        return spawn;
    }

    public void setSpawn(Location spawn) {
        this.spawn = spawn;
    }

    public Set<UUID> getMembers() {
        return members;
    }

    public void addMember(UUID uuid) {
        members.add(uuid);
    }

    public void removeMember(UUID uuid) {
        members.remove(uuid);
    }

    public boolean isMember(UUID uuid) {
        return members.contains(uuid);
    }
}
