/*
 * Loads and saves the score storage as one serialised object at a fixed path on external storage;
 * load returns null when FileUtils finds no file.
 */
package com.brarotra.ragdollblaster.scores;

import com.brarotra.framework.bitmap.FileUtils;
import com.brarotra.shootu.serializable.ScoreStorage;

import java.io.File;

public class ScoreFile
{
    public static String dataDirectory = "/sdcard/.gamestudio/.shootu/";
    /**
     * Computed once at class load, so changing dataDirectory afterwards does not move the score
     * file.
     */
    public static final String scoreFilePath = dataDirectory + "score.dat";

    public static ScoreStorage load()
    {
        File file = FileUtils.getFile(scoreFilePath);
        if (file != null)
        {
            return (ScoreStorage) FileUtils.readObject(file, true);
        }

        return null;
    }

    public static void save(ScoreStorage storage)
    {
        File file = FileUtils.createFile(scoreFilePath);
        if (file != null)
        {
            FileUtils.writeObject(file, storage, true);
        }
    }
}
