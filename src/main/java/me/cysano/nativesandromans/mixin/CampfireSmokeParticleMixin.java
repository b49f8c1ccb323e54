/*
 * Adds distance culling to campfire smoke on the client. The particle's spawn position is stored
 * when its constructor ends. Each tick then first asks ClientParticlePerf whether smoke from that
 * spot should be culled; if so, the particle is removed and its normal tick is skipped.
 */
package me.cysano.nativesandromans.mixin;

import me.cysano.nativesandromans.client.ClientParticlePerf;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.CampfireSmokeParticle;
import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CampfireSmokeParticle.class)
public abstract class CampfireSmokeParticleMixin {
    /**
     * Captured once at construction, so culling goes by where the smoke started, not where it has
     * drifted.
     */
    @Unique
    private double nativesandromans$sourceX;

    @Unique
    private double nativesandromans$sourceY;

    @Unique
    private double nativesandromans$sourceZ;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void nativesandromans$captureSource(ClientLevel level, double x, double y, double z,
            double velocityX, double velocityY, double velocityZ, boolean signalSmoke, CallbackInfo callback) {
        this.nativesandromans$sourceX = x;
        this.nativesandromans$sourceY = y;
        this.nativesandromans$sourceZ = z;
    }

    /**
     * Running at HEAD and cancelling means a culled particle does none of its usual tick work
     * after m_107274_ is called on it.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void nativesandromans$removeDistantSmoke(CallbackInfo callback) {
        if (ClientParticlePerf.shouldCullCampfireSmoke(this.nativesandromans$sourceX,
                this.nativesandromans$sourceY, this.nativesandromans$sourceZ)) {
            ((Particle) (Object) this).m_107274_();
            callback.cancel();
        }
    }
}
