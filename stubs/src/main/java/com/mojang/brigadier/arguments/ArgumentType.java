// Stand-in for Brigadier (library, working replacement): parses an argument from the rest of the line.
package com.mojang.brigadier.arguments;

@FunctionalInterface
public interface ArgumentType<T> {
    /**
     * Takes the rest as a String, unlike Brigadier's parse of a StringReader.
     */
    T parse(String rest);
}
