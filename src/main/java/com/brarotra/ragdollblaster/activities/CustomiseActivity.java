/*
 * Lets the player pick a head and a body from two horizontal galleries and apply them to the
 * ragdoll through GameManager. onCreate sets up the full-screen layout, then initGalleries and
 * initButtons wire the listeners. Selecting a head records its index and shows the delete button
 * only for user-added heads. The head gallery is rebuilt when browsing through HeadChooseActivity
 * reports a new picture and after a successful delete. Confirm passes both selected positions to
 * GameManager and closes the screen.
 */
package com.brarotra.ragdollblaster.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.ragdollblaster.customise.HeadChooseActivity;
import com.brarotra.ragdollblaster.game.GameManager;
import com.brarotra.shootu.R;

public class CustomiseActivity extends Activity {
	private Gallery headGallery, bodyGallery;
	private int buttonSize;
	
	private final int defaultIndex = 0;
    /**
     * Set while a delete click is being handled; a click that finds it set returns at once.
     */
    private boolean deleting = false;
   
    /**
     * A new adapter is built so its count and cached views match GameManager's current head list.
     * Then GameManager's selected slot is selected again.
     */
    private void refreshHeadGallery()
    {
        headGallery.setAdapter(new HeadAdapter(this));
        headGallery.setSpacing(HeadAdapter.itemWidth / 4);
        headGallery.setSelection(GameManager.getInstance().getSelectedSlot());
    }
    
    private void initGalleries() {
        headGallery = (Gallery) findViewById(R.id.headGallery);
        headGallery.setAdapter(new HeadAdapter(this));
        headGallery.setSpacing(HeadAdapter.itemWidth / 4);
        
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)headGallery.getLayoutParams();
        // This is 10% of the body item height, 19 pixels when items are 192. The body gallery
        // below takes the negative of the same value, which draws the two galleries closer
        // together.
        params.topMargin = (int)(BodyAdapter.itemHeight * 0.1f);
        
        bodyGallery = (Gallery) findViewById(R.id.bodyGallery);
        // Body spacing is a sixth of the item width, 32 pixels for 192-pixel items, while heads
        // use a quarter of theirs.
        bodyGallery.setAdapter(new BodyAdapter(this));
        bodyGallery.setSpacing(BodyAdapter.itemWidth / 6);
        
        params = (LinearLayout.LayoutParams)bodyGallery.getLayoutParams();
        params.topMargin = (int)(-BodyAdapter.itemHeight * 0.1f);

        headGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Only heads added by the user can be deleted
                if (position >= GameManager.getInstance().getBuiltinCount()) {
                    // With three built-in heads, positions 0 to 2 take the else branch and
                    // positions 3 onward take this one.
                    setDeleteButtonVisible(true);
                } else {
                    setDeleteButtonVisible(false);
                }
                // The selection is stored in GameManager every time it changes, not only when the
                // player confirms.
                GameManager.getInstance().setSelectedIndex(position);
            }

            @SuppressWarnings("rawtypes")
            @Override
            public void onNothingSelected(AdapterView parent) { }
        });
    }
    
    private void initButtons() {
    	View button = findViewById(R.id.button_back);
    	ScreenUtils.measureAndFitHeight(button, buttonSize, RenderContext.getScreenWidth(), RenderContext.getScreenHeight());
    	button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	button = findViewById(R.id.button_confirm);
    	ScreenUtils.measureAndFitHeight(button, buttonSize, RenderContext.getScreenWidth(), RenderContext.getScreenHeight());
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Positions are read from the galleries at the moment of confirming, and
                // loadRagdolls receives the head and body indices as they stand.
                int headPos = headGallery.getSelectedItemPosition();
                int bodyPos = bodyGallery.getSelectedItemPosition();
                GameManager.getInstance().loadRagdolls(headPos, bodyPos);
				finish();
			}
		});
        
        button = findViewById(R.id.button_browse);
        ScreenUtils.measureAndFitHeight(button, buttonSize, RenderContext.getScreenWidth(), RenderContext.getScreenHeight());
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(CustomiseActivity.this, HeadChooseActivity.class);
                // Request code 0 is the one onActivityResult checks before deciding whether to
                // rebuild the head gallery.
                startActivityForResult(i, 0);
            }
        });
        
        button = findViewById(R.id.button_deletehead);
        ScreenUtils.measureAndFitHeight(button, buttonSize, RenderContext.getScreenWidth(), RenderContext.getScreenHeight());
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (deleting)
                    return;
                
                deleting = true;
                int selected = headGallery.getSelectedItemPosition();
                // removeHead reports whether the head was removed. On success the gallery is
                // rebuilt so the thumbnail disappears; otherwise an alert is shown.
                if (GameManager.getInstance().removeHead(selected))
                {
                    refreshHeadGallery();
                }
                else
                {
                    AlertDialog dialog = new AlertDialog.Builder(CustomiseActivity.this)
                    .setTitle("it can't be deleted")
                    .setPositiveButton(R.string.head_ok, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
                    dialog.show();
                }
                deleting = false;
            }
        });
        
        button = findViewById(R.id.button_moregames);
    	ScreenUtils.measureAndFitHeight(button, buttonSize, RenderContext.getScreenWidth(), RenderContext.getScreenHeight());
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
			            Uri.parse(getResources().getString(R.string.more_games_link)));  
			    // Opens the more_games_link string resource in whichever app handles ACTION_VIEW
			    // for it.
			    startActivity(browserIntent);
			}
		});
    }
    
    public void setDeleteButtonVisible(boolean isVisible)
    {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the surrounding
        // buttons do not move as the selection changes.
        View deleteButton = findViewById(R.id.button_deletehead);
        if (isVisible)
        {
            deleteButton.setVisibility(View.VISIBLE);   
        }
        else
        {
            deleteButton.setVisibility(View.INVISIBLE);

        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // The gallery is rebuilt only when the chooser reports a new picture; the extra
            // defaults to false, and a chooser left with no result reports none.
            boolean newPicAdd = data != null && data.getBooleanExtra("NewPicAdd", false);
            if (newPicAdd)
                refreshHeadGallery();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.customize_view);
        
        View view = findViewById(R.id.customize_view);
        // Set background
        Resources res = getResources();
        BitmapDrawable bitmapDrawable = (BitmapDrawable)res.getDrawable(R.drawable.background);
        bitmapDrawable = ScreenUtils.cropDrawable(bitmapDrawable, 0, 0, 800, 480);
        view.setBackgroundDrawable(bitmapDrawable);
        
        // This is 11% of the display width, 88 pixels on an 800-pixel-wide display. It must be set
        // here, before initButtons reads it.
        buttonSize = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.11f);
        
        initGalleries();
        initButtons();
    }
}
