/*
 * Client-only setup: the constructor hooks key registration onto the mod bus and a tick listener
 * onto the game bus. Each tick then runs the self-test hook and turns queued presses of the editor
 * key into a cache refresh and a newly opened editor screen.
 */
package com.dalvovex.client;

import com.dalvovex.DalvoVex;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * 仅客户端：注册按键 B、配置界面工厂、转发 tick。
 */
@Mod(value = DalvoVex.MOD_ID, dist = Dist.CLIENT)
public class DalvoVexClient {

    /** 打开编辑器的按键：默认 B（可在「控制」设置里改）。 */
    public static final KeyMapping OPEN_EDITOR = new KeyMapping(
            "key.dalvovex.open_editor",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.dalvovex"
    );

    public DalvoVexClient(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(DalvoVexClient::registerKeys);
        NeoForge.EVENT_BUS.addListener(DalvoVexClient::onClientTick);
        // 检测到「配置（Configured）」模组时，配置界面交给它生成，不注册自己的。
        if (ModList.get().isLoaded("configured")) {
            DalvoVex.LOGGER.info("[DalvoVex] 检测到「配置界面 (Configured)」，配置界面交给它生成。");
        } else {
            // 没有「配置」模组时的兜底：自己提供配置界面。
            modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                    (mc, parent) -> new DalvoVexConfigScreen(parent));
        }
        DalvoVex.LOGGER.info("[DalvoVex] 客户端已加载：按 B 键、右键「蜜蜂工坊」或输入 /dalvovex 打开编辑器。");
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        // OPEN_EDITOR reports presses only after it is registered here.
        event.register(OPEN_EDITOR);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        // 转发给客户端自检
        ClientSelfTest.onClientTick();
        // Each pass drains one queued press, so presses made outside a world are discarded rather
        // than replayed; every other press refreshes the cache and sets a new editor screen.
        while (OPEN_EDITOR.consumeClick()) {
            if (Minecraft.getInstance().player == null) {
                continue; // 未进入世界时按键无效，避免在主菜单弹出编辑器
            }
            ClientBeeCache.requestRefresh();
            Minecraft.getInstance().setScreen(new BeeEditorScreen());
        }
    }
}
