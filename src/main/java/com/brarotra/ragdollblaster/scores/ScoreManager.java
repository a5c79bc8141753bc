/*
 * Keeps the player's scores in one shared ScoreStorage and persists it. load must run before the
 * other calls, because they all read storage; it tries the external score file, then the app's
 * private file, then starts empty, and does this only once. Changes from recordScore, setUserName
 * and ensureUserId are saved at once, to external storage when available and to the private file
 * otherwise. submitScores uploads the totals when the storage is marked modified and reports back
 * through the caller's handler.
 */
package com.brarotra.ragdollblaster.scores;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brarotra.framework.bitmap.FileUtils;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.shootu.serializable.ScoreStorage;
import com.brarotra.shootu.serializable.Scores;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

public class ScoreManager
{
    private boolean loaded;
    private ScoreStorage storage;
    private boolean highScoreChanged;
    private int lastScore;
    private static ScoreManager instance = new ScoreManager();

    private Handler handler;

    private ScoreManager()
    {
    }

    public static ScoreManager getInstance()
    {
        return instance;
    }

    /**
     * Any read or type failure yields null, letting load fall back to a fresh storage; errors
     * while closing are ignored.
     */
    private static ScoreStorage readStorage(Context context)
    {
        ScoreStorage storage = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try
        {
            fis = context.openFileInput("ScoreFile");
            ois = new ObjectInputStream(fis);
            storage = (ScoreStorage) ois.readObject();
        }
        catch (ClassCastException e)
        {
            storage = null;
        }
        catch (ClassNotFoundException e)
        {
            storage = null;
        }
        catch (IOException e)
        {
            storage = null;
        }
        finally
        {
            try
            {
                if (ois != null)
                    ois.close();

                if (fis != null)
                    fis.close();
            }
            catch (IOException e2)
            {
            }
        }

        return storage;
    }

    private void notifyHandler()
    {
        if (handler != null)
        {
            // Message code 0 signals that submitting ended without a connection failure; code 1 is
            // sent from submitScores for the failure case.
            handler.sendEmptyMessage(0);
        }
    }

    private void save()
    {
        if (FileUtils.isExternalStorageAvailable())
        {
            ScoreFile.save(storage);
            return;
        }

        writeToFile();
    }

    private void writeToFile()
    {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try
        {
            // Uses the current activity from ScreenUtils instead of a passed context; write errors
            // are dropped and the in-memory storage is kept as is.
            fos = ScreenUtils.getActivity().openFileOutput("ScoreFile", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(storage);
        }
        catch (IOException e)
        {
        }
        finally
        {
            try
            {
                if (oos != null)
                    oos.close();

                if (fos != null)
                    fos.close();
            }
            catch (IOException e2)
            {
            }
        }
    }

    public int getScore(int level, ScoreStorage.Mode mode)
    {
        return storage.getScore(level, mode);
    }

    public ScoreUploader submitScores(final Handler handler)
    {
        this.handler = handler;

        ScoreUploader scoreUploader = null;
        // Assigns an id before the checks so every upload carries one.
        ensureUserId();
        // Without a user name nothing is sent and the caller gets code 0 at once; the return value
        // is then null, as it is when nothing has changed.
        if (storage.getUserName() == null)
        {
            notifyHandler();
        }
        else if (storage.isModified())
        {
            Scores scores = new Scores();
            scores.userId = storage.getUserId();
            scores.userName = storage.getUserName();
            scores.comments = storage.getComments();
            scores.levelFinished = storage.getFinishedCount();
            scores.score = storage.getTotalScores();

            scoreUploader = new ScoreUploader(new Handler()
            {
                @Override
                public void handleMessage(android.os.Message msg)
                {
                    String response = msg.getData().getString("response");
                    // Any other answer counts as delivered: the modified mark is cleared and
                    // saved, so the same totals are not sent again. The two failure answers leave
                    // it set and pass the uploader's data on as message 1, skipping the code 0
                    // notice.
                    if (!"NoConnection".equals(response) && !"OutOfService".equals(response))
                    {
                        storage.setModified(false);
                        ScoreManager.getInstance().save();
                    }
                    else if (handler != null)
                    {
                        Message message = handler.obtainMessage(1);
                        message.setData(msg.getData());
                        handler.sendMessage(message);
                        return;
                    }

                    notifyHandler();
                }
            });

            scoreUploader.uploadScores(scores);
        }
        else
        {
            notifyHandler();
        }

        return scoreUploader;
    }

    public void recordScore(int level, int time, int shots, ScoreStorage.Mode mode)
    {
        // The last score is kept for every finished level; storage is saved only when updateScore
        // reports a new best.
        lastScore = ScoreStorage.LevelScore.calScore(time, shots);
        if (storage.updateScore(level, time, shots, mode))
        {
            highScoreChanged = true;
            save();
        }
        else
        {
            highScoreChanged = false;
        }
    }

    public void load(final Context context)
    {
        if (!loaded)
        {
            storage = ScoreFile.load();

            if (storage == null)
            {
                storage = readStorage(context);
            }

            if (storage == null)
            {
                storage = new ScoreStorage();
            }

            loaded = true;
        }
    }

    public void setUserName(String username)
    {
        // Only an exact empty string is ignored.
        if (!"".equals(username))
        {
            storage.setUserName(username);
            save();
        }
    }

    public String getUserName()
    {
        return storage.getUserName();
    }

    public String ensureUserId()
    {
        if (storage.getUserId() == null)
        {
            // A random id is made once and saved, then reused on later calls.
            storage.setUserId(UUID.randomUUID().toString());
            save();
        }

        return storage.getUserId();
    }

    public boolean isHighScoreChanged()
    {
        return highScoreChanged;
    }

    public int getTotalScores()
    {
        return storage.getTotalScores();
    }

    public int getFinishedCount()
    {
        return storage.getFinishedCount();
    }

    public int getLastScore()
    {
        return lastScore;
    }
}
