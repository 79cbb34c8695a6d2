// Stand-in for Minecraft's client: one local player, the open screen (GUI size 427x240), the connection to
// the integrated server of a single-player world (or to a stand-in server for an address), and the client
// thread that runs queued work, posts ClientTickEvent.Post and draws a frame 20 times a second.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

public class Minecraft {
    /**
     * Fixed at 427x240 until resize; Minecraft derives the GUI size from the window size and the
     * GUI scale.
     */
    private int guiWidth = 427;
    private int guiHeight = 240;
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public volatile LocalPlayer player;
    public volatile ClientLevel level;
    public volatile Screen screen;
    private final LanguageManager languageManager = new LanguageManager();
    private final RenderTarget mainRenderTarget = new RenderTarget(guiWidth * GuiGraphics.SCALE, guiHeight * GuiGraphics.SCALE);
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final GameProfile profile;
    private final boolean op;
    private volatile ClientPacketListener connection;
    private volatile MinecraftServer server;
    private volatile boolean running = true;
    private volatile java.util.List<String> frameTexts = java.util.List.of();
    /** Where the mouse last was (the console's click and scroll move it). */
    public int mouseX = -1;
    public int mouseY = -1;

    public Minecraft(File gameDirectory, String playerName, boolean op) {
        this.gameDirectory = gameDirectory;
        this.profile = new GameProfile(UUID.nameUUIDFromBytes(playerName.getBytes()), playerName);
        this.op = op;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues work for the client thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** The client loop; returns once the game is stopped. */
    public void run() {
        Thread.currentThread().setName("Render thread");
        // Each pass draws exactly one frame, so frames come 20 a second, and posts only
        // ClientTickEvent.Post; Minecraft renders as often as its frame limit allows and also
        // posts ClientTickEvent.Pre.
        while (running) {
            long tickEnd = System.nanoTime() + 50_000_000L;
            try {
                for (Runnable task; (task = tasks.poll()) != null; ) {
                    task.run();
                }
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                renderFrame();
                for (Runnable task; running && (task = tasks.poll(Math.max(0, tickEnd - System.nanoTime()), TimeUnit.NANOSECONDS)) != null; ) {
                    task.run();
                }
            } catch (InterruptedException e) {
                running = false;
            } catch (RuntimeException e) {
                LOGGER.error("Error on the client thread", e);
            }
        }
        LOGGER.info("Stopping!");
        disconnect();
    }

    /** Draws the open screen (or the world backdrop) into the main render target. */
    public void renderFrame() {
        BufferedImage image = new BufferedImage(guiWidth * GuiGraphics.SCALE, guiHeight * GuiGraphics.SCALE, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image);
        graphics.fill(0, 0, guiWidth, guiHeight, level != null ? 0xFF6E9A4E : 0xFF202020);
        Screen current = screen;
        if (current != null) {
            current.render(graphics, mouseX, mouseY, 0f);
        }
        graphics.dispose();
        frameTexts = graphics.texts();
        mainRenderTarget.setImage(image);
    }

    /** The texts drawn in the last frame, as "x,y text". */
    public java.util.List<String> frameTexts() {
        return frameTexts;
    }

    /** The window was resized: the GUI takes the new size and the open screen is laid out again. */
    public void resize(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }

    public void stop() {
        running = false;
    }

    public void setScreen(Screen newScreen) {
        // With a world open, a null screen stays null even if the player is dead; Minecraft opens
        // its death screen in that case.
        if (newScreen == null && level == null) {
            newScreen = new TitleScreen();
        }
        Screen old = screen;
        if (old != null) {
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, guiWidth, guiHeight);
        }
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    public IntegratedServer getSingleplayerServer() {
        return server instanceof IntegratedServer integrated ? integrated : null;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    /** Chat lines and the action bar, as the client shows them. */
    public void showMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[ACTION BAR] " : "[CHAT] ") + message.getString());
    }

    /** Starts the integrated server on saves/<name> and joins it. */
    public void startSingleplayer(String levelId) {
        disconnect();
        IntegratedServer integrated = new IntegratedServer(gameDirectory.toPath().resolve("saves").resolve(levelId));
        integrated.start().join();
        join(integrated);
    }

    /** Joins the stand-in server for an address: a server on servers/<host>_<port>/world. */
    public void connectToServer(ServerAddress address, ServerData data) {
        disconnect();
        LOGGER.info("Connecting to {}, {}", address.getHost(), address.getPort());
        Path world = gameDirectory.toPath().resolve("servers").resolve(address.getHost() + "_" + address.getPort()).resolve("world");
        DedicatedServer remote = new DedicatedServer(world);
        remote.start().join();
        join(remote);
    }

    private void join(MinecraftServer target) {
        ServerPlayer serverPlayer = new ServerPlayer(target, profile, op ? 4 : 0);
        ClientLevel clientLevel = new ClientLevel();
        LocalPlayer localPlayer = new LocalPlayer(clientLevel, profile, serverPlayer.getInventory());
        Connection link = new Connection(serverPlayer, new Connection.ClientSide() {
            @Override
            public Player player() {
                return localPlayer;
            }

            @Override
            public void execute(Runnable task) {
                Minecraft.this.execute(task);
            }

            @Override
            public void showMessage(Component message, boolean actionBar) {
                Minecraft.this.showMessage(message, actionBar);
            }

            @Override
            public void disconnected(Component reason) {
                if (connection != null && connection.getConnection().serverPlayer() == serverPlayer) {
                    connection = null;
                    server = null;
                    showMessage(Component.literal("Connection lost: ").append(reason), false);
                }
            }
        });
        serverPlayer.connection = new ServerGamePacketListenerImpl(link);
        server = target;
        connection = new ClientPacketListener(link);
        level = clientLevel;
        player = localPlayer;
        setScreen(null);
        target.execute(() -> target.getPlayerList().placeNewPlayer(serverPlayer));
        LOGGER.info("{} joined the game{}", profile.getName(), op ? " (op)" : "");
    }

    private void disconnect() {
        MinecraftServer old = server;
        if (old != null) {
            connection = null;
            player = null;
            level = null;
            server = null;
            old.halt(true);
        }
    }

    public ServerPlayer serverPlayer() {
        ClientPacketListener c = connection;
        return c == null ? null : c.getConnection().serverPlayer();
    }
}
