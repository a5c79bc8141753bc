package com.brarotra.ragdollblaster.scores;

import android.os.Handler;

import com.brarotra.framework.network.HttpThread;
import com.brarotra.shootu.serializable.Scores;

public final class ScoreUploader extends HttpThread
{
    private SerializedResponseHandler queryResult = new SerializedResponseHandler();

    public ScoreUploader(Handler handler)
    {
        super(handler);
    }

    public void uploadScores(Scores scores)
    {
        post("http://game-scores.example/scores/setscore?", scores);
    }

    public void fetchScores(String userId)
    {
        get("http://game-scores.example/scores/getscore?userid=" + userId, queryResult);
    }
}
