/*
 * Sends score totals to the remote score service and fetches the score board, running as an
 * HttpThread whose results go to the Handler given at construction.
 */
package com.brarotra.ragdollblaster.scores;

import android.os.Handler;

import com.brarotra.framework.network.HttpThread;
import com.brarotra.shootu.serializable.ScoreBoardInfo;
import com.brarotra.shootu.serializable.Scores;

import java.util.Date;

public final class ScoreUploader extends HttpThread
{
    /**
     * The board is read only as a ScoreBoardInfo with its items and dates.
     */
    private SerializedResponseHandler queryResult = new SerializedResponseHandler(ScoreBoardInfo.class,
            ScoreBoardInfo.Item[].class, ScoreBoardInfo.Item.class, Date.class);

    public ScoreUploader(Handler handler)
    {
        super(handler);
    }

    public void uploadScores(Scores scores)
    {
        // Posts the Scores object to the service's set-score endpoint.
        post("http://game-scores.example/scores/setscore?", scores);
    }

    public void fetchScores(String userId)
    {
        get("http://game-scores.example/scores/getscore?userid=" + userId, queryResult);
    }
}
