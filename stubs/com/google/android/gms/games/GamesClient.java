// Stand-in for Play Games' GamesClient: where its pop-ups would show.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    View popupView;
    int popupGravity;

    GamesClient() {
    }

    public void setViewForPopups(View view) {
        popupView = view;
    }

    public void setGravityForPopups(int gravity) {
        popupGravity = gravity;
    }
}
