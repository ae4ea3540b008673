// Stand-in for Play Games' LeaderboardsClient: each player's best score per leaderboard, in process.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Map<String, Long>> best = new HashMap<>();
    private final String playerId;

    LeaderboardsClient(String playerId) {
        this.playerId = playerId;
    }

    /** Leaderboard id -> best submitted score of the player with this id (the account's getId()). */
    public static synchronized Map<String, Long> scores(String playerId) {
        return best.computeIfAbsent(playerId, k -> new HashMap<>());
    }

    public void submitScore(String leaderboardId, long score) {
        // Higher always wins; real leaderboards can rank lower scores best.
        scores(playerId).merge(leaderboardId, score, Math::max);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }
}
