package com.orange.org_player_new_alone151809gg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
