package com.mirezo.games;

import com.mirezo.example.GameActivity;

/** A Cocos Creator game; its JSB bridge is com.cocos.lib. */
public class CocosCreatorGameActivity extends GameActivity {
}
