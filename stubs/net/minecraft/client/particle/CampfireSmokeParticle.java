// Stand-in for Minecraft's CampfireSmokeParticle (the game is not available here): smoke that rises, drifts and expires.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class CampfireSmokeParticle extends Particle {
    protected CampfireSmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                    boolean signal) {
        super(level, x, y, z);
        this.f_107215_ = xd;
        this.f_107216_ = yd + 0.0375D;
        this.f_107217_ = zd;
        // The game adds up to 49 random ticks; here the lifetime is fixed.
        this.f_107225_ = signal ? 280 : 80;
    }

    @Override
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107212_ += f_107215_;
        f_107213_ += f_107216_;
        f_107214_ += f_107217_;
    }
}
