/*
 * Declares a NeoForge config spec with two settings, both built once in the static initializer.
 * The first decides whether any player may create or edit custom bees; the default is false, so
 * only permission level 2 may edit. The second caps custom bees per world, with a default of 200
 * and a range of 1 to 5000. The static getters read the current value on each call and do not
 * cache it.
 */
package com.dalvovex.config;

import com.dalvovex.i18n.Tr;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * DalvoVex 的配置。
 */
public final class DalvoVexConfig {

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ALLOW_EVERYONE_TO_EDIT;
    public static final ModConfigSpec.IntValue MAX_CUSTOM_BEES;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // The comment lines mix fixed English text with strings from Tr.s, so the generated config
        // file carries both.
        ALLOW_EVERYONE_TO_EDIT = builder
            .comment("Allow every player to create/edit custom bees.",
                "false = only operators (permission level 2) can edit; everyone can still browse.",
                Tr.s("dalvovex.cfg.cfg_allow_note"), Tr.s("dalvovex.cfg.cfg_allow"), Tr.s("dalvovex.cfg.cfg_allow_detail"))
            .translation("dalvovex.config.allow_everyone_to_edit")
            .define("allow_everyone_to_edit", false);

        MAX_CUSTOM_BEES = builder
            .comment("How many custom bees one world may contain.", Tr.s("dalvovex.cfg.cfg_max"))
            .translation("dalvovex.config.max_custom_bees")
            .defineInRange("max_custom_bees", 200, 1, 5000);

        // Build the spec only after every value is defined, because values added after build() are
        // not part of SPEC.
        SPEC = builder.build();
    }

    private DalvoVexConfig() {
    }

    public static boolean allowEveryoneToEdit() {
        return ALLOW_EVERYONE_TO_EDIT.get();
    }

    public static int maxCustomBees() {
        return MAX_CUSTOM_BEES.get();
    }
}
