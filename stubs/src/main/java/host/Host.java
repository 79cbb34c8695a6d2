// The host's part, standing in for what NeoForge and the game's main class do: sets the game folder and
// side, fills the registries, loads the mods and posts the mod-bus events, then runs a dedicated server or
// the client, each driven by console lines on stdin.
//   server [--dir run] [--world world]
//   client [--dir run] [--world <name>] [--name Dev] [--no-op]
package host;

import host.boot.Launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.lwjgl.glfw.GLFW;

public final class Host {
    private static final Map<String, List<ItemStack>> TABS = new HashMap<>();

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        boolean client = args[0].equals("client");
        Map<String, String> options = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String key = args[i].replaceFirst("^--", "");
            options.put(key, key.equals("no-op") || i + 1 >= args.length ? "" : args[++i]);
        }
        Path gameDir = Path.of(options.getOrDefault("dir", "run"));
        FMLPaths.setup(gameDir);
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        Bootstrap.bootStrap();
        ModLoader.loadMods(FMLEnvironment.dist, Launcher.mods().stream()
                .map(m -> new String[] {m.modId(), m.version()}).toList());
        Map<String, String> translations = Language.loadEnUs(ModList.get().getMods().stream().map(ModContainer::getModId).toList());
        Language.inject(client ? new ClientLanguage(translations) : new Language.Default(translations));
        ModLoader.postEvent(new RegisterEvent());
        ModLoader.postEvent(new RegisterPayloadHandlersEvent());
        // Only the common setup event is posted. NeoForge also posts the side's own setup event
        // and the later load-stage events, and mods that listen for those never receive them here.
        ModLoader.postEvent(new FMLCommonSetupEvent()).runEnqueuedWork();
        if (client) {
            ModLoader.postEvent(new RegisterKeyMappingsEvent());
        }
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL) {
            // The contents of each tab are built once here and kept in TABS, which the tab console
            // command prints. In the game, the contents event is posted again whenever a tab's
            // contents are rebuilt.
            TABS.put(tab.location().getPath(), ModLoader.postEvent(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
        if (client) {
            runClient(gameDir, options);
        } else {
            runServer(gameDir, options);
        }
        System.exit(0);
    }

    private static void runServer(Path gameDir, Map<String, String> options) {
        DedicatedServer server = new DedicatedServer(gameDir.resolve(options.getOrDefault("world", "world")));
        server.start();
        readConsole(line -> server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line)));
        server.stopped().join();
    }

    private static void runClient(Path gameDir, Map<String, String> options) {
        Minecraft mc = new Minecraft(gameDir.toFile(), options.getOrDefault("name", "Dev"), !options.containsKey("no-op"));
        String world = options.get("world");
        mc.execute(() -> {
            if (world != null) {
                mc.startSingleplayer(world);
            } else {
                mc.setScreen(null);
            }
        });
        readConsole(line -> mc.execute(() -> clientLine(mc, line)));
        mc.run();
    }

    private static void readConsole(Consumer<String> onLine) {
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (!line.isBlank()) {
                        onLine.accept(line.strip());
                    }
                }
            } catch (Exception e) {
                System.err.println("Console closed: " + e);
            }
        }, "Console");
        console.setDaemon(true);
        console.start();
    }

    /** One console line on the client: a /command as the player, or an input or inspection command. */
    static void clientLine(Minecraft mc, String line) {
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        Screen screen = mc.screen;
        if (line.startsWith("/")) {
            ServerPlayer player = mc.serverPlayer();
            if (player == null) {
                System.out.println("Not in a world");
                return;
            }
            MinecraftServer server = player.getServer();
            server.execute(() -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line));
            return;
        }
        switch (parts[0]) {
            case "key" -> {
                int code = switch (rest) {
                    case "escape" -> GLFW.GLFW_KEY_ESCAPE;
                    case "enter" -> GLFW.GLFW_KEY_ENTER;
                    case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
                    default -> rest.length() == 1 ? Character.toUpperCase(rest.charAt(0)) : -1;
                };
                if (screen != null) {
                    // Only the key code reaches the screen. Scan code and modifiers are always 0,
                    // whereas GLFW input supplies the real ones, so any shift or control check
                    // sees no modifier held.
                    screen.keyPressed(code, 0, 0);
                } else {
                    KeyMapping.ALL.stream().filter(k -> k.getKey() == code).forEach(KeyMapping::click);
                }
            }
            case "hover" -> {
                String[] xy = rest.split(" ");
                mc.mouseX = Integer.parseInt(xy[0]);
                mc.mouseY = Integer.parseInt(xy[1]);
            }
            case "click", "scroll" -> {
                String[] xy = rest.split(" ");
                mc.mouseX = Integer.parseInt(xy[0]);
                mc.mouseY = Integer.parseInt(xy[1]);
                if (screen != null && parts[0].equals("scroll")) {
                    screen.mouseScrolled(mc.mouseX, mc.mouseY, 0, Double.parseDouble(xy[2]));
                } else if (screen != null) {
                    screen.mouseClicked(mc.mouseX, mc.mouseY, 0);
                    if (mc.screen != null) {
                        mc.screen.mouseReleased(mc.mouseX, mc.mouseY, 0);
                    }
                }
            }
            case "type" -> rest.codePoints().forEach(c -> {
                if (mc.screen != null) {
                    for (char ch : Character.toChars(c)) {
                        mc.screen.charTyped(ch, 0);
                    }
                }
            });
            case "screen" -> {
                mc.renderFrame();
                describe(screen);
                mc.frameTexts().forEach(t -> System.out.println("[TEXT] " + t));
                System.out.println("[SCREEN END]");
            }
            case "shot" -> {
                mc.renderFrame();
                Screenshot.grab(mc.gameDirectory, rest, mc.getMainRenderTarget(), c -> System.out.println(c.getString()));
            }
            case "use" -> use(mc, rest);
            case "tab" -> TABS.getOrDefault(rest, List.of()).forEach(s -> System.out.println("[TAB] "
                    + BuiltInRegistries.ITEM.getKey(s.getItem()) + " \"" + s.getHoverName().getString() + "\""));
            case "resize" -> {
                String[] size = rest.split(" ");
                mc.resize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            }
            case "config" -> ModList.get().getMods().stream()
                    .filter(m -> m.getCustomExtension(IConfigScreenFactory.class) != null).findFirst()
                    .ifPresentOrElse(m -> mc.setScreen(m.getCustomExtension(IConfigScreenFactory.class).createScreen(mc, screen)),
                            () -> System.out.println("No mod has a config screen"));
            case "quit" -> mc.stop();
            default -> System.out.println("Unknown console command: " + line);
        }
    }

    private static void describe(Screen screen) {
        if (screen == null) {
            System.out.println("[SCREEN] none");
            return;
        }
        System.out.println("[SCREEN] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget w) {
                System.out.println("[WIDGET] " + w.getClass().getSimpleName() + " \"" + w.getMessage().getString() + "\" at "
                        + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight() + " visible=" + w.visible
                        + " active=" + w.active + (w instanceof EditBox box ? " value=\"" + box.getValue() + "\"" : ""));
            }
        }
    }

    /** Puts one item in the main hand and uses it, on the client and then on the server. */
    private static void use(Minecraft mc, String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Item item = rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
        ServerPlayer serverPlayer = mc.serverPlayer();
        if (item == Items.AIR || serverPlayer == null) {
            System.out.println(item == Items.AIR ? "Unknown item " + id : "Not in a world");
            return;
        }
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The item is used directly on both sides: the result of the client call is dropped and
        // the server call is queued. In the game, the client instead sends a use packet that the
        // server handles with its own checks.
        item.use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        MinecraftServer server = serverPlayer.getServer();
        server.execute(() -> item.use(server.overworld(), serverPlayer, InteractionHand.MAIN_HAND));
    }
}
