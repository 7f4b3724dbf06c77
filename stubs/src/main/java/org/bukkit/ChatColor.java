// Stand-in for the Minecraft server's API (Bukkit): chat colours, each written as its colour code.
package org.bukkit;

public enum ChatColor {
    DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e');

    private static final char CODE_MARK = '\u00A7';
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return String.valueOf(CODE_MARK) + code;
    }

    /** The text without its colour codes. */
    public static String stripColor(String text) {
        // Null text throws here, whereas Bukkit's stripColor returns null.
        return text.replaceAll(CODE_MARK + ".", "");
    }
}
