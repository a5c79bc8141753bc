/*
 * Keeps the ordered list of level XML resources, reacts to level events, and loads a level by
 * parsing its XML through a shared reader and passing the result to GameManager. registerItemTypes
 * must run before any load or count query, because it registers the item parsers and builds
 * levelSets and levelIds. Levels use one global index: easy levels first, then medium, then hard.
 * toGlobalIndex, getMode and getIndexInMode convert between that index and a mode plus an index
 * within the mode. When a level finishes, elapsed seconds and the shot count are recorded with
 * ScoreManager and the game-over screen is shown.
 */
package com.brarotra.ragdollblaster.level;


import com.brarotra.framework.ConfigStore;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.Listener;
import com.brarotra.framework.events.LoadLevelEvent;
import com.brarotra.framework.physics.EffectManager;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.framework.xml.ResourceList;
import com.brarotra.framework.xml.XmlData;
import com.brarotra.framework.xml.XmlReader;
import com.brarotra.ragdollblaster.game.GameManager;
import com.brarotra.ragdollblaster.level.item.BlockItem;
import com.brarotra.ragdollblaster.level.item.BridgeItem;
import com.brarotra.ragdollblaster.level.item.CannonItem;
import com.brarotra.ragdollblaster.level.item.CircleItem;
import com.brarotra.ragdollblaster.level.item.GroundItem;
import com.brarotra.ragdollblaster.level.item.GroupManager;
import com.brarotra.ragdollblaster.level.item.JointItem;
import com.brarotra.ragdollblaster.level.item.SpringItem;
import com.brarotra.ragdollblaster.level.item.TargetItem;
import com.brarotra.ragdollblaster.level.item.TextItem;
import com.brarotra.ragdollblaster.level.item.TriangleItem;
import com.brarotra.ragdollblaster.aiming.AimController;
import com.brarotra.ragdollblaster.scores.ScoreManager;
import com.brarotra.shootu.R;
import com.brarotra.shootu.serializable.ScoreStorage;

public class LevelManager implements Listener {

    /**
     * Created eagerly, so the constructor's listener registrations happen when this class is
     * initialised.
     */
    private static LevelManager instance = new LevelManager();

    public static LevelManager getInstance() {
        return instance;
    }

    /**
     * Global index into levelIds of the level being played, kept in 0..length-1 by the wrap in
     * loadLevel and in the LevelDown branch.
     */
    private int currentIndex;
    /**
     * Order is fixed as easy, medium, hard; getEasyCount, getMediumCount and getHardCount read
     * positions 0, 1 and 2.
     */
    private ResourceList[] levelSets;
    private int[] levelIds;
    /**
     * Every level is parsed through this one reader, so it holds the item types registered in
     * registerItemTypes.
     */
    private XmlReader xmlHelper = new XmlReader();
    /**
     * Wall-clock milliseconds at the end of the latest loadLevel; onLevelFinished measures play
     * time from here.
     */
    private long startTime;

    /**
     * All five subscribed event types are dispatched in onEvent.
     */
    private LevelManager() {
        EventManager.getInstance().addListener(EventType.LevelUp, this);
        EventManager.getInstance().addListener(EventType.LevelDown, this);
        EventManager.getInstance().addListener(EventType.LoadLevel, this);
        EventManager.getInstance().addListener(EventType.LevelFinished, this);
        EventManager.getInstance().addListener(EventType.Restart, this);
    }

    private XmlData parseLevel(int id) {
        // The id is a compiled XML resource, read through the current activity's resources.
        return xmlHelper.parse(ScreenUtils.getActivity().getResources().getXml(id));
    }

    private void nextLevel() {
        // Wraps from the last level to the first, e.g. with 20 levels index 19 loads 0.
        if (currentIndex < levelIds.length - 1)
            loadLevel(currentIndex + 1);
        else
            loadLevel(0);
    }

    // Collects the easy, medium and hard level resources into one flat list of ids.
    private void initLevelIds() {
        // The order of these sets fixes the global order of levels and must match the positions
        // used by the count getters.
        levelSets = new ResourceList[]{new ResourceList(R.xml.class, "level"),
                new ResourceList(R.xml.class, "mediumlevel"),
                new ResourceList(R.xml.class, "hardlevel")};

        // Sizes are summed first so the flat array is allocated once.
        int count = 0;
        for (ResourceList levelSet : levelSets)
            count += levelSet.getCount();

        levelIds = new int[count];

        int startIndex = 0;
        for (ResourceList levelSet : levelSets) {
            // Each set is copied right after the previous one: with 8 easy and 6 medium levels,
            // medium ids fill 8..13 and hard ids start at 14.
            System.arraycopy(levelSet.getIds(), 0, levelIds, startIndex, levelSet.getCount());
            startIndex += levelSet.getCount();
        }
    }

    /**
     * Adds the sizes of the sets before the mode: with 8 easy and 6 medium levels, (Hard, 2) gives
     * 2 + 8 + 6 = 16, and Easy indices are unchanged.
     */
    public int toGlobalIndex(ScoreStorage.Mode mode, int index) {
        int globalIndex = index;
        switch (mode) {
            case Easy:
                break;
            case Medium:
                globalIndex += getEasyCount();
                break;
            case Hard:
                globalIndex += getEasyCount() + getMediumCount();
        }
        return globalIndex;
    }

    public void loadLevel(int index) {
        ConfigStore.getInstance().putInt("CurrentLevelIndex", index);

        // An index at or past the end wraps to the first level.
        currentIndex = index >= levelIds.length ? 0 : index;
        // Groups are emptied before the new level is built, so actors from the previous level are
        // not chained with the new ones.
        GroupManager.getInstance().clear();

        XmlData data = parseLevel(levelIds[currentIndex]);
        GameManager.getInstance().startGame(data);

        // Set after startGame, so time spent building the level is not counted as play time.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getType()) {
            case LevelUp:
                nextLevel();
                break;
            case LevelDown:
                // Steps back one level, wrapping from the first to the last, then rebuilds through
                // reloadLevel.
                if (currentIndex > 0) {
                    currentIndex--;
                } else
                    currentIndex = levelIds.length - 1;

                reloadLevel();
                break;
            case LoadLevel:
                // The LoadLevel type is expected to arrive as a LoadLevelEvent, which carries the
                // global index to load.
                LoadLevelEvent loadLevelEvent = (LoadLevelEvent) event;
                loadLevel(loadLevelEvent.getLevel());
                break;
            case LevelFinished:
                onLevelFinished();
                break;
            case Restart:
                reloadLevel();
                break;
        }
    }

    /**
     * Subtracts set sizes in turn: with 8 easy and 6 medium levels, 10 becomes 2 and is Medium,
     * while 15 becomes 7 and is Hard. Any index past the medium set counts as Hard.
     */
    public ScoreStorage.Mode getMode(int index) {
        ScoreStorage.Mode mode;
        if (index < getEasyCount())
            mode = ScoreStorage.Mode.Easy;
        else {
            index -= getEasyCount();
            if (index < getMediumCount())
                mode = ScoreStorage.Mode.Medium;
            else {
                index -= getMediumCount();
                mode = ScoreStorage.Mode.Hard;
            }
        }
        return mode;
    }

    /**
     * Registers one parser object per element type with the shared reader, then builds the level
     * list.
     */
    public void registerItemTypes() {
        xmlHelper.register(new TextItem());
        xmlHelper.register(new CannonItem());
        xmlHelper.register(new GroundItem());
        xmlHelper.register(new SpringItem());
        xmlHelper.register(new BlockItem());
        xmlHelper.register(new TriangleItem());
        xmlHelper.register(new CircleItem());
        xmlHelper.register(new BridgeItem());
        xmlHelper.register(new TargetItem());
        xmlHelper.register(new JointItem());

        initLevelIds();
    }

    /**
     * Inverse of toGlobalIndex: with 8 easy and 6 medium levels, global 16 gives 8 and then 2.
     */
    public int getIndexInMode(int index) {
        if (index >= getEasyCount()) {
            index -= getEasyCount();
            if (index >= getMediumCount())
                index -= getMediumCount();
        }
        return index;
    }

    public String getProgressText() {
        int count = getLevelCount();
        // One-based, e.g. "3/20"; empty until levels are initialised.
        return count > 0 ? (currentIndex + 1) + "/" + count : "";
    }

    public int getLevelCount() {
        // Returns 0 before registerItemTypes has run, unlike the per-mode getters, which need
        // levelSets.
        return levelIds != null ? levelIds.length : 0;
    }

    public int getEasyCount() {
        return levelSets[0].getCount();
    }

    public int getMediumCount() {
        return levelSets[1].getCount();
    }

    public int getHardCount() {
        return levelSets[2].getCount();
    }

    public void reloadLevel() {
        // Parses the current level from XML again, which also restarts the timer.
        loadLevel(currentIndex);
    }

    public void onLevelFinished() {
        // Effects and aiming are flagged finished before the score is taken.
        EffectManager.getInstance().setFinished(true);
        AimController.getInstance().setFinished(true);

        // Elapsed play time in seconds.
        int time = (int) ((System.currentTimeMillis() - startTime) * 0.001f);
        // The score is filed under the mode and the index within it, so each mode keeps its own
        // numbering. The elapsed time is truncated, e.g. 12,345 ms gives 12.
        ScoreManager.getInstance().recordScore(
                getIndexInMode(currentIndex), time, AimController.getInstance().getShotCount(), getMode(currentIndex));
        GameManager.getInstance().showGameOver();
    }

    public int getLastScore() {
        return ScoreManager.getInstance().getLastScore();
    }
}
