// Stand-in for Architectury API 13 (library, working replacement): the two sides.
package dev.architectury.utils;

public enum Env {
    CLIENT,
    SERVER
}
