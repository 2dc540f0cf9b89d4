// Stand-in for Brigadier (library, working replacement): a line that doesn't parse.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Takes a plain string, unlike Brigadier's type-and-Message constructor.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
