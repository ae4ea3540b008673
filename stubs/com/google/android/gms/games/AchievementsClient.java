// Stand-in for Play Games' AchievementsClient: unlocks are kept in process per player.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    private static final Map<String, Set<String>> unlocks = new HashMap<>();
    private final String playerId;

    AchievementsClient(String playerId) {
        this.playerId = playerId;
    }

    /** The achievement ids unlocked so far by the player with this id (the account's getId()). */
    public static synchronized Set<String> unlocked(String playerId) {
        return unlocks.computeIfAbsent(playerId, k -> new LinkedHashSet<>());
    }

    public void unlock(String achievementId) {
        unlocked(playerId).add(achievementId);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
