/*
 * Shows an online leaderboard. The player's scores are submitted first, then the board is fetched
 * and laid out as a table, with an extra row for the player's own totals. With no stored user
 * name, onCreate first asks for one through dialog 3, and a blank name skips the submit and only
 * fetches. Network failures map to dialog 1 or 2, and both close the screen. The pending
 * ScoreUploader is kept in scoreRequest so onDestroy can cancel it.
 */
package com.brarotra.ragdollblaster.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.ragdollblaster.scores.ScoreManager;
import com.brarotra.ragdollblaster.scores.ScoreUploader;
import com.brarotra.shootu.R;
import com.brarotra.shootu.serializable.ScoreBoardInfo;
import com.brarotra.shootu.serializable.ScoreBoardInfo.Item;

import java.text.SimpleDateFormat;
import java.util.LinkedList;

public class ScoreActivity extends Activity {
    /**
     * Formats updatedTime as day/month/two-digit year for the date column.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
    
    /**
     * 10% of screen width, 80 pixels on an 800-pixel-wide screen.
     */
    private int buttonSize = (int)(ScreenUtils.getScreenWidth() * 0.1f);
    private Resources resources;
    
    private ScoreUploader scoreRequest;
    
    /**
     * Holds every row added to the table, in the order they were added.
     */
    private LinkedList tableRows = new LinkedList();
    
    private void addRowView(TableLayout table, View row)
    {
        // Each row goes into both the table and tableRows, so the list mirrors the table's rows.
        table.addView(row);
        tableRows.add(row);
    }
    
    private void addCell(TableRow row, String content, float factor)
    {
        TextView textView = new TextView(this);
        textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        // Scales the medium text size by factor; 1 leaves it unchanged, and the rank column uses
        // 1.2. The size is read and set in pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * factor);
        textView.setText(content);
        // 10 pixels of right padding separate each cell from the next column.
        textView.setPadding(0, 0, 10, 0);
        row.addView(textView);
    }
    
    private void fillRow(Item item, TableRow row)
    {
        // Columns run name, levels finished, score, then a date only when updatedTime is set, so a
        // row without a time has one cell fewer.
        addCell(row, item.userName, 1);
        addCell(row, item.levelFinished + "", 1);
        addCell(row, item.score + "", 1);
        if (item.updatedTime != null)
            addCell(row, dateFormat.format(item.updatedTime), 1);
    }
    
    private void showScoreBoard(ScoreBoardInfo scoreBoard) {
        // Throws on a missing or empty board. The only caller runs this inside a try, so an empty
        // board ends in the out-of-service dialog.
        if (scoreBoard.items == null || scoreBoard.items.length == 0)
        {
            throw new RuntimeException();
        }

        TableLayout tableList = (TableLayout) findViewById(R.id.scoreContainer);
        
        for (int i = 0; i < scoreBoard.items.length; i++)
        {
            Item item = scoreBoard.items[i];
            TableRow row = new TableRow(this);
            
            // For differentiate the user himself from others
            if (i == scoreBoard.currentUserSequence)
                row.setBackgroundColor(Color.argb(51, 255, 0, 0));
            else if ( i % 2 == 0)
                row.setBackgroundColor(Color.argb(51, 153, 153, 153));
            
            // Row tints use alpha 51 of 255, about 20% opacity. The current user's row is red;
            // otherwise even indices 0, 2, 4 are grey. The rank cell shows index 0 as "1.", at 1.2
            // times the medium text size.
            addCell(row, (i + 1) + ".", 1.2f);
            
            fillRow(item, row);

            addRowView(tableList, row);
        }
        
        // Then listed for the user himself.
        TableRow row = new TableRow(this);
        row.setBackgroundColor(Color.argb(51, 255, 0, 0));
        // An empty first cell fills the rank column, so the player's values line up with the
        // columns above.
        addCell(row, "", 1);
        
        // Built from ScoreManager totals rather than from the board, so it shows this device's
        // finished-level count and total score.
        Item selfRecord = new Item();
        selfRecord.userName = "YOU!";
        selfRecord.levelFinished = ScoreManager.getInstance().getFinishedCount();
        selfRecord.score = ScoreManager.getInstance().getTotalScores();
        fillRow(selfRecord, row);

        addRowView(tableList, row);

        // The progress indicator is hidden, and the table shown, only once all rows are added.
        findViewById(android.R.id.progress).setVisibility(View.GONE);
        
        findViewById(R.id.scoreTable).setVisibility(View.VISIBLE);

    }
    
    private void startScoreRequest() {
        // submitScores reports through this handler. what 0 means the submit finished, so the
        // board is fetched next; otherwise a NoConnection or OutOfService response opens dialog 1
        // or 2, and any other response does nothing.
        scoreRequest = ScoreManager.getInstance().submitScores(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    loadScores();
                } else {
                    String response = msg.getData().getString("response");
                    if ("NoConnection".equals(response))
                        showDialog(1);
                    else if ("OutOfService".equals(response))
                        showDialog(2);
                }
            }
        });
    }
    
    private Dialog createUsernameDialog()
    {
        // Inflated once per dialog. Because showDialog caches the dialog for its id, both buttons
        // clear the field so the dialog starts empty if shown again.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.inputusername, null);
        return new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.btn_star_big_off)
        .setView(dialogView)
        .setPositiveButton(resources.getString(R.string.ranking_submit), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText editText = (EditText)dialogView.findViewById(R.id.username_edit);
                String username = editText.getText().toString();
                // The name is trimmed first, so a name made only of spaces counts as blank; that
                // only loads the board, without submitting.
                username = username.trim();
                if (!"".equals(username))
                {
                    ScoreManager.getInstance().setUserName(username);
                    startScoreRequest();
                }
                else
                {
                    loadScores();
                }
                ((EditText)dialogView.findViewById(R.id.username_edit)).setText("");
            }
        })
        .setNegativeButton(resources.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling still fetches the board, just without submitting scores.
                loadScores();
                ((EditText)dialogView.findViewById(R.id.username_edit)).setText("");
            }
        })
        .create();
    }
    
    public void loadScores() {
        // Replacing scoreRequest lets onDestroy cancel this fetch instead of the earlier submit.
        scoreRequest = new ScoreUploader(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The "response" key holds either an error string or a serialized ScoreBoardInfo.
                // The string checks run first, and Bundle.getString yields null when the stored
                // value is not a string.
                String response = msg.getData().getString("response");
                if ("NoConnection".equals(response))
                    showDialog(1);
                else if ("OutOfService".equals(response))
                    showDialog(2);
                else
                {
                    try {
                        Bundle data = msg.getData();
                        ScoreBoardInfo scoreBoard = (ScoreBoardInfo)data.getSerializable("response");
                        // A null board does nothing further, so the progress indicator stays up.
                        // Any exception, including the one thrown for an empty board, opens dialog
                        // 2.
                        if (scoreBoard != null)
                            showScoreBoard(scoreBoard);
                    } catch (Exception e) {
                        showDialog(2);
                    }
                }
            }
        });
        scoreRequest.fetchScores(ScoreManager.getInstance().ensureUserId());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.scorelist_view);
        
        View view = findViewById(R.id.button_moregames);
        ScreenUtils.fitViewToHeight(view, buttonSize);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse(getResources().getString(R.string.more_games_link)));  
                startActivity(browserIntent);
            }
        });
        
        resources = getResources();
        
        // A null name opens the name dialog before anything is sent; an existing name submits
        // straight away.
        String userName = ScoreManager.getInstance().getUserName();
        if (userName == null)
        {
            showDialog(3);
        }
        else
        {
            startScoreRequest(); 
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids: 3 asks for a name, 1 reports no network and 2 reports the service is out of order.
        // Dialogs 1 and 2 finish the activity when confirmed, and any other id gives null.
        if (id == 3)
            return createUsernameDialog();
        else if (id == 1)
            return ScreenUtils.createDialog(this, R.string.no_network, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        else if (id == 2)
            return ScreenUtils.createDialog(this, R.string.out_of_service, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        
        return null;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever request is pending only when the screen is gone, so one left briefly
        // still shows its board on return.
        if (scoreRequest != null) {
            scoreRequest.cancel();
            scoreRequest = null;
        }
    }

}
