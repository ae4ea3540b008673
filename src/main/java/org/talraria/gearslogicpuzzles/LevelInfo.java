/*
 * Plain data holder for one level record: its encoded data, author details and flags.
 */
package org.talraria.gearslogicpuzzles;

public final class LevelInfo {

    public String levelData;
    public boolean online;
    public boolean gravity;
    public String levelId;
    public String author;
    public String authorPlayId;
}
