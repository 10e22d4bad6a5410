/*
 * Stand-in for Play Games' leaderboards (see Games); not the real thing. It keeps the player's
 * best score per leaderboard, as the server would.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

    private final SharedPreferences server;
    private final String player;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        server = context.getSharedPreferences("gms.games.leaderboards", Context.MODE_PRIVATE);
        player = account.getDisplayName();
    }

    private String key(String leaderboardId) {
        return player + "/" + leaderboardId;
    }

    public void submitScore(String leaderboardId, long score) {
        String key = key(leaderboardId);
        // Keeps only higher scores, unlike Play Games, where a leaderboard may rank lower scores
        // as better.
        if (server.contains(key) && server.getLong(key, 0) >= score) return;
        server.edit().putLong(key, score).commit();
    }

    /** The screen of that leaderboard. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId));
    }

    /**
     * Span and collection are ignored here, unlike Play Games, which filters by them.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        String key = key(leaderboardId);
        LeaderboardScore score = server.contains(key) ? new LeaderboardScore(server.getLong(key, 0)) : null;
        return Tasks.forResult(new AnnotatedData<LeaderboardScore>(score));
    }
}
