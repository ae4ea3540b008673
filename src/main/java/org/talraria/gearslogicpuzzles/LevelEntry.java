/*
 * Builds the static list of level entries shown to the player, either from the active pack in
 * pages of 35 or from the user or moderation level lists. loadFirstPackPage resets levels and
 * usedLevelIds and fills the first page, while loadNextPackPage appends the following page and
 * relies on usedLevelIds and activity already being set. Completion flags and help-gear counts
 * come from MainActivity's id sets, and markCompleted flips the flag on an entry that is already
 * loaded.
 */
package org.talraria.gearslogicpuzzles;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LevelEntry {

    public final String id;
    public boolean completed;
    /**
     * 1, 2 or 3 from whichever use*helpgear set holds the id, checked in that order so an id in
     * two sets gets the lower count; 0 otherwise.
     */
    public final int helpGearCount;
    public String author;
    public boolean hasBonus;
    public String kind;

    public static MainActivity activity;
    public static CopyOnWriteArrayList<LevelEntry> levels;
    /**
     * Ids already added from the pack; loadNextPackPage skips any id found here.
     */
    public static HashSet<String> usedLevelIds;

    public LevelEntry(final String id, final boolean completed, final int helpGearCount) {
        this.id = id;
        this.completed = completed;
        this.helpGearCount = helpGearCount;
    }

    public static void loadNextPackPage() {
        if (activity.activepack == null) return;

        if (levels == null) levels = new CopyOnWriteArrayList<>();

        final int SAFE_PER_PAGE = 35;

        // end of the page after the current one
        int target = (Gear.game.pageIndex + 1) * SAFE_PER_PAGE + SAFE_PER_PAGE;

        if (levels.size() < activity.activepack.levelCount) {// pack has more levels than are loaded
            if (levels.size() < target) {
                final int end = (Gear.game.pageIndex + 1) * SAFE_PER_PAGE + SAFE_PER_PAGE;
                // With pageIndex 0 and 80 pack levels this loads indexes 35 to 69; the next call,
                // with pageIndex 1, loads 70 to 79 and stops at levelCount.
                for (int idx = (Gear.game.pageIndex + 1) * SAFE_PER_PAGE; idx < end; idx++) {
                    if (idx >= activity.activepack.levelCount) break;

                    // Only the text before the first @ is read: either a bare id, which gets a
                    // default author, or id,author.
                    String parts[] = activity.activepack.levels[idx].split("@");
                    String lid;
                    String levelAuthor;
                    if (parts[0].split(",").length == 1) {
                        lid = parts[0];
                        levelAuthor = "Alex Carter";
                    } else {
                        lid = parts[0].split(",")[0];
                        levelAuthor = parts[0].split(",")[1];
                    }
                    if (!usedLevelIds.contains(lid)) {
                        LevelEntry e = new LevelEntry(lid, MainActivity.completelvlsid.contains(lid), MainActivity.use1helpgear.contains(lid) ? 1 : (MainActivity.use2helpgear.contains(lid) ? 2 : (MainActivity.use3helpgear.contains(lid) ? 3 : 0)));
                        e.author = levelAuthor;
                        levels.add(e);
                        usedLevelIds.add(lid);
                    }
                }
            }
        }

        // The page advances only while the current page ends before levelCount: with 80 levels
        // pageIndex goes from 0 to 1 to 2 and then stays.
        if(Gear.game.pageIndex*SAFE_PER_PAGE+SAFE_PER_PAGE<activity.activepack.levelCount)
            Gear.game.pageIndex++;
    }

    public static void loadLevelList(final boolean bModer) {
        // User and moderation lists are rebuilt from scratch on each call, and every entry gets a
        // help-gear count of 0.
        final CopyOnWriteArrayList<LevelInfo> source = bModer ? MainActivity.moderlvls : MainActivity.userlvls;
        levels = new CopyOnWriteArrayList<>();
        for (LevelInfo info : source) {
            final String levelId = info.levelId;
            // A level counts as done if its id is in either completed set.
            final boolean done = MainActivity.completeUSERlvlsid.contains(levelId) || MainActivity.completelvlsid.contains(levelId);
            final LevelEntry e = new LevelEntry(levelId, done, 0);
            e.author = info.author;
            String[] items = info.levelData.split("@");
            for (String item : items) {
                String[] pt = item.split(",");
                // Fields with more than six comma parts are parsed as numbers; malformed values
                // throw NumberFormatException. A seven-part record has no value field.
                if (pt.length > 6) {
                    int kind = Integer.parseInt(pt[2]);
                    // Any record whose seventh field is above 1 marks the level as having a bonus.
                    if (Integer.parseInt(pt[6]) > 1) {
                        e.hasBonus = true;
                    }
                    float value = pt.length > 7 ? Float.parseFloat(pt[7]) : 0f;
                    // A kind-2 record with a value above 0.1 stops the scan, so later records
                    // cannot set hasBonus.
                    if (kind == 2 && value > 0.1f) {
                        break;
                    }
                }
            }
            levels.add(e);
        }
    }

    public static void markCompleted(final String levelId) {
        // Marks only the first entry with an equal id, and does nothing before any list is loaded.
        if (levels != null) {
            for (LevelEntry entry : levels) {
                if (entry.id.contentEquals(levelId)) {
                    entry.completed = true;
                    break;
                }
            }
        }
    }

    public static void loadFirstPackPage() {
        if (activity.activepack == null) return;

        activity.mysurf.renderer.pageIndex = 0;

        levels = new CopyOnWriteArrayList<>();
        usedLevelIds = new HashSet<>();

        final int SAFE_PER_PAGE = 35;

        // Fills indexes 0 to 34, or fewer for a short pack, without the duplicate check that
        // loadNextPackPage applies.
        for (int idx = 0; idx < SAFE_PER_PAGE; idx++) {
            if (idx >= activity.activepack.levelCount) break;

            String[] parts = activity.activepack.levels[idx].split("@");
            String lid;
            String levelAuthor;
            if (parts[0].split(",").length == 1) {
                lid = parts[0];
                levelAuthor = "Alex Carter";
            } else {
                lid = parts[0].split(",")[0];
                levelAuthor = parts[0].split(",")[1];
            }
            LevelEntry e = new LevelEntry(lid, MainActivity.completelvlsid.contains(lid), MainActivity.use1helpgear.contains(lid) ? 1 : (MainActivity.use2helpgear.contains(lid) ? 2 : (MainActivity.use3helpgear.contains(lid) ? 3 : 0)));
            e.author = levelAuthor;
            levels.add(e);
            usedLevelIds.add(lid);
        }
    }
}
