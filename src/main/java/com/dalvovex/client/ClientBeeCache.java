/*
 * Holds, in static fields, the library state the server pushes: parsed definitions, known bee ids,
 * global ids and the edit flag. update replaces all four with fresh immutable snapshots, rebuilds
 * BeeNameTable, and then runs the single change listener. Outgoing requests each become an
 * ActionPayload with an action and one string argument, sent through send. A detail reply returns
 * through applyDetail to the single detail listener. Each listener slot holds one callback, and
 * setting a new one replaces the old.
 */
package com.dalvovex.client;

import com.dalvovex.DalvoVex;
import com.dalvovex.bee.BeeDefinition;
import com.dalvovex.bee.BeeNameTable;
import com.dalvovex.i18n.Tr;
import com.dalvovex.network.DalvoVexPayloads;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 客户端缓存：服务端库副本 + 已知蜜蜂列表，由下行同步包刷新。GUI 只读这里渲染列表，不落本地存储。
 */
public final class ClientBeeCache {
    /**
     * The fields are volatile and always hold immutable collections. update assigns them one after
     * another, so a reader on another thread may briefly see new bees with old known ids.
     */
    private static volatile List<BeeDefinition> bees = List.of();
    /** 服务端下发的已知蜜蜂 id，供选蜜蜂动作引用。 */
    private static volatile List<String> knownBees = List.of();
    /** 全局蜜蜂的 definition id 集合。 */
    private static volatile Set<String> globalBees = Set.of();
    /**
     * 本人是否有编辑权限，由服务端随 {@link #update} 下发。
     */
    private static volatile boolean canEdit = false;
    /** 库/已知蜜蜂刷新（{@link #update}）后回调，用于 GUI（如编辑器）重建当前页。 */
    private static volatile Runnable changeListener = null;
    /** 请求蜜蜂草稿时，服务端下发版本的回调。 */
    private static volatile Consumer<BeeDefinition> detailListener = null;

    private ClientBeeCache() {
    }

    public static List<BeeDefinition> bees() {
        return bees;
    }

    public static List<String> knownBees() {
        return knownBees;
    }

    /** 本人能否编辑。 */
    public static boolean canEdit() {
        return canEdit;
    }

    /** 是否全局蜜蜂。 */
    public static boolean isGlobal(String id) {
        // The null guard matters because an immutable set from Set.copyOf throws on
        // contains(null).
        return id != null && globalBees.contains(id);
    }

    /** 非全局蜜蜂数：id 不在全局集合中的定义数。 */
    public static int worldScopedCount() {
        // Counts definitions whose id is not in the global set; for example, 5 definitions with 2
        // global ones give 3.
        int count = 0;
        for (BeeDefinition definition : bees) {
            if (!globalBees.contains(definition.id())) {
                count++;
            }
        }
        return count;
    }

    /**
     * There is one slot; a later call replaces the listener, and null clears it.
     */
    public static void setChangeListener(Runnable listener) {
        changeListener = listener;
    }

    /** 由下行包刷新：重解析库草稿 + 已知蜜蜂 + 全局蜜蜂集合 + 权限标志，重建译名表，并通知监听者。 */
    public static void update(List<String> definitionsJson, List<String> knownBees, List<String> globalBees, boolean canEdit) {
        List<BeeDefinition> definitions = new ArrayList<>();
        for (String json : definitionsJson) {
            // Entries that fail to parse are dropped, so `bees` can be shorter than
            // definitionsJson.
            try {
                definitions.add(BeeDefinition.fromStoreJsonString(json));
            } catch (Exception ignored) {
                // 单条损坏跳过，不影响其余条目。
            }
        }
        ClientBeeCache.bees = List.copyOf(definitions);
        // The copies decouple the cache from the payload's lists.
        ClientBeeCache.knownBees = List.copyOf(knownBees);
        ClientBeeCache.globalBees = Set.copyOf(globalBees);
        ClientBeeCache.canEdit = canEdit;
        // The overrides are passed to BeeNameTable alongside the full list they were taken from.
        List<BeeDefinition> overrides = new ArrayList<>();
        for (BeeDefinition definition : definitions) {
            if (definition.isOverride()) {
                overrides.add(definition);
            }
        }
        BeeNameTable.update(definitions, overrides);
        // Reading the listener into a local once means a concurrent clear between the null check
        // and the call cannot cause a NullPointerException.
        Runnable listener = changeListener;
        if (listener != null) {
            listener.run();
        }
    }

    public static String displayNameForKey(String key) {
        return BeeNameTable.lookup(key);
    }

    /** 客户端侧友好名；见 {@link BeeNameTable#prettify}。 */
    public static String prettifyBeeKey(String key, Predicate<String> hasOfficialTranslation) {
        return BeeNameTable.prettify(key, hasOfficialTranslation);
    }

    /** 打开编辑器后请求一次全量刷新。 */
    public static void requestRefresh() {
        // REQUEST carries an empty argument.
        send(new DalvoVexPayloads.ActionPayload(DalvoVexPayloads.Actions.REQUEST, ""));
    }

    public static void sendSave(BeeDefinition definition) {
        // Save sends the whole definition in its store JSON form, the same form that update and
        // applyDetail parse.
        send(new DalvoVexPayloads.ActionPayload(DalvoVexPayloads.Actions.SAVE, definition.toStoreJsonString()));
    }

    public static void sendDelete(String id) {
        send(new DalvoVexPayloads.ActionPayload(DalvoVexPayloads.Actions.DELETE, id));
    }

    public static void sendGive(String id) {
        send(new DalvoVexPayloads.ActionPayload(DalvoVexPayloads.Actions.GIVE, id));
    }

    public static void sendPromote(String id) {
        send(new DalvoVexPayloads.ActionPayload(DalvoVexPayloads.Actions.PROMOTE, id));
    }

    /**
     * 请求撤回全局蜜蜂。
     */
    public static void sendDemote(String id) {
        send(new DalvoVexPayloads.ActionPayload(DalvoVexPayloads.Actions.DEMOTE, id));
    }

    /** 向服务端请求某条定义（override 的 target key，或 custom 的 id）的草稿。 */
    public static void requestDetail(String target) {
        send(new DalvoVexPayloads.ActionPayload(DalvoVexPayloads.Actions.DETAIL, target));
    }

    /** 注册草稿回调（收到 {@code DetailPayload} 后解析并交给它）。 */
    public static void setDetailListener(Consumer<BeeDefinition> listener) {
        detailListener = listener;
    }

    /** {@link DalvoVexPayloads.DetailPayload} 的客户端处理入口。 */
    public static void applyDetail(String json) {
        try {
            BeeDefinition draft = BeeDefinition.fromStoreJsonString(json);
            // If parsing throws, the failure is logged and the listener is not called.
            Consumer<BeeDefinition> listener = detailListener;
            if (listener != null) {
                listener.accept(draft);
            }
        } catch (Exception e) {
            DalvoVex.LOGGER.warn("[DalvoVex] 解析原版蜜蜂草稿失败: {}", e.toString());
        }
    }

    private static void send(DalvoVexPayloads.ActionPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a connection, the payload is dropped rather than queued, and an action-bar
        // message is shown if a player exists.
        if (minecraft.getConnection() == null) {
            if (minecraft.player != null) {
                minecraft.player.displayClientMessage(Tr.c("dalvovex.ui.not_connected"), true);
            }
            return;
        }
        PacketDistributor.sendToServer(payload);
    }
}
