/*
 * Replaces the display name of an amber item that holds an entity. It reads the stored "name" from
 * the ENTITY_DATA component and resolves it through BeeNameTable, checking keys against the
 * current Language. Only when that gives a different non-null string does it return the
 * contained-entity translatable with the resolved name as a literal. Empty amber, an empty name or
 * an unchanged name fall through to the item's own getName.
 */
package com.dalvovex.mixin;

import com.dalvovex.bee.BeeNameTable;

import cy.jdkdigital.productivebees.common.item.AmberItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 琥珀的显示名：内含生物时，把生物名换成 DalvoVex 解析后的名字，维持「(内含生物)」结构。
 * 解析不出或与原名相同时放行原逻辑。
 */
@Mixin(AmberItem.class)
public abstract class AmberNameMixin {

    /**
     * The hook runs at HEAD and can cancel; calling setReturnValue skips the original method.
     */
    @Inject(method = "getName", at = @At("HEAD"), cancellable = true)
    private void dalvovex$getName(ItemStack stack, CallbackInfoReturnable<Component> cir) {
        if (!stack.has(DataComponents.ENTITY_DATA)) {
            return; // 空琥珀放行
        }
        CompoundTag tag = stack.get(DataComponents.ENTITY_DATA).copyTag();
        String name = tag.getString("name");
        if (name.isEmpty()) {
            return;
        }
        String resolved = BeeNameTable.resolve(name, Language.getInstance()::has);
        // A null result or the same name leaves the original text in place, so unresolvable names
        // never blank the item.
        if (resolved != null && !resolved.equals(name)) {
            cir.setReturnValue(Component.translatable("productivebees.amber.name.contained_entity",
                Component.literal(resolved)));
        }
    }
}
