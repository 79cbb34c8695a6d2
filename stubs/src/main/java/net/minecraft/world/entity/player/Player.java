// Stand-in for Minecraft's Player: the parts shared by the server and the client player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final GameProfile profile;
    private final Inventory inventory;

    protected Player(Level level, GameProfile profile, Inventory inventory) {
        super(null, level);
        this.profile = profile;
        this.inventory = inventory;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : ItemStack.EMPTY;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(inventory.selected, stack);
    }

    /** Shows a message in chat, or on the action bar above the hotbar. */
    public abstract void displayClientMessage(Component message, boolean actionBar);
}
