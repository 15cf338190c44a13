// Stand-in for the host game's class net.minecraft.client.player.LocalPlayer: only the members the mod calls, written from its callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public ClientInput input;
    private boolean handsBusy;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.input = new KeyboardInput(minecraft.options);
    }

    public boolean isHandsBusy() {
        return handsBusy;
    }

    /** Host side: hands busy (riding a boat and rowing). */
    public void setHandsBusy(boolean handsBusy) {
        this.handsBusy = handsBusy;
    }

    /** Host side: the server sets the health; a lower value is a hurt. */
    public void hurtTo(float health) {
        if (health < getHealth())
            hurtClient(getHealth() - health);
        else
            setHealth(health);
    }

    /** The input moves the player along its facing at walking speed, 1.3 times that while sprinting; moving forward
     *  with the sprint key down starts sprinting, no forward input stops it; the move stops at blocks that collide. */
    @Override
    public void tick() {
        input.tick();
        Vec2 move = input.getMoveVector();
        // Starting a sprint needs only forward input and the sprint key in this stub, whereas the
        // game also refuses it while sneaking, while using an item, or with the food level at 6 or
        // lower.
        if (move.y <= 0) setSprinting(false);
        else if (input.keyPresses.sprint()) setSprinting(true);
        // The stub applies no gravity, jumping or sneak slowdown: it sets only the horizontal
        // motion and keeps the vertical velocity as it was.
        if (move.length() > 1) move = move.normalized();
        float speed = isSprinting() ? 0.216F * 1.3F : 0.216F;
        double sin = Math.sin(Math.toRadians(getYRot())), cos = Math.cos(Math.toRadians(getYRot()));
        double dx = (move.x * cos - move.y * sin) * speed, dz = (move.y * cos + move.x * sin) * speed;
        AABB box = getBoundingBox();
        Iterable<VoxelShape> shapes = level().getBlockCollisions(this, box.expandTowards(dx, 0, dz));
        dx = Shapes.collide(Direction.Axis.X, box, shapes, dx);
        setDeltaMovement(dx, getDeltaMovement().y, Shapes.collide(Direction.Axis.Z, box.move(dx, 0, 0), shapes, dz));
        super.tick();
    }
}
