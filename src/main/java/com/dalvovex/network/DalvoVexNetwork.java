/*
 * Handles action payloads from clients on the server. onAction dispatches by action name; the
 * actions that change data require edit permission first. Changes go to BeeStore for custom bees
 * or to OverrideStore for overrides of existing bees. Every successful change ends in afterChange,
 * which reloads BeeStore asynchronously and then, back on the server thread, refreshes names,
 * resends the list to every player and broadcasts the Productive Bees data. sendList is also
 * driven by datapack sync, so clients get the same payload shape from both paths.
 */
package com.dalvovex.network;

import com.dalvovex.DalvoVex;
import com.dalvovex.bee.BeeDefinition;
import com.dalvovex.bee.BeeNameTable;
import com.dalvovex.bee.BeeStore;
import com.dalvovex.bee.OverrideStore;
import com.dalvovex.config.DalvoVexConfig;
import com.dalvovex.i18n.Tr;

import cy.jdkdigital.productivebees.network.packets.BeeDataMessage;
import cy.jdkdigital.productivebees.setup.BeeReloadListener;
import cy.jdkdigital.productivebees.util.BeeCreator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 服务端 payload 处理：权限校验、校验、落盘、广播。
 */
public final class DalvoVexNetwork {

    private DalvoVexNetwork() {
    }

    public static void onAction(DalvoVexPayloads.ActionPayload payload, IPayloadContext ctx) {
        // Only a ServerPlayer can carry a request; any other context is dropped silently.
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        // REQUEST and DETAIL are read-only and skip the permission check; SAVE, DELETE, GIVE,
        // PROMOTE and DEMOTE all go through checkPermission.
        switch (payload.action()) {
            case DalvoVexPayloads.Actions.REQUEST -> sendList(player);
            case DalvoVexPayloads.Actions.SAVE -> {
                if (checkPermission(player)) {
                    saveDefinition(server, player, payload.data());
                }
            }
            case DalvoVexPayloads.Actions.DELETE -> {
                if (checkPermission(player)) {
                    // Deleting an overridden bee restores the override through OverrideStore and
                    // never calls BeeStore.delete, so the same action name covers both kinds of
                    // entry.
                    if (OverrideStore.isOverridden(payload.data())) {
                        restoreOverride(server, player, payload.data());
                    } else {
                        BeeStore.delete(server, payload.data());
                        afterChange(server);
                    }
                }
            }
            case DalvoVexPayloads.Actions.DETAIL -> sendDetail(player, payload.data());
            case DalvoVexPayloads.Actions.GIVE -> {
                if (checkPermission(player)) {
                    giveBee(player, payload.data());
                }
            }
            case DalvoVexPayloads.Actions.PROMOTE -> {
                if (checkPermission(player)) {
                    promote(server, player, payload.data());
                }
            }
            case DalvoVexPayloads.Actions.DEMOTE -> {
                if (checkPermission(player)) {
                    demote(server, player, payload.data());
                }
            }
            default -> DalvoVex.LOGGER.warn("[DalvoVex] 未知动作 {}", payload.action());
        }
    }

    // ---- 编辑官方蜂 ----

    /** 官方蜂详情：把目标当前生效的定义转成草稿回包给界面预填，并提示正在编辑的蜂名。 */
    private static void sendDetail(ServerPlayer player, String target) {
        MinecraftServer server = player.getServer();
        if (server == null || target == null || target.isBlank()) {
            return;
        }
        // A null draft means OverrideStore found no effective definition for the target, and the
        // player gets the not-found message instead of a payload.
        BeeDefinition draft = OverrideStore.buildDraft(server, target, "");
        if (draft == null) {
            player.displayClientMessage(Component.literal(Tr.s("dalvovex.msg.detail_not_found") + target + Tr.s("dalvovex.msg.detail_not_found_hint")), false);
            return;
        }
        // The draft goes out as store JSON, the same form sendList uses, so the client can prefill
        // its editor with one parser.
        PacketDistributor.sendToPlayer(player, new DalvoVexPayloads.DetailPayload(draft.toStoreJsonString()));
        // An empty or blank display name falls back to the server-side name worked out from the
        // id.
        String beeName = draft.displayName() == null || draft.displayName().isBlank()
            ? defaultNameFor(target) : draft.displayName();
        player.displayClientMessage(Component.literal(Tr.s("dalvovex.msg.detail_editing") + beeName + Tr.s("dalvovex.msg.detail_editing_hint")), false);
    }

    /**
     * 生物名的服务端兜底：先查服务端当前语言的 {@code entity.productivebees.<名>_bee}，
     * 查不到用漂亮名，再不行用去掉 _bee 的路径名。
     */
    private static String defaultNameFor(String target) {
        // Worked example: "productivebees:iron_bee" has path "iron_bee", core "iron" and key
        // "entity.productivebees.iron_bee". A path without "_bee", such as "iron", gives the same
        // key.
        ResourceLocation id = ResourceLocation.tryParse(target);
        if (id == null) {
            return target;
        }
        String path = id.getPath();
        String core = path.endsWith("_bee") ? path.substring(0, path.length() - 4) : path;
        String key = "entity.productivebees." + core + "_bee";
        // Language.getOrDefault returns the key itself when there is no entry, so a result equal
        // to the key counts as not found.
        String localized = Language.getInstance().getOrDefault(key);
        if (localized != null && !localized.equals(key) && !localized.isBlank()) {
            return localized;
        }
        // The predicate always answers false, so prettify is told that no key exists and falls
        // back to its own formatting; a null from it drops to the bare core name.
        String prettyName = BeeNameTable.prettify(key, k -> false);
        return prettyName != null ? prettyName : core;
    }

    private static void restoreOverride(MinecraftServer server, ServerPlayer player, String target) {
        String error = OverrideStore.restore(server, target);
        if (error != null) {
            player.displayClientMessage(Component.literal("[DalvoVex] " + error), false);
            return;
        }
        player.displayClientMessage(Component.literal("[DalvoVex] " + target + Tr.s("dalvovex.msg.detail_restored")), false);
        // Only a successful restore triggers a reload and resync; on error the player sees the
        // store's message and nothing else changes.
        afterChange(server);
    }

    // ---- 提升 / 降级 ----

    private static void promote(MinecraftServer server, ServerPlayer player, String data) {
        // The data "*" promotes every eligible bee at once; a count of 0 means nothing changed, so
        // no reload is done.
        if ("*".equals(data)) {
            int count = BeeStore.promoteAll(server);
            if (count == 0) {
                player.displayClientMessage(Tr.c("dalvovex.msg.msg_nothing_to_promote"), false);
                return;
            }
            player.displayClientMessage(Component.literal(Tr.s("dalvovex.msg.msg_promoted_prefix") + count + Tr.s("dalvovex.msg.msg_promoted_suffix")), false);
            afterChange(server);
            return;
        }
        String error = BeeStore.promote(server, data);
        if (error != null) {
            player.displayClientMessage(Component.literal("[DalvoVex] " + error), false);
            return;
        }
        // The name is read after promotion succeeds, and displayNameOf falls back to the raw id
        // when BeeStore no longer returns a definition.
        player.displayClientMessage(Component.literal("[DalvoVex] 「" + displayNameOf(server, data)
            + Tr.s("dalvovex.msg.msg_promoted_one")), false);
        afterChange(server);
    }

    private static void demote(MinecraftServer server, ServerPlayer player, String targetId) {
        String error = BeeStore.demote(server, targetId);
        if (error != null) {
            player.displayClientMessage(Component.literal("[DalvoVex] " + error), false);
            return;
        }
        player.displayClientMessage(Component.literal("[DalvoVex] 「" + displayNameOf(server, targetId)
            + Tr.s("dalvovex.msg.msg_demoted")), false);
        afterChange(server);
    }

    private static String displayNameOf(MinecraftServer server, String beeId) {
        BeeDefinition def = BeeStore.get(server, beeId);
        return def == null ? beeId : def.displayName();
    }

    private static boolean checkPermission(ServerPlayer player) {
        // Editing is allowed when the config opens it to everyone or the player has permission
        // level 2; sendList's canEdit flag uses the same rule so the client view matches.
        if (!DalvoVexConfig.allowEveryoneToEdit() && !player.hasPermissions(2)) {
            player.displayClientMessage(Component.translatable("dalvovex.msg.no_permission"), false);
            return false;
        }
        return true;
    }

    // ---- 保存 ----

    private static void saveDefinition(MinecraftServer server, ServerPlayer player, String json) {
        BeeDefinition def;
        try {
            // Any parse exception becomes a bad_json message carrying the exception text, and
            // nothing is saved.
            def = BeeDefinition.fromStoreJsonString(json);
        } catch (Exception e) {
            player.displayClientMessage(Component.translatable("dalvovex.msg.bad_json", e.getMessage()), false);
            return;
        }

        // validate returns null on success, otherwise the first problem as a message, so the order
        // of checks decides which error the player sees.
        String error = validate(def, server);
        if (error != null) {
            player.displayClientMessage(Component.translatable("dalvovex.msg.invalid", error), false);
            return;
        }

        if (def.isOverride()) {
            String saveError = OverrideStore.save(server, def);
            if (saveError != null) {
                player.displayClientMessage(Component.literal("[DalvoVex] " + saveError), false);
                return;
            }
            player.displayClientMessage(Component.literal(Tr.s("dalvovex.msg.msg_overridden")
                + def.target() + Tr.s("dalvovex.msg.msg_overridden_hint")), true);
            // The forced-back check is handed to afterChange as a callback because it must compare
            // against the values in effect after the reload, not before it.
            afterChange(server, () -> warnIfForcedBack(player, def));
            return;
        }

        // Custom bees save through BeeStore, which reports success as a boolean, unlike
        // OverrideStore's error string.
        if (BeeStore.save(server, def)) {
            player.displayClientMessage(Component.translatable("dalvovex.msg.saved", def.displayName()), true);
            afterChange(server);
        } else {
            player.displayClientMessage(Component.translatable("dalvovex.msg.save_failed"), false);
        }
    }

    /** 重载后回读：当前生效的字段里有和刚保存的不一致的 = 被其他模组改回去了。 */
    private static void warnIfForcedBack(ServerPlayer player, BeeDefinition def) {
        String forced = OverrideStore.forcedFieldsReport(def);
        // An empty report means every saved field survived the reload, so there is nothing to warn
        // about.
        if (forced.isEmpty()) {
            return;
        }
        player.displayClientMessage(Component.literal("[DalvoVex] " + Tr.s("dalvovex.msg.forced_back")
            + def.target() + "：" + forced), false);
        DalvoVex.LOGGER.warn("[DalvoVex] 覆盖 {} 的字段被其他模组改回去了：{}", def.target(), forced);
    }

    private static String validate(BeeDefinition def, MinecraftServer server) {
        // Id format and the cap apply only to custom bees; overrides target an existing bee and
        // skip both checks.
        if (!def.isOverride()) {
            if (!BeeStore.isValidId(def.id())) {
                return Tr.s("dalvovex.msg.invalid_id");
            }
            // 仅对新增生效；编辑已有不受上限影响
            boolean isNew = BeeStore.list(server).stream().noneMatch(d -> d.id().equals(def.id()));
            // Example: with the cap at 200 and 200 stored bees, a new id is rejected, but saving
            // an existing id still passes because isNew is false.
            if (isNew && BeeStore.list(server).size() >= DalvoVexConfig.maxCustomBees()) {
                return Tr.s("dalvovex.msg.invalid_max_bees") + DalvoVexConfig.maxCustomBees();
            }
        }
        // All four colors must be "#" plus exactly six hex digits: "#1A2b3C" passes, while "#FFF"
        // or null fails and the message shows the bad value.
        for (String color : List.of(def.primaryColor(), def.secondaryColor(), def.tertiaryColor(), def.particleColor())) {
            if (color == null || !color.matches("#[0-9a-fA-F]{6}")) {
                return Tr.s("dalvovex.msg.invalid_color") + color;
            }
        }
        if (def.flower() == null || !flowerOk(def.flower())) {
            return Tr.s("dalvovex.msg.invalid_flower") + (def.flower() == null ? "null" : def.flower().id());
        }
        // For an override, an empty product list returns success at once, so the acquire checks
        // below do not run in that case.
        if (def.products().isEmpty()) {
            // 覆盖允许产出留空
            return def.isOverride() ? null : Tr.s("dalvovex.msg.invalid_products_empty");
        }
        for (BeeDefinition.ProductEntry p : def.products()) {
            if (!itemExists(p.item())) {
                return Tr.s("dalvovex.msg.invalid_product_item") + p.item();
            }
            // Count must be within 1 to 64, and chance must be above 0 and at most 1, so a chance
            // of 1.0 is allowed and 0.0 is not.
            if (p.count() < 1 || p.count() > 64) {
                return Tr.s("dalvovex.msg.invalid_product_count") + p.item();
            }
            if (p.chance() <= 0 || p.chance() > 1) {
                return Tr.s("dalvovex.msg.invalid_product_chance") + p.item();
            }
        }
        // 覆盖：先查获取方式的输入；获取方式未改动就不再校验。
        if (def.isOverride()) {
            String problem = OverrideStore.acquireInputProblem(def);
            if (problem != null) {
                return problem;
            }
            // When the override leaves the acquire settings as they were, they are not checked
            // again.
            if (OverrideStore.acquireUntouched(def)) {
                return null;
            }
            // CONVERSION needs an existing item and source bee, BREEDING needs both parents to
            // exist, and any other mode passes.
            return switch (def.acquireMode()) {
                case CONVERSION -> {
                    if (!itemExists(def.acquireItem())) {
                        yield Tr.s("dalvovex.msg.invalid_acquire_item") + def.acquireItem();
                    }
                    if (!beeExists(def.acquireSource())) {
                        yield Tr.s("dalvovex.msg.invalid_source_bee") + def.acquireSource();
                    }
                    yield null;
                }
                case BREEDING -> (beeExists(def.acquireSource()) && beeExists(def.acquireParent2()))
                    ? null : Tr.s("dalvovex.msg.invalid_parents") + def.acquireSource() + " / " + def.acquireParent2();
                default -> null;
            };
        }
        // Custom bees always have their acquire settings checked, whatever their history.
        return switch (def.acquireMode()) {
            case CONVERSION -> {
                if (!itemExists(def.acquireItem())) {
                    yield Tr.s("dalvovex.msg.invalid_acquire_item") + def.acquireItem();
                }
                if (!beeExists(def.acquireSource())) {
                    yield Tr.s("dalvovex.msg.invalid_source_bee") + def.acquireSource();
                }
                yield null;
            }
            case BREEDING -> (beeExists(def.acquireSource()) && beeExists(def.acquireParent2()))
                ? null : Tr.s("dalvovex.msg.invalid_parents") + def.acquireSource() + " / " + def.acquireParent2();
            default -> null;
        };
    }

    private static boolean itemExists(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // tryParse gives null for a malformed id, so bad syntax and an unregistered item both
        // count as missing.
        return rl != null && BuiltInRegistries.ITEM.containsKey(rl);
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static boolean flowerOk(BeeDefinition.FlowerRef flower) {
        String id = flower.id();
        if (id == null || id.isBlank()) {
            return false;
        }
        // Tags are checked only for valid id syntax, after stripping a leading "!" as in
        // "!minecraft:flowers"; whether the tag has entries is not checked.
        if (flower.kind() == BeeDefinition.FlowerKind.TAG) {
            // 取反记法 "!" 也合法
            String tag = id.startsWith("!") ? id.substring(1) : id;
            return ResourceLocation.tryParse(tag) != null;
        }
        // 非标签的花按物品注册表校验
        return itemExists(id);
    }

    private static boolean beeExists(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // Bee existence is judged from the Productive Bees reload data, which covers both built-in
        // and reloaded custom bees.
        return rl != null && BeeReloadListener.INSTANCE.getData().containsKey(rl);
    }

    // ---- 存储 / 同步 ----

    private static void afterChange(MinecraftServer server) {
        afterChange(server, null);
    }

    private static void afterChange(MinecraftServer server, Runnable afterReload) {
        // Reloading finishes off the server thread, so the follow-up is passed to server.execute
        // before any player or packet work.
        BeeStore.reload(server).thenRun(() -> server.execute(() -> {
            // Names are refreshed before the lists are sent, so the lists and names players
            // receive reflect the reload.
            BeeStore.refreshNames(server);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                sendList(player);
            }
            // 向所有客户端广播最新的蜜蜂数据
            PacketDistributor.sendToAllPlayers(new BeeDataMessage(BeeReloadListener.INSTANCE.getData()));
            // The optional callback runs last, after the broadcast, so it sees the data in effect
            // after the reload.
            if (afterReload != null) {
                afterReload.run();
            }
        }));
    }

    /** 数据包同步时推送列表：未指定玩家则发给所有在线玩家。 */
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A null player means a sync for the whole server, such as a reload, so every online
        // player gets the list.
        if (event.getPlayer() == null) {
            event.getPlayerList().getPlayers().forEach(DalvoVexNetwork::sendList);
        } else {
            sendList(event.getPlayer());
        }
    }

    public static void sendList(ServerPlayer player) {
        List<String> bees = new ArrayList<>();
        // Custom bees come first, then overrides; override ids are also added to globalIds so the
        // client treats them as global entries.
        for (BeeDefinition def : BeeStore.list(player.getServer())) {
            bees.add(def.toStoreJsonString());
        }
        // 全局 id：BeeStore 的全局蜂，再加上所有覆盖
        List<String> globalIds = new ArrayList<>(BeeStore.globalIds(player.getServer()));
        for (BeeDefinition def : OverrideStore.list()) {
            bees.add(def.toStoreJsonString());
            globalIds.add(def.id());
        }
        // Known bee ids are sorted so that every client gets them in the same order.
        List<String> knownBees = BeeReloadListener.INSTANCE.getData().keySet().stream()
            .map(ResourceLocation::toString)
            .sorted()
            .toList();
        boolean canEdit = DalvoVexConfig.allowEveryoneToEdit() || player.hasPermissions(2);
        PacketDistributor.sendToPlayer(player,
            new DalvoVexPayloads.SyncPayload(bees, knownBees, globalIds, canEdit));
    }

    private static void giveBee(ServerPlayer player, String beeId) {
        ResourceLocation beeLoc = ResourceLocation.tryParse(beeId);
        // Only bees in the current reload data can be given; an unparseable id gets the same
        // missing message.
        if (beeLoc == null || !BeeReloadListener.INSTANCE.getData().containsKey(beeLoc)) {
            player.displayClientMessage(Component.translatable("dalvovex.msg.bee_missing", beeId), false);
            return;
        }
        ItemStack egg = BeeCreator.getSpawnEgg(beeLoc);
        if (egg.isEmpty()) {
            player.displayClientMessage(Component.translatable("dalvovex.msg.egg_failed"), false);
            return;
        }
        // When the inventory is full the egg is dropped at the player instead of being lost.
        if (!player.getInventory().add(egg)) {
            player.drop(egg, false);
        }
        player.displayClientMessage(Component.translatable("dalvovex.msg.egg_given", beeId), true);
    }

    /** 通知客户端打开编辑器。 */
    public static void openEditor(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new DalvoVexPayloads.OpenEditorPayload());
    }
}
