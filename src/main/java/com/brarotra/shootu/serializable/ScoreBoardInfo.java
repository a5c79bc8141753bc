/*
 * Plain serializable data: each Item row gives a player's name, finished-level count, score and
 * update time. Nothing is validated, so items starts as null, and currentUserSequence indexes
 * items only when it is not -1.
 */
package com.brarotra.shootu.serializable;

import java.io.Serializable;
import java.util.Date;

/**
 * The score server's leaderboard: rows in score order, and the asking player's row index (-1 when
 * the player is not on the board).
 */
public class ScoreBoardInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static class Item implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public String userName;
        public int levelFinished;
        public int score;
        public Date updatedTime;
    }

    public Item[] items;
    public int currentUserSequence = -1;
}
