// Stand-in for the host game's class net.minecraft.client.multiplayer.ClientLevel: only the members the mod calls, written from its callers.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    /** A particle made in this level (recorded, see {@link Level#effects}). */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        super.addParticle(particle, x, y, z, dx, dy, dz);
    }

    /** The break particles of a block destroyed at pos (recorded as one effect at the block's centre). */
    public void addDestroyBlockEffect(BlockPos pos, BlockState state) {
        effects.add(new Effect("particle destroy", pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, getGameTime()));
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (var e : entitiesForRendering()) {
            if (e instanceof AbstractClientPlayer p) out.add(p);
        }
        return out;
    }
}
