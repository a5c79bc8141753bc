/*
 * Public fields with no checks, null or zero until set; the fixed serialVersionUID keeps
 * serialized copies of this class compatible.
 */
package com.brarotra.shootu.serializable;

import java.io.Serializable;

/**
 * One player's totals as submitted to the score server.
 */
public class Scores implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String userId;
    public String userName;
    public String comments;
    public int levelFinished;
    public int score;
}
