// Stand-in for Productive Bees' ConfigurableBee: a bee whose looks, flower and produce come from its bee type.
package cy.jdkdigital.productivebees.common.entity.bee;

import cy.jdkdigital.productivebees.setup.BeeReloadListener;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Extends Entity directly, while the mod's ConfigurableBee is a subclass of Minecraft's Bee and
 * has its behaviour.
 */
public class ConfigurableBee extends Entity {
    private String beeType = "";

    public ConfigurableBee(EntityType<ConfigurableBee> type, Level level) {
        super(type, level);
    }

    public void setBeeType(String beeType) {
        this.beeType = beeType;
    }

    public String getBeeType() {
        return beeType;
    }

    /** The translation key of a bee type's name: entity.productivebees.<path>_bee. */
    public static String nameKey(String beeType) {
        ResourceLocation id = ResourceLocation.tryParse(beeType);
        return "entity.productivebees." + (id == null ? beeType : id.getPath()) + "_bee";
    }

    /** The bee's flower: its flower block, else its flower tag ("!" negates), else its flower item, else #minecraft:flowers. */
    public boolean isFlowerValid(BlockPos pos) {
        ResourceLocation id = ResourceLocation.tryParse(beeType);
        CompoundTag data = id == null ? null : BeeReloadListener.INSTANCE.getData(id);
        BlockState state = ((ServerLevel) level()).getBlockState(pos);
        if (data == null || state.is(Blocks.AIR)) {
            return false;
        }
        if (data.contains("flowerBlock")) {
            return state.is(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(data.getString("flowerBlock"))));
        }
        if (data.contains("flowerTag")) {
            String tag = data.getString("flowerTag");
            boolean negate = tag.startsWith("!");
            TagKey<net.minecraft.world.level.block.Block> key = TagKey.create(BuiltInRegistries.BLOCK,
                    ResourceLocation.parse(negate ? tag.substring(1) : tag));
            return state.is(key) != negate;
        }
        if (data.contains("flowerItem")) {
            return state.getBlock().asItem() == BuiltInRegistries.ITEM.get(ResourceLocation.parse(data.getString("flowerItem")));
        }
        return state.is(BlockTags.FLOWERS);
    }
}
