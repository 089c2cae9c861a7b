/*
 * Keeps one eagerly created instance with three folder-path fields, two of them static. Nothing
 * here fills them in, so they stay null until assigned.
 */
package com.galvotor.proguard;

/** Where game images and videos are downloaded: folders under the app's "fi_games". */
public class GameFileManager {
    private static final GameFileManager instance = new GameFileManager();
    public static String gamesDir;
    public static String imageDir;
    public String downloadDir;

    public static GameFileManager getInstance() {
        return instance;
    }
}
