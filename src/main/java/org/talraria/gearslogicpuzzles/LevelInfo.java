package org.talraria.gearslogicpuzzles;

/**
 * Plain record for one downloadable level and its metadata.
 */
public final class LevelInfo {

    public String levelData;
    public boolean bonus;
    public boolean published;
    public String levelId;
    public String author;
    public String thumbnailUrl;
}
