// Stand-in for Minecraft's InteractionResultHolder: the outcome of using an item, with the stack.
package net.minecraft.world;

public record InteractionResultHolder<T>(boolean consumed, T getObject) {
    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>(false, object);
    }

    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean clientSide) {
        return new InteractionResultHolder<>(true, object);
    }
}
