/*
 * Registers the mod's single item, the bee workshop, through a deferred item register that
 * register(IEventBus) must attach to the mod event bus during startup. Using the item on the
 * server sends the player the bee list and then asks their client to open the editor, the same
 * pair of messages the /dalvovex command uses. On the client side the item only reports success.
 */
package com.dalvovex.registry;

import com.dalvovex.DalvoVex;
import com.dalvovex.network.DalvoVexNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** 模组物品：蜜蜂工坊（右键打开编辑器）。 */
public final class ModItems {
    /**
     * Entries added here only come into existence once register has hooked ITEMS onto the mod bus.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(DalvoVex.MOD_ID);

    /**
     * Registered under the id bee_workshop, and it stacks to 1.
     */
    public static final DeferredItem<Item> BEE_WORKSHOP = ITEMS.register("bee_workshop",
            () -> new BeeWorkshopItem(new Item.Properties().stacksTo(1)));

    private ModItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }

    /** 右键：与 /dalvovex 相同——先发列表，再让客户端打开编辑器。 */
    private static final class BeeWorkshopItem extends Item {
        BeeWorkshopItem(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            // Only the server-side player sends packets; on the client this check fails and
            // nothing is sent.
            if (player instanceof ServerPlayer serverPlayer) {
                DalvoVexNetwork.sendList(serverPlayer);
                DalvoVexNetwork.openEditor(serverPlayer);
            }
            // sidedSuccess returns success on the client, which plays the arm swing, and consume
            // on the server; the held stack is handed back unchanged, so using the item uses
            // nothing up.
            return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
        }
    }
}
