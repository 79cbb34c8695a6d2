/*
 * Renames a bee cage that holds a bee. It reads "name" from the CUSTOM_DATA component, not from
 * ENTITY_DATA as amber does. When BeeNameTable resolves it to a different string, the name becomes
 * the cage's own translatable description followed by the resolved name in parentheses. For
 * example, with resolved "Iron Bee" the result is the description text plus " (Iron Bee)". Cages
 * with no custom data or no name keep the original getName.
 */
package com.dalvovex.mixin;

import com.dalvovex.bee.BeeNameTable;

import cy.jdkdigital.productivebees.common.item.BeeCage;

import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 蜂笼（装着蜜蜂）的显示名：描述词沿用官方 translatable，生物名换成 DalvoVex 解析后的名字。
 */
@Mixin(BeeCage.class)
public abstract class BeeCageMixin {

    @Inject(method = "getName", at = @At("HEAD"), cancellable = true)
    private void dalvovex$getName(ItemStack stack, CallbackInfoReturnable<Component> cir) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return;
        }
        CompoundTag tag = customData.copyTag();
        String name = tag.getString("name");
        if (name.isEmpty()) {
            return;
        }
        String resolved = BeeNameTable.resolve(name, Language.getInstance()::has);
        if (resolved != null && !resolved.equals(name)) {
            // The cast through Object is the usual mixin idiom for reaching the target instance,
            // because this class is not a BeeCage at compile time.
            cir.setReturnValue(Component.translatable(((BeeCage) (Object) this).getDescriptionId())
                .append(Component.literal(" (" + resolved + ")")));
        }
    }
}
