// Stand-in for the host game's class net.minecraft.client.player.KeyboardInput: only the members the mod and its mixin use, written from them.
// tick() reads the seven movement mappings in this order: forward, back, left, right, jump, sneak, sprint.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

public class KeyboardInput extends ClientInput {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void tick() {
        boolean forward = options.keyUp.isDown();
        boolean backward = options.keyDown.isDown();
        boolean left = options.keyLeft.isDown();
        boolean right = options.keyRight.isDown();
        boolean jump = options.keyJump.isDown();
        boolean shift = options.keyShift.isDown();
        boolean sprint = options.keySprint.isDown();
        keyPresses = new Input(forward, backward, left, right, jump, shift, sprint);
        float z = (forward ? 1f : 0f) - (backward ? 1f : 0f);
        float x = (left ? 1f : 0f) - (right ? 1f : 0f);
        moveVector = new Vec2(x, z);
    }
}
