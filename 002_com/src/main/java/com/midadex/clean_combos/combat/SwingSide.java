/*
 * Defines three fixed sides a swing can come from: left, right, overhead.
 */
package com.midadex.clean_combos.combat;

public enum SwingSide {LEFT, RIGHT, OVERHEAD}
