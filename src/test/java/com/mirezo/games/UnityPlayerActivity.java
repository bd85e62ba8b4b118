/*
 * Builds a test activity whose content includes a full-size UnityPlayer view, kept in a public
 * field so tests can read the events injected into it.
 */
package com.mirezo.games;

import android.os.Bundle;
import android.view.ViewGroup;

import com.mirezo.example.GameActivity;
import com.unity3d.player.UnityPlayer;

/** A Unity game: its UnityPlayer view takes injected events. */
public class UnityPlayerActivity extends GameActivity {
    public UnityPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new UnityPlayer(this);
        // Added alongside any content the base activity set, filling the window in both
        // directions.
        addContentView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
