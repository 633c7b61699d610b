// Stand-in for the Bukkit API, which no registry here serves: only what ZalviTro calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerDeathEvent extends PlayerEvent {

    public PlayerDeathEvent(Player player) {
        super(player);
    }

    public Player getEntity() {
        return getPlayer();
    }
}
