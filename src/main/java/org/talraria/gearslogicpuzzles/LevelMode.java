/*
 * Lists the five level modes; MainCallbacks checks for user mode.
 */
package org.talraria.gearslogicpuzzles;

public enum LevelMode {
    classic,
    user,
    moder,
    maker,
    mylevel;
}
