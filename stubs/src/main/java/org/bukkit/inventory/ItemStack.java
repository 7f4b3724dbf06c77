// Stand-in for the Minecraft server's API (Bukkit): an item of some type, with a display name and lore.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta = new Meta(null, null);

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A copy: changes to it show once it is set back with setItemMeta. */
    public ItemMeta getItemMeta() {
        // Gives a meta even for AIR, where Bukkit gives null.
        return new Meta(meta.getDisplayName(), meta.getLore());
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Null throws here; Bukkit's setItemMeta accepts null.
        meta = new Meta(itemMeta.getDisplayName(), itemMeta.getLore());
        return true;
    }

    private static final class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;

        Meta(String displayName, List<String> lore) {
            this.displayName = displayName;
            setLore(lore);
        }

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }
    }
}
