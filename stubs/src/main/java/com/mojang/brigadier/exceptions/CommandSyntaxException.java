// Stand-in for Brigadier's class com.mojang.brigadier.exceptions.CommandSyntaxException: only the members the mod calls, written from its callers.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
