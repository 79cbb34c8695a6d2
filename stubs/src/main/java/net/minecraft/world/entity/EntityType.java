// Stand-in for Minecraft's EntityType: creates entities of one kind.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final MobCategory category;
    private final Class<T> baseClass;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory, MobCategory category, Class<T> baseClass) {
        this.factory = factory;
        this.category = category;
        this.baseClass = baseClass;
    }

    /**
     * Always calls the factory; Minecraft's returns null when the type's features are disabled.
     */
    public T create(Level level) {
        return factory.apply(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public Class<? extends Entity> getBaseClass() {
        return baseClass;
    }
}
