/*
 * Every key input that reaches the Recruits key handler first unbinds that mod's map-screen
 * shortcut, so its built-in map key stays inactive. The global key lookup is rebuilt only on the
 * first such event.
 */
package me.cysano.nativesandromans.mixin;

import com.mojang.blaze3d.platform.InputConstants;
import com.talhanation.recruits.client.events.KeyEvents;
import com.talhanation.recruits.init.ModShortcuts;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.InputEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyEvents.class, remap = false)
public abstract class RecruitsKeyEventsMixin {
    /**
     * Static and initially false, so one flag covers all handler instances. Once set, it stays
     * true, which limits the rebuild to a single run.
     */
    private static boolean nativesandromans$mappingReset;

    @Inject(method = "onKeyInput", at = @At("HEAD"), remap = false)
    private void nativesandromans$disableBuiltInMapKey(InputEvent.Key event, CallbackInfo ci) {
        KeyMapping mapping = ModShortcuts.MAP_SCREEN_KEY;
        // Until the shortcut field is set there is nothing to unbind, so the hook does nothing and
        // the original handler runs.
        if (mapping == null) {
            return;
        }

        // Unbind the map key on every input and rebuild the key lookup once.
        mapping.m_90848_(InputConstants.f_84822_);
        mapping.m_7249_(false);
        if (!nativesandromans$mappingReset) {
            KeyMapping.m_90854_();
            nativesandromans$mappingReset = true;
        }
    }
}
