/*
 * Intercepts client-side translation lookups so that bee translation keys produce DalvoVex names.
 * Both the Component path and the String path share one resolve step. That step first takes a
 * display name stored in ClientBeeCache for the key. If there is none, it asks ClientBeeCache for
 * a prettified fallback, checking existing keys against this language. A null from both lets the
 * normal lookup run.
 */
package com.dalvovex.mixin;

import com.dalvovex.client.ClientBeeCache;

import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 客户端语言兜底：自定义蜂的翻译键改用我们的显示名 / 兜底漂亮名。
 *
 * <p>getOrDefault 与 getComponent 各拦一处。
 */
@Mixin(ClientLanguage.class)
public abstract class LanguageMixin {

    /**
     * Hooked separately from getOrDefault because callers can reach translations through either
     * method; hooking only one would leave the other showing raw keys.
     */
    @Inject(method = "getComponent", at = @At("HEAD"), cancellable = true)
    private void dalvovex$getComponent(String key, CallbackInfoReturnable<Component> cir) {
        String name = resolve(key);
        if (name != null) {
            cir.setReturnValue(Component.literal(name));
        }
    }

    @Inject(method = "getOrDefault", at = @At("HEAD"), cancellable = true)
    private void dalvovex$getOrDefault(String key, String fallback, CallbackInfoReturnable<String> cir) {
        String name = resolve(key);
        if (name != null) {
            cir.setReturnValue(name);
        }
    }

    /**
     * 键→显示名：先查 ClientBeeCache 的自定义显示名，没有再按当前语言求兜底漂亮名；都没有返回 null。
     */
    private String resolve(String key) {
        // Cached custom names take priority over the prettified fallback, so a bee name set in the
        // editor wins even when a language entry exists.
        String cached = ClientBeeCache.displayNameForKey(key);
        if (cached != null) {
            return cached;
        }
        // Passing this language's own has check lets the fallback tell keys the loaded language
        // already translates apart from ones it does not.
        Language self = (Language) (Object) this;
        return ClientBeeCache.prettifyBeeKey(key, self::has);
    }
}
