/*
 * Keeps, for each mode, a map from level number to that level's best LevelScore; getLevels creates
 * these maps on demand. The totals to submit are derived from them: getFinishedCount counts the
 * stored levels across modes, and getTotalScores sums their scores. Callers check isModified to
 * decide whether to submit and call setModified(false) afterwards. Everything here is
 * serializable, so the maps, the enum keys and the LevelScore values are all saved together.
 */
package com.brarotra.shootu.serializable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The player's best score for each finished level of each mode, with the name and id the score
 * server knows the player by. modified is set when a best score changes and cleared once the
 * totals have been submitted.
 */
public class ScoreStorage implements Serializable
{
    private static final long serialVersionUID = 1L;

    public enum Mode
    {
        Easy, Medium, Hard
    }

    public static class LevelScore implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Final, so beating a level replaces the LevelScore object instead of changing it.
         */
        public final int score;

        public LevelScore(int time, int shots)
        {
            score = calScore(time, shots);
        }

        /**
         * Always above 0 for a finished level; fewer seconds or fewer shots give more. One shot
         * at once gives 6001, one shot in 10 seconds 5501, two shots in 10 seconds 3834.
         */
        public static int calScore(int time, int shots)
        {
            // Negative inputs are clamped to 0. The first term is at most 10000 and the second at
            // most 1000, so 0 shots in 0 seconds gives the top score of 1 + 10000 + 1000 = 11001.
            return 1 + Math.round(10000f / (Math.max(shots, 0) + 1) + 10000f / (Math.max(time, 0) + 10));
        }
    }

    private final HashMap<Mode, HashMap<Integer, LevelScore>> levels = new HashMap<Mode, HashMap<Integer, LevelScore>>();
    private String userId;
    private String userName;
    private String comments;
    private boolean modified;

    private HashMap<Integer, LevelScore> getLevels(Mode mode)
    {
        HashMap<Integer, LevelScore> modeLevels = levels.get(mode);
        // Creates and stores an empty map on first access, so even a read of an unplayed mode adds
        // an entry; an empty map adds 0 to getFinishedCount.
        if (modeLevels == null)
        {
            modeLevels = new HashMap<Integer, LevelScore>();
            levels.put(mode, modeLevels);
        }
        return modeLevels;
    }

    /**
     * Keeps the new result only if it beats the level's best; returns whether it did.
     */
    public boolean updateScore(int level, int time, int shots, Mode mode)
    {
        LevelScore levelScore = new LevelScore(time, shots);
        // An unfinished level reads as 0, so the first result for a level is kept. A tie keeps the
        // older score and leaves modified as it was.
        if (levelScore.score <= getScore(level, mode))
            return false;

        getLevels(mode).put(level, levelScore);
        modified = true;
        return true;
    }

    /**
     * 0 for a level not finished yet.
     */
    public int getScore(int level, Mode mode)
    {
        // Goes through getLevels, so this read also creates the mode's empty map when it is
        // missing.
        LevelScore levelScore = getLevels(mode).get(level);
        return levelScore == null ? 0 : levelScore.score;
    }

    public int getFinishedCount()
    {
        int count = 0;
        // Counts per mode, so one level number finished in both Easy and Hard counts twice.
        for (HashMap<Integer, LevelScore> modeLevels : levels.values())
            count += modeLevels.size();
        return count;
    }

    public int getTotalScores()
    {
        int total = 0;
        // Int sum of every best score across all modes; for example, 6001 in Easy plus 5501 in
        // Hard gives 11502.
        for (HashMap<Integer, LevelScore> modeLevels : levels.values())
            for (LevelScore levelScore : modeLevels.values())
                total += levelScore.score;
        return total;
    }

    public String getUserId()
    {
        return userId;
    }

    /**
     * Unlike setUserName, this leaves the modified flag alone.
     */
    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    /**
     * A new name is submitted with the next totals.
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
        modified = true;
    }

    public String getComments()
    {
        return comments;
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }
}
