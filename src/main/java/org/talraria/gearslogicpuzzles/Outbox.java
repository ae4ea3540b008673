package org.talraria.gearslogicpuzzles;

/**
 * Achievement unlocks and leaderboard scores waiting to be sent: checkForAchievements and
 * calcpackscore set them, pushAccomplishments sends and clears them (a score of 0 means none).
 */
public final class Outbox {

    /**
     * Each flag is a single pending unlock: setting it again before pushAccomplishments runs
     * queues nothing more.
     */
    public boolean levels1;
    public boolean levels5;
    public boolean levels10;
    public boolean levels20;
    public boolean levels30;
    public boolean levels40;
    public boolean levels50;
    public boolean levels100;
    public boolean levels200;
    public boolean levels500;
    public boolean levels1000;
    public boolean score321;
    public boolean startPack50;
    public boolean squarePack30;
    public boolean fallPack50;
    public boolean jamPack100;
    public boolean railPack90;
    public boolean ringPack200;
    public boolean arrowPack100;
    public boolean layerPack200;
    public boolean bluePack50;
    public boolean artPack15;
    public boolean arrowPack20;
    public boolean layerPack10;
    public boolean allPacksComplete;
    public boolean myLevels5;

    /**
     * Because 0 means no score is waiting, a real score of 0 can never be queued.
     */
    public int totalScore;
    public int startScore;
    public int squareScore;
    public int fallScore;
    public int jamScore;
    public int railScore;
    public int ringScore;
    public int arrowScore;
    public int layerScore;
}
