// Stand-in for the Bukkit API, which no registry here serves: only what ZalviTro calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** The server fills the format with the display name (%1$s) and the message (%2$s). */
public class AsyncPlayerChatEvent extends PlayerEvent {

    private String format = "<%1$s> %2$s";
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player) {
        super(player);
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
