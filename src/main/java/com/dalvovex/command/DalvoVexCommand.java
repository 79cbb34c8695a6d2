/*
 * Registers the /dalvovex command tree with Brigadier and runs its handlers, each of which reports
 * through line. line sends the text to the command source and also writes it to the mod log. The
 * bare command and open send the bee list to the player and then open the editor; every other
 * subcommand requires permission level 2. recover restores each stored override and reloads the
 * bee store, global lists bees or promotes them from world to global and reloads, and diag prints
 * the state of Productive Bees.
 */
package com.dalvovex.command;

import com.dalvovex.DalvoVex;
import com.dalvovex.bee.BeeDefinition;
import com.dalvovex.bee.BeeStore;
import com.dalvovex.bee.OverrideStore;
import com.dalvovex.debug.BeeSelfTest;
import com.dalvovex.i18n.Tr;
import com.dalvovex.network.DalvoVexNetwork;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import cy.jdkdigital.productivebees.init.ModDataComponents;
import cy.jdkdigital.productivebees.setup.BeeReloadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

/**
 * /dalvovex  -> abre o editor
 * /dalvovex open
 * /dalvovex diag      -> diagnostico: mostra o estado do Productive Bees.
 * /dalvovex selftest  -> roda a autoverificacao.
 * /dalvovex files | recover | global
 */
public final class DalvoVexCommand {

    /**
     * Holds only static command handlers, so it is never instantiated.
     */
    private DalvoVexCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The bare command runs the same handler as open.
        dispatcher.register(Commands.literal("dalvovex")
                .executes(DalvoVexCommand::openEditor)
                .then(Commands.literal("open").executes(DalvoVexCommand::openEditor))
                .then(Commands.literal("diag")
                        .requires(src -> src.hasPermission(2))
                        .executes(DalvoVexCommand::diag))
                .then(Commands.literal("selftest")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // The self-test gets an empty completion callback, and the command
                            // reports 1 right away.
                            BeeSelfTest.run(ctx.getSource(), () -> {});
                            return 1;
                        }))
                // Lista os arquivos das abelhas salvas.
                .then(Commands.literal("files")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            BeeStore.listFiles(ctx.getSource().getServer())
                                    .forEach(f -> line(ctx.getSource(), "   " + f));
                            return 1;
                        }))
                // Restaura TODOS os overrides, pra as abelhas voltarem ao normal do mod.
                .then(Commands.literal("recover")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            MinecraftServer server = ctx.getSource().getServer();
                            // Only restores that were stored as overrides are undone.
                            List<BeeDefinition> overrides = OverrideStore.list();
                            if (overrides.isEmpty()) {
                                line(ctx.getSource(), Tr.s("dalvovex.cmd.cmd_nothing_to_restore"));
                                // Returns 0 so the command counts as doing nothing when there are
                                // no overrides.
                                return 0;
                            }
                            for (BeeDefinition def : overrides) {
                                // A null result counts as success; any other value is printed as
                                // the error.
                                String err = OverrideStore.restore(server, def.target());
                                line(ctx.getSource(), Tr.s("dalvovex.cmd.cmd_restored") + def.target() + (err == null ? " OK" : Tr.s("dalvovex.cmd.cmd_failed") + err));
                            }
                            line(ctx.getSource(), Tr.s("dalvovex.cmd.cmd_restored_prefix") + overrides.size() + Tr.s("dalvovex.cmd.cmd_restored_suffix"));
                            // A single reload runs after all restores, and its message appears
                            // only when the reload future completes, after the command has already
                            // returned.
                            BeeStore.reload(server).thenRun(() -> line(ctx.getSource(), Tr.s("dalvovex.cmd.cmd_reload_done")));
                            // The result counts every override attempted, failed ones included.
                            return overrides.size();
                        }))
                // Gerencia as abelhas GLOBAIS.
                .then(Commands.literal("global")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // The bare global subcommand only prints its usage; the work is in the
                            // list, all and id children below.
                            line(ctx.getSource(), Tr.s("dalvovex.cmd.cmd_global_usage"));
                            return 1;
                        })
                        .then(Commands.literal("list").executes(ctx -> {
                            MinecraftServer server = ctx.getSource().getServer();
                            line(ctx.getSource(), Tr.s("dalvovex.cmd.cmd_global_list")
                                    + BeeStore.listGlobal().stream().map(BeeDefinition::id).toList());
                            line(ctx.getSource(), Tr.s("dalvovex.cmd.cmd_world_list")
                                    + BeeStore.listWorld(server).stream().map(BeeDefinition::id).toList());
                            line(ctx.getSource(), Tr.s("dalvovex.cmd.cmd_global_dir") + BeeStore.globalSourceDir());
                            return 1;
                        }))
                        // Promove as abelhas do mundo pra global de uma vez.
                        .then(Commands.literal("all").executes(ctx -> {
                            // promoteAll returns how many bees it moved, and that number is also
                            // the command result.
                            int moved = BeeStore.promoteAll(ctx.getSource().getServer());
                            line(ctx.getSource(), Tr.s("dalvovex.cmd.cmd_promote_prefix") + moved
                                    + Tr.s("dalvovex.cmd.cmd_promote_suffix"));
                            // The reload is started but not awaited, so the reply comes before it
                            // finishes.
                            BeeStore.reload(ctx.getSource().getServer());
                            return moved;
                        }))
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> {
                                    String id = StringArgumentType.getString(ctx, "id");
                                    // A null result means the promotion succeeded; any other value
                                    // is the error text.
                                    String err = BeeStore.promote(ctx.getSource().getServer(), id);
                                    if (err != null) {
                                        line(ctx.getSource(), Tr.s("dalvovex.cmd.cmd_promote_failed") + err);
                                        return 0;
                                    }
                                    line(ctx.getSource(), "「" + id + Tr.s("dalvovex.cmd.cmd_promote_one"));
                                    BeeStore.reload(ctx.getSource().getServer());
                                    return 1;
                                }))));
    }

    private static int openEditor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws for non-player sources such as the console, which makes the command fail there.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The bee list is sent before the open request, in that order, on the same player's
        // connection.
        DalvoVexNetwork.sendList(player);
        DalvoVexNetwork.openEditor(player);
        return 1;
    }

    /** Entrada publica do diagnostico. */
    public static int runDiag(CommandSourceStack src) {
        // Lets other callers run the diagnostic without a command context; no permission check is
        // done here.
        return diagInternal(src);
    }

    /** Diagnostico: mostra o estado do Productive Bees. */
    private static int diag(CommandContext<CommandSourceStack> ctx) {
        return diagInternal(ctx.getSource());
    }

    private static int diagInternal(CommandSourceStack src) {
        line(src, Tr.s("dalvovex.cmd.cmd_diag_title"));

        // 1) Versao do Productive Bees
        Optional<? extends ModContainer> pb = ModList.get().getModContainerById("productivebees");
        // Prints the loaded version, or a not-loaded message when no mod has the id
        // productivebees.
        line(src, "Productive Bees: " + (pb.isPresent() ? pb.get().getModInfo().getVersion() : Tr.s("dalvovex.cmd.cmd_diag_not_loaded")));

        // 2) SpawnEggs do Productive Bees e itens com "egg" no id
        List<String> eggs = new ArrayList<>();
        List<String> eggLike = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            // Matches by class name prefix, so every item class in that package whose name starts
            // with SpawnEgg is counted.
            if (item.getClass().getName().startsWith("cy.jdkdigital.productivebees.common.item.SpawnEgg")) {
                eggs.add(id + "  [" + item.getClass().getSimpleName() + "]");
            }
            // Matches "egg" anywhere in the full id, the namespace included.
            if (id.contains("egg")) {
                eggLike.add(id + "  [" + item.getClass().getName() + "]");
            }
        }
        line(src, Tr.s("dalvovex.cmd.cmd_diag_spawnegg") + eggs.size() + Tr.s("dalvovex.cmd.cmd_diag_spawnegg_tail"));
        // Only the first 3 spawn eggs and the first 12 egg-like items are printed; the counts
        // cover all of them.
        eggs.stream().limit(3).forEach(e -> line(src, "   " + e));

        line(src, Tr.s("dalvovex.cmd.cmd_diag_egg_items") + eggLike.size() + Tr.s("dalvovex.cmd.cmd_diag_egg_items_tail"));
        eggLike.stream().limit(12).forEach(e -> line(src, "   " + e));

        // 3) Subcomandos de /productivebees
        RootCommandNode<CommandSourceStack> root = src.getServer().getCommands().getDispatcher().getRoot();
        // getChild returns null when no productivebees command is registered.
        CommandNode<CommandSourceStack> pbNode = root.getChild("productivebees");
        if (pbNode != null) {
            line(src, Tr.s("dalvovex.cmd.cmd_diag_pb_cmd")
                    + pbNode.getChildren().stream().map(c -> c.getName()).sorted().toList());
        } else {
            line(src, Tr.s("dalvovex.cmd.cmd_diag_no_pb_cmd"));
        }

        // 4) Data components do Productive Bees
        for (String name : new String[]{"bee_type", "bee_name", "bee_type_list"}) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("productivebees", name);
            // A null result is shown as absent for that component name.
            DataComponentType<?> componentType = BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
            line(src, Tr.s("dalvovex.cmd.cmd_diag_component") + name + " -> " + (componentType != null ? Tr.s("dalvovex.cmd.cmd_diag_present") : Tr.s("dalvovex.cmd.cmd_diag_absent")));
        }
        line(src, "ModDataComponents.BEE_TYPE.get() = " + ModDataComponents.BEE_TYPE.get());

        // 5) Tipos de abelha carregados
        Map<ResourceLocation, CompoundTag> data = BeeReloadListener.INSTANCE.getData();
        line(src, Tr.s("dalvovex.cmd.cmd_diag_bee_types") + data.size());
        // Prints only the first 8 keys in sorted order after the total count.
        data.keySet().stream().sorted().limit(8).forEach(k -> line(src, "   " + k));

        // 6) Dados de exemplo: a abelha amber
        CompoundTag amber = data.get(ResourceLocation.fromNamespaceAndPath("productivebees", "amber"));
        // Prints the whole amber tag, or a missing message when that bee type is not loaded.
        line(src, Tr.s("dalvovex.cmd.cmd_diag_amber") + (amber == null ? Tr.s("dalvovex.cmd.cmd_diag_amber_missing") : amber));
        return 1;
    }

    private static void line(CommandSourceStack src, String text) {
        // Passing false keeps the message from being broadcast to other operators.
        src.sendSuccess(() -> Component.literal("[DalvoVex] " + text), false);
        DalvoVex.LOGGER.info("[DalvoVex] {}", text);
    }
}
