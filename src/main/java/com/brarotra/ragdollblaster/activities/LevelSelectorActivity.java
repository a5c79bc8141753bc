/*
 * Shows every level as a tile in one of three galleries, Easy, Medium and Hard, and starts the
 * chosen level. Each LevelAdapter builds ImageItemView tiles whose image marks the level as solved
 * or unsolved. Selecting or clicking a tile makes it the single highlighted tile across all
 * galleries and moves the shared selectedButton to that gallery's spot. On first display the saved
 * current level is restored as the selection. Pressing selectedButton queues a LoadLevelEvent for
 * the selection and closes the screen.
 */
package com.brarotra.ragdollblaster.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarotra.framework.ConfigStore;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.LoadLevelEvent;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.ragdollblaster.level.LevelManager;
import com.brarotra.ragdollblaster.scores.ScoreManager;
import com.brarotra.shootu.R;
import com.brarotra.shootu.serializable.ScoreStorage;

public class LevelSelectorActivity extends Activity {
    /**
     * 0.16 of screen height: 76 pixels on a 480-pixel-tall screen, so gallerySpacing is 38.
     */
    private static final int itemWidth = (int) (ScreenUtils.getScreenHeight() * 0.16f);
    private static final int itemHeight = itemWidth;
    private static final int gallerySpacing = itemWidth / 2;
    /**
     * Both drawables are static and shared by every tile; they are built once, at the item size,
     * when the class loads.
     */
    private static final BitmapDrawable unsolvedDrawable = ScreenUtils.createScaledDrawable(R.drawable.unsolved_item, itemWidth, itemHeight);
    private static final BitmapDrawable solvedDrawable = ScreenUtils.createScaledDrawable(R.drawable.solved_item, itemWidth, itemHeight);
    
    private int buttonSize = (int)(ScreenUtils.getScreenWidth() * 0.11f);
    /**
     * Counts selection callbacks across all three galleries together; while the count is below 3,
     * a callback takes the restore branch.
     */
    private int selectionEvents;
    /**
     * The one tile currently showing its score, across all galleries; it stays null until the
     * first selection.
     */
    private ImageItemView selectedView;
    private ScoreStorage.Mode selectedMode;
    private int selectedPosition;
    
    private ImageButton selectedButton;
    
    private ScoreStorage.Mode currentMode;
    private int currentLevel;
    
    /**
     * vx and vy go unchanged to ScreenUtils.centerView, both for the gallery and for
     * selectedButton on each selection, so the button is placed at the same spot as the gallery in
     * use. The listeners read currentMode, currentLevel and selectedButton, which onCreate assigns
     * only after the three galleries are built.
     */
    private Gallery createGallery(int id, float vx, float vy, ScoreStorage.Mode mode) {
        Gallery gallery = (Gallery) findViewById(id);
        LevelAdapter adapter = new LevelAdapter(LevelSelectorActivity.this, mode);
        gallery.setAdapter(adapter);
        gallery.setSpacing(gallerySpacing);
        ScreenUtils.centerView(gallery, vx, vy);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @SuppressWarnings("rawtypes")
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // The first selection events restore the current level's selection
                if (selectionEvents < 3) {
                    // The counter is shared by the three galleries, so the first three callbacks
                    // from any of them use up this branch. A gallery of another mode changes
                    // nothing here.
                    selectionEvents++;
                    if (currentMode.equals(mode)) {
                        // The reported tile is the saved level's when the gallery is already
                        // on it; otherwise the adapter builds one.
                        View v = adapter.getView(currentLevel, position == currentLevel ? view : null, gallery);
                        setSelectedLevel(mode, v, currentLevel);
                        ScreenUtils.centerView(selectedButton, vx, vy);
                        gallery.setSelection(currentLevel);
                    }

                } else {
                    // After the restore phase, each selection highlights the tile the gallery
                    // reports.
                    setSelectedLevel(mode, view, position);
                    ScreenUtils.centerView(selectedButton, vx, vy);
                }
            }

            @SuppressWarnings("rawtypes")
            @Override
            public void onNothingSelected(AdapterView parent) { }
        });
        
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // A tap highlights the tapped tile and moves selectedButton, just as a scroll
                // selection does.
                setSelectedLevel(mode, v, position);
                ScreenUtils.centerView(selectedButton, vx, vy);
            }
            
        });
        return gallery;
    }
    
    /**
     * Records the mode and position that selectedButton will load, turns off the score on the
     * previous tile and turns it on for this one. The view must be an ImageItemView, which every
     * LevelAdapter tile is.
     */
    private void setSelectedLevel(ScoreStorage.Mode mode, View view, int position) {
        selectedMode = mode;
        selectedPosition = position;
        
        if (selectedView != null)
            selectedView.showScore(false);
        ImageItemView imageView = (ImageItemView)view;
        imageView.showScore(true);
        selectedView = imageView;
    }
    
    private void loadCurrentLevel() {
        // The stored index is global across modes; LevelManager splits it into a mode and an index
        // within that mode. A missing value means global index 0.
        int currentLevelIndex = ConfigStore.getInstance().getInt("CurrentLevelIndex", 0);
        currentMode = LevelManager.getInstance().getMode(currentLevelIndex);
        currentLevel = LevelManager.getInstance().getIndexInMode(currentLevelIndex);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.levelselector_view);
        
        View view = findViewById(R.id.levelselector_view);
        view.setBackgroundDrawable(ScreenUtils.createCroppedDrawable(R.drawable.background, 0, 0, 800, 480));
        
        view = findViewById(R.id.button_moregames);
        ScreenUtils.fitViewToHeight(view, buttonSize);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse(getResources().getString(R.string.more_games_link)));  
                startActivity(browserIntent);
            }
        });

        createGallery(R.id.easyLevelGallery, 0.5f, 0.20f, ScoreStorage.Mode.Easy);
        createGallery(R.id.mediumLevelGallery, 0.5f, 0.48f, ScoreStorage.Mode.Medium);
        createGallery(R.id.hardLevelGallery, 0.5f, 0.75f, ScoreStorage.Mode.Hard);
        
        loadCurrentLevel();
        
        selectedButton = (ImageButton)findViewById(R.id.selected_item);
        // 1.8 item heights, 136 pixels for 76-pixel items, so the button is larger than the tile
        // it sits over.
        ScreenUtils.fitViewToHeight(selectedButton, (int)(itemHeight * 1.8f));
        selectedButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The global index is rebuilt from the selected mode and position, the reverse of
                // the split in loadCurrentLevel.
                EventManager.getInstance().enqueue(new LoadLevelEvent(LevelManager.getInstance().toGlobalIndex(selectedMode, selectedPosition)));
                finish();
            }
        });
    }
    
    public class LevelAdapter extends BaseAdapter {
        private Context context;

        private final ScoreStorage.Mode mode;
        
        public LevelAdapter(Context context, ScoreStorage.Mode mode) {
            this.context = context;
            this.mode = mode;
        }

        @Override
        public int getCount() {
            // Each adapter shows only its own mode's levels, and any other mode value gives an
            // empty gallery.
            switch (mode) {
            case Easy: return LevelManager.getInstance().getEasyCount();
            case Medium: return LevelManager.getInstance().getMediumCount();
            case Hard: return LevelManager.getInstance().getHardCount();
            default: return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // The position itself is the item, since a tile carries no other model object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageItemView view = (ImageItemView)convertView;
            if (view == null) {
                // A score of 0 is read as unsolved and picks the unsolved image; any other score
                // picks the solved one.
                int score = ScoreManager.getInstance().getScore(position, mode);
                if (score == 0) {
                    view = new ImageItemView(context, score, position, unsolvedDrawable);
                } else {
                    view = new ImageItemView(context, score, position, solvedDrawable);
                }
            }
            return view;
        }
    }
    
    /**
     * A gallery tile inflated from the textimage layout: an image plus a label. The label shows
     * the level number, or, when the tile is highlighted on a scored level, the word SCORE with
     * the score value.
     */
    public static class ImageItemView extends RelativeLayout {
        private final int score;
        private final int position;
        private TextView labelView;
        private TextView scoreView;
        private ImageView imageView;
        
        public ImageItemView(Context context, int score, int position, Drawable drawable) {
            super(context);
            
            this.score = score;
            this.position = position;
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            inflater.inflate(R.layout.textimage, this);
            // Gallery.LayoutParams at the item size keep every tile at itemWidth by itemHeight
            // inside the gallery.
            setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
            
            labelView = (TextView) findViewById(R.id.textimage_text);
            scoreView = (TextView) findViewById(R.id.textimage_text2);
            
            // The tile starts in the level-number state; the label views must be found before this
            // call.
            showScore(false);
            
            imageView = (ImageView) findViewById(R.id.textimage_image);
            imageView.setImageDrawable(drawable);
        }
        
        public void showScore(boolean showScore) {
            // Position 4 shows "5" in bold at size 20; with showScore true and a score of 350, it
            // shows SCORE in normal weight at size 12 plus "350". A score of 0 always shows the
            // number.
            if (showScore && score > 0) {
                labelView.setText("SCORE");
                labelView.setTypeface(Typeface.DEFAULT);
                labelView.setTextSize(12f);
                
                scoreView.setVisibility(View.VISIBLE);
                scoreView.setText(score + "");
            } else {
                labelView.setText((position + 1) + "");
                labelView.setTypeface(Typeface.DEFAULT_BOLD);
                labelView.setTextSize(20f);
                
                scoreView.setVisibility(View.GONE);
            }
            // Layout is requested because the label's size and the score view's visibility change
            // the space the tile needs.
            this.requestLayout();

        }
    }
}
