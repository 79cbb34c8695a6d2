/*
 * Wires the mod into NeoForge. The constructor registers the common config and item registration,
 * then attaches listeners to two buses: lifecycle and registration events go on the mod bus, and
 * game events go on NeoForge.EVENT_BUS. Once the server has started, the handler stores it for
 * currentServer() and runs BeeStore.syncOnStart. On a dedicated server with DALVOVEX_DIAG set, it
 * also runs the diagnostic command and then the end-to-end self-test, which halts the server when
 * it finishes. Common setup queues the quarantine of broken overrides.
 */
package com.dalvovex;

import com.dalvovex.bee.BeeStore;
import com.dalvovex.bee.OverrideStore;
import com.dalvovex.command.DalvoVexCommand;
import com.dalvovex.config.DalvoVexConfig;
import com.dalvovex.debug.BeeSelfTest;
import com.dalvovex.network.DalvoVexNetwork;
import com.dalvovex.network.DalvoVexPayloads;
import com.dalvovex.registry.ModItems;
import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

@Mod(DalvoVex.MOD_ID)
public class DalvoVex {
    public static final String MOD_ID = "dalvovex";
    public static final Logger LOGGER = LogUtils.getLogger();

    /** 当前运行中的服务器（服务器启动后设置）。 */
    private static volatile MinecraftServer currentServer;

    /**
     * NeoForge passes the mod bus and container when it constructs the mod; the constructor runs
     * no game logic and only attaches handlers and registrations.
     */
    public DalvoVex(IEventBus modEventBus, ModContainer modContainer) {
        // The config spec is registered in the constructor, before any config load, so
        // DalvoVexConfig values are bound when they are first read.
        modContainer.registerConfig(ModConfig.Type.COMMON, DalvoVexConfig.SPEC);
        ModItems.register(modEventBus);
        modEventBus.addListener(DalvoVexPayloads::register);
        modEventBus.addListener(DalvoVex::addToCreativeTab);
        modEventBus.addListener(BeeStore::registerGlobalPack);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(DalvoVexNetwork::onDatapackSync); // 数据包同步→推送客户端
        modEventBus.addListener(DalvoVex::onCommonSetup);
        // The productivebees check only logs, and construction continues either way, so a missing
        // dependency shows up as an error line rather than a failed load.
        ModList.get().getModContainerById("productivebees").ifPresentOrElse(
                pb -> LOGGER.info("[DalvoVex] 已连接 Productive Bees {}", pb.getModInfo().getVersion()),
                () -> LOGGER.error("[DalvoVex] 未找到 Productive Bees，模组无法工作！"));
    }

    /** 通用初始化：隔离损坏的覆写。 */
    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the quarantine to the main thread after the parallel setup handlers,
        // instead of running it on a setup worker thread.
        event.enqueueWork(OverrideStore::quarantineBrokenOverrides);
    }

    /**
     * Returns null until the first ServerStartedEvent; no code here clears it when a server stops.
     */
    public static MinecraftServer currentServer() {
        return currentServer;
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Every other tab is left as it is, so the workshop item appears only under tools and
        // utilities.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(ModItems.BEE_WORKSHOP.get());
        }
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        DalvoVexCommand.register(event.getDispatcher());
    }

    private void onServerStarted(ServerStartedEvent event) {
        // Assigned before the store sync and the diagnostics, so anything they reach can already
        // read currentServer().
        currentServer = event.getServer();
        // 启动时同步蜜蜂存储。
        BeeStore.syncOnStart(event.getServer());
        // 仅在专用服且显式设置 DALVOVEX_DIAG 时运行诊断与自检，完成后关闭服务器。
        if (System.getenv("DALVOVEX_DIAG") != null && event.getServer().isDedicatedServer()) {
            LOGGER.info("[DalvoVex] 检测到 DALVOVEX_DIAG（专用服务器），开始诊断 ...");
            DalvoVexCommand.runDiag(event.getServer().createCommandSourceStack());
            LOGGER.info("[DalvoVex] 开始端到端自检（生成蜜蜂 → 写数据包 → 重载 → 验证 PB 是否读到）...");
            // halt(false) is passed as a callback rather than called here, so shutdown follows the
            // self-test's completion; false means halt does not wait for the server thread to
            // finish.
            BeeSelfTest.run(event.getServer().createCommandSourceStack(), () -> event.getServer().halt(false));
        }
    }
}
