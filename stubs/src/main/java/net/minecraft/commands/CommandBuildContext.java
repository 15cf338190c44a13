// Stand-in for the host game's class net.minecraft.commands.CommandBuildContext: the mod only receives it in command
// registration callbacks and never calls it, so it has no members.
package net.minecraft.commands;

public class CommandBuildContext {
}
