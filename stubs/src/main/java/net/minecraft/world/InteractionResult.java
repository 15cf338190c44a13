// Stand-in for the host game's class net.minecraft.world.InteractionResult: only the members the mod calls, written from its callers.
package net.minecraft.world;

public sealed interface InteractionResult permits InteractionResult.Success, InteractionResult.Pass, InteractionResult.Fail {
    Success SUCCESS = new Success();
    Pass PASS = new Pass();
    Fail FAIL = new Fail();

    default boolean consumesAction() {
        return this instanceof Success;
    }

    record Success() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }

    record Fail() implements InteractionResult {
    }
}
