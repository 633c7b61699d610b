// Stand-in for the Bukkit API, which no registry here serves: only what ZalviTro calls.
package org.bukkit;

public enum ChatColor {
    WHITE('f');

    private static final String CODES = "[0-9a-fk-orA-FK-OR]";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }

    /** The given char before a colour or format code becomes §, e.g. "&cRot" gives "§cRot". */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll("\\Q" + altColorChar + "\\E(?=" + CODES + ")", "§");
    }

    /** Drops every § code pair. */
    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("§" + CODES, "");
    }
}
