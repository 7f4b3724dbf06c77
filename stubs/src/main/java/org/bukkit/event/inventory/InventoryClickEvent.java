// Stand-in for the Minecraft server's API (Bukkit): a player clicks a slot of the open menu or of their own inventory
// below it; the raw slot counts the menu's slots first, then the player's own.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final InventoryView view;
    private final HumanEntity whoClicked;
    private final Inventory clicked;
    /** The slot in the clicked inventory. */
    private final int slot;
    private final int rawSlot;
    private final boolean shiftClick;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, Inventory clicked, int slot, int rawSlot, boolean shiftClick) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.clicked = clicked;
        this.slot = slot;
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    /** The item in the clicked slot, or null. */
    public ItemStack getCurrentItem() {
        return clicked.getItem(slot);
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
