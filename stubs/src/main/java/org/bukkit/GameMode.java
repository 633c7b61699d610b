// Stand-in for the Bukkit API, which no registry here serves: only what ZalviTro calls.
package org.bukkit;

public enum GameMode {
    SURVIVAL, SPECTATOR
}
