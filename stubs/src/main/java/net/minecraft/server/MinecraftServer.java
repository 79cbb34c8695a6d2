// Stand-in for Minecraft's MinecraftServer: a world folder, its packs and data, commands, players, and
// the server thread that runs queued work 20 times a second.
package net.minecraft.server;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.FolderRepositorySource;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Unlike Minecraft's server, this one ticks no world: its thread only runs queued tasks in 50 ms
 * windows until halted, and on failure it only logs and fails the start future, writing no crash
 * report.
 */
public abstract class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Data loads run one at a time, off the server thread. */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });
    private final Path worldDir;
    private final PackRepository packRepository;
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private final RecipeManager recipeManager = new RecipeManager();
    private volatile ResourceManager resourceManager = new MultiPackResourceManager(List.of());
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final CompletableFuture<Void> started = new CompletableFuture<>();
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();
    private volatile boolean running = true;
    private Thread serverThread;

    protected MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // Pack sources are fixed here: two classpath folders plus the world's datapacks folder,
        // whereas Minecraft reads vanilla data from the game jar and NeoForge supplies mod packs
        // itself.
        this.packRepository = new PackRepository(
                onLoad -> {
                    onLoad.accept(Pack.fromClasspath("vanilla", "packs/vanilla"));
                    onLoad.accept(Pack.fromClasspath("mod:productivebees", "packs/productivebees"));
                },
                new FolderRepositorySource(getWorldPath(LevelResource.DATAPACK_DIR), PackType.SERVER_DATA, PackSource.WORLD,
                        LevelStorageSource.parseValidator(FMLPaths.GAMEDIR.get().resolve("allowed_symlinks.txt"))));
    }

    public abstract boolean isDedicatedServer();

    /** Starts the server thread; the future completes once the server has started. */
    public CompletableFuture<Void> start() {
        serverThread = new Thread(this::runServer, "Server thread");
        serverThread.start();
        return started;
    }

    public CompletableFuture<Void> stopped() {
        return stopped;
    }

    private void runServer() {
        try {
            ServerLifecycleHooks.setCurrentServer(this);
            LOGGER.info("Preparing level \"{}\"", worldDir.getFileName());
            Files.createDirectories(worldDir); // the world's folder, made when the world is created
            ModLoader.postEvent(new AddPackFindersEvent(PackType.SERVER_DATA, packRepository::addSource));
            packRepository.reload();
            // Every available pack is selected at startup, with no pack list read from the saved
            // world as Minecraft keeps one.
            loadData(packRepository.getAvailableIds()).run();
            commands.getDispatcher().register(Commands.literal("stop").requires(s -> s.hasPermission(4)).executes(ctx -> {
                halt(false);
                return 1;
            }));
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
            LOGGER.info("Done! Level \"{}\" is running", worldDir.getFileName());
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
            started.complete(null);
            while (running) {
                long tickEnd = System.nanoTime() + 50_000_000L;
                for (Runnable task; (task = tasks.poll(Math.max(0, tickEnd - System.nanoTime()), TimeUnit.NANOSECONDS)) != null; ) {
                    task.run();
                }
            }
            for (Runnable task; (task = tasks.poll()) != null; ) {
                task.run();
            }
        } catch (Throwable t) {
            LOGGER.error("Encountered an unexpected exception", t);
            started.completeExceptionally(t);
        } finally {
            LOGGER.info("Stopping server");
            playerList.getPlayers().forEach(p -> p.connection.disconnect(net.minecraft.network.chat.Component.literal("Server closed")));
            ServerLifecycleHooks.setCurrentServer(null);
            stopped.complete(null);
        }
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Queues work for the server thread. */
    public void execute(Runnable task) {
        tasks.add(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on Server", e);
            }
        });
    }

    public void halt(boolean waitForShutdown) {
        running = false;
        if (waitForShutdown && !isSameThread()) {
            stopped.join();
        }
    }

    /**
     * Selects the packs, reads them off the server thread (tags, then reload listeners such as Productive
     * Bees' bee types, then recipes), applies the result on the server thread and syncs every player.
     */
    public CompletableFuture<Void> reloadResources(Collection<String> packIds) {
        return CompletableFuture.supplyAsync(() -> loadData(packIds), BACKGROUND).thenAcceptAsync(apply -> {
            apply.run();
            playerList.reloadResources();
        }, this::execute);
    }

    private Runnable loadData(Collection<String> packIds) {
        packRepository.setSelected(packIds);
        ResourceManager manager = new MultiPackResourceManager(packRepository.getSelectedPacks());
        Map<ResourceLocation, Set<ResourceLocation>> blockTags = TagLoader.load(manager, "block");
        Map<ResourceLocation, Set<ResourceLocation>> itemTags = TagLoader.load(manager, "item");
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        event.getListeners().forEach(l -> l.onResourceManagerReload(manager));
        Map<ResourceLocation, RecipeHolder<?>> recipes = RecipeManager.prepare(manager);
        LOGGER.info("Loaded {} recipes from packs {}", recipes.size(), packRepository.getSelectedIds());
        return () -> {
            resourceManager = manager;
            BuiltInRegistries.BLOCK.bindTags(blockTags);
            BuiltInRegistries.ITEM.bindTags(itemTags);
            recipeManager.replace(recipes);
        };
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /**
     * Always the built-in registries; Minecraft's server returns registries that also hold entries
     * loaded from data packs.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** The console: every permission. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }
}
