/*
 * Central game-state singleton. It tracks the mode and moves between main menu, play and game over
 * by resetting physics, scheduled updates, input and overlays. Heads come first from the built-in
 * providers and then from image files scanned from a heads directory, and thumbnails follows that
 * order so one slot number picks a head in both; selectedIndex counts only saved files.
 * attachActivity must run before anything that touches views or the handler, and it also does the
 * one-time loading and listener setup. Ragdoll templates are built lazily by getRagdolls and later
 * swapped per slot.
 */
package com.brarotra.ragdollblaster.game;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import com.brarotra.framework.bitmap.Callback;
import com.brarotra.framework.levels.StartAction;
import com.brarotra.framework.physics.EffectManager;
import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventManager;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.events.Listener;
import com.brarotra.framework.graphics.Renderable;
import com.brarotra.framework.graphics.sprite.BaseSprite;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.framework.touch.TouchManager;
import com.brarotra.framework.update.UpdateScheduler;
import com.brarotra.ragdollblaster.GLScreenView;
import com.brarotra.ragdollblaster.aiming.AimController;
import com.brarotra.ragdollblaster.entities.EraserEntity;
import com.brarotra.ragdollblaster.entities.ScoreOverlay;
import com.brarotra.ragdollblaster.entities.ragdoll.Ragdoll;
import com.brarotra.ragdollblaster.images.ImageFiles;
import com.brarotra.ragdollblaster.level.item.GroupManager;
import com.brarotra.ragdollblaster.ui.GameOverView;
import com.brarotra.ragdollblaster.ui.InGameMenuView;
import com.brarotra.ragdollblaster.ui.MainMenuView;
import com.brarotra.shootu.MainActivity;
import com.brarotra.shootu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameManager implements Listener, TouchManager.BatchListener {
	public enum Mode {
		MainMenu, Playing, Paused, GameOver
	}
	
	public static GameManager getInstance() {
		return instance;
	}

	@Override
	public void onEvent(Event inputEvent) {
		// Only MainMenu is handled; attachActivity posts it so the menu is shown through the event
		// queue.
		switch (inputEvent.getType()) {
		case MainMenu:
			showMainMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBatch(int[] keys, int size) {
		// Only the first size entries are read, and each menu key flips the menu once, so two menu
		// keys in one batch cancel out.
		for (int i = 0; i < size; i++) {
			switch (keys[i]) {
			case KeyEvent.KEYCODE_MENU:
				toggleMenu();
				break;
			default:
				break;
			}
		}
	}

	public void attachActivity(MainActivity activity) {
		// Views are rebound on every attach because a new activity brings new view objects;
		// loading and registration run only on the first attach.
		this.activity = activity;
		bindViews();
		
		if (!initialized) {
			ensureHeadsDir();
			loadHeads();
			reloadThumbnails();
			registerEvents();
			TouchManager.getInstance().addBatchListener(this);
			initialized = true;
		}
		
		// Restores the screen for the current mode, treating a null mode as main menu; the
		// MainMenu event reaches onEvent only because registerEvents has already run.
		if (mode == null || mode.equals(Mode.MainMenu))
			EventManager.getInstance().post(EventType.MainMenu);
		else if (isPaused())
			flipInGameMenu();
		else if (isGameOver())
			showGameOver();
	}

	public int getBuiltinCount() {
		return providers.length;
	}

	public int getSelectedSlot() {
		// With four providers, a selectedIndex of -1 gives 3 and a selectedIndex of 2 gives 6.
		return getBuiltinCount() + selectedIndex;
	}

	public void reloadThumbnails() {
		// Rebuilds from scratch: one head region per provider in provider order, then one file
		// texture per saved head in the map's iteration order, which removeHead also relies on.
		thumbnails.clear();
		for (RagdollProvider provider : providers) {
			BaseSprite baseSprite = new BaseSprite();
			baseSprite.setRegionById(Integer.valueOf(provider.getHeadResId()));
			thumbnails.add(baseSprite);
		}
		for (Map.Entry<String, File> entry : savedFiles.entrySet()) {
			BaseSprite baseSprite = new BaseSprite();
			baseSprite.setTexture(TextureManager.getInstance().addFileTexture(entry.getValue()));
			thumbnails.add(baseSprite);
		}
	}

	public void setSelectedIndex(int slot) {
		// Converts a thumbnail slot to an index among saved files, clamped at -1; with four
		// providers, slot 6 gives 2 and any slot below 3 gives -1.
		selectedIndex = slot - getBuiltinCount();
		if (selectedIndex < -1)
			selectedIndex = -1;
	}
	
	public int getHeadCount() {
		return thumbnails.size();
	}
	
	public Bitmap getThumbnail(int index) {
		return thumbnails.get(index).cropBitmap();
	}
	
	public Ragdoll.RagdollTemplate[] getRagdolls() {
		// Built once, with one template per provider in provider order; later calls return the
		// same array.
		if (ragdolls == null) {
			ragdolls = new Ragdoll.RagdollTemplate[4];
			ragdolls[0] = providers[0].createRagdoll();
			ragdolls[1] = providers[1].createRagdoll();
			ragdolls[2] = providers[2].createRagdoll();
			ragdolls[3] = providers[3].createRagdoll();
		}
		
		return ragdolls;
	}

	public void setRagdoll(int headIndex, int ragdollIndex, int slot) {
		// Requires getRagdolls to have run, because ragdolls is null before that; slots past the
		// array are ignored. The chosen thumbnail's image replaces the fresh template's own head
		// image.
		if (slot < ragdolls.length) {
			ragdolls[slot] = providers[ragdollIndex].createRagdoll();
			ragdolls[slot].head.applySprite(thumbnails.get(headIndex));
		}
	}
	
	public void loadRagdolls(int headIndex, int ragdollIndex) {
		// Every slot gets the same body type and the same head.
		for (int i = 0; i < ragdolls.length; i++) {
			setRagdoll(headIndex, ragdollIndex, i);
		}
	}
	
	public int getPreviewId(int index) {
		return providers[index].getPreviewResId();
	}
	
	public int getProviderCount() {
		return providers.length;
	}
	
	public void addHead(File file, String name) {
		// A duplicate name replaces the stored file; the new head's position is then found by
		// walking the map, because a hash map's order can shift when entries are added.
		savedFiles.put(name, file);
		selectedIndex = -1;
		int index = 0;
		for (Map.Entry<String, File> entry : savedFiles.entrySet()) {
			if (entry.getKey().equals(name))
				selectedIndex = index;
			index++;
		}
	}

	public boolean removeHead(int index) {
		// index is a thumbnail slot, and built-in heads fill the first providers.length slots and
		// are refused; with four providers, index 5 removes the second saved file in map order.
		int relativeIndex = index - providers.length;
		if (relativeIndex < 0)
			return false;

		int textureId = thumbnails.get(index).getTexture();
		TextureManager.getInstance().releaseTexture(textureId);
		// The key is chosen by its position in the key set, which matches thumbnail order only
		// while the map is unchanged since reloadThumbnails last ran.
		String fileName = (String) savedFiles.keySet().toArray()[relativeIndex];
		savedFiles.get(fileName).delete();
		savedFiles.remove(fileName);
		
		// The selection moves back by one, clamped at -1, and the thumbnails are rebuilt without
		// the removed head.
		selectedIndex--;
		if (selectedIndex < -1)
			selectedIndex = -1;
		reloadThumbnails();
		return true;
	}
	
	public void toggleMenu() {
		if (isPlaying() || isPaused())
			flipInGameMenu();
	}
	
	public void setMode(Mode state) {
		mode = state;
	}
	
	public void startGame(StartAction startAction) {
		// A null action leaves the current state untouched.
		if (startAction == null)
			return;
		
		// Clearing first means the start action builds the level into empty scheduler and physics
		// state; physics stays paused from resetGame until the fade-in callback runs.
		resetGame();
		
		mode = Mode.Playing;
		MainMenuView.getInstance().setActive(false);
		startAction.start();
		GroupManager.getInstance().connectAll();
		EventManager.getInstance().post(EventType.GameBegin);
		final EraserEntity eraser = new EraserEntity(R.drawable.background, false);
		eraser.setCallback(new Callback() {
			@Override
			public void execute() {
				eraser.unschedule();
				EffectManager.getInstance().setPaused(false);
				EffectManager.getInstance().setGravity(0f, 8f);
				GLScreenView.changeManipulator(AimController.getInstance());
			}
		});
		eraser.fadeIn();
		eraser.setScale(0.3f);
		eraser.setRenderPriority(Renderable.PRIORITY.HIGHEST);
		eraser.setRegistered(true);
	}
	
	public void showMainMenu() {
		// Physics runs again here, but with zero gravity.
		resetGame();
		mode = Mode.MainMenu;
		MainMenuView.getInstance().setActive(true);
		
		EffectManager.getInstance().setPaused(false);
		EffectManager.getInstance().setGravity(0, 0);
	}
	
	public void showGameOver() {
		mode = Mode.GameOver;
		
		// The view change goes through the activity's handler instead of running on the calling
		// thread.
		activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				gameOverView.show();
			}		
		});
		
		EraserEntity eraser = new EraserEntity(R.drawable.background, false);
		eraser.setRenderPriority(Renderable.PRIORITY.HIGHEST);
		eraser.setRegistered(true);
	}
	
	public boolean isMainMenu() {
		// mode is null until first set, so these checks throw before then; attachActivity tests
		// for null before calling them.
		return mode.equals(Mode.MainMenu);
	}
	
	public boolean isPlaying() {
		return mode.equals(Mode.Playing);
	}
	
	public boolean isPaused() {
		return mode.equals(Mode.Paused);
	}
	
	public boolean isGameOver() {
		return mode.equals(Mode.GameOver);
	}
	

	/**
	 * Created eagerly; the constructor is private, so this is the only instance.
	 */
	private static GameManager instance = new GameManager();
	
	private MainActivity activity;
	private boolean initialized;
	private final RagdollProvider[] providers;
	private final int maxFiles;
	private HashMap<String, File> savedFiles = new HashMap<String, File>();
	private ArrayList<BaseSprite> thumbnails = new ArrayList<BaseSprite>();
	/**
	 * Index of the selected head among saved files only; -1 means none of them is selected.
	 */
	private int selectedIndex = -1;
	private Mode mode;
	private Ragdoll.RagdollTemplate[] ragdolls;
	
	private GameOverView gameOverView;
	private InGameMenuView inGameMenuView;
	
	private GameManager() {
		maxFiles = 64;
		// Provider order fixes the built-in slot numbers and the template indices in getRagdolls.
		providers = new RagdollProvider[] {
				new SpidermanProvider(this),
				new Atlas1Provider(this),
				new Atlas2Provider(this),
				new Atlas3Provider(this)
		};
	}
	
	private void bindViews() {
		gameOverView = (GameOverView) activity.findViewById(R.id.gameover_view);
		inGameMenuView = (InGameMenuView) activity.findViewById(R.id.ingamemenu_view);
	}
	
	private void registerEvents() {
		EventManager.getInstance().addListener(EventType.MainMenu, this);
	}
	
	private void flipInGameMenu() {
		activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				inGameMenuView.flip();
			}
		});
	}
	
	private void resetGame() {
		// Input is detached first, then scheduled updates are cleared and physics is paused and
		// emptied, so nothing from the previous screen keeps running.
		GLScreenView.changeManipulator(null);
		AimController.getInstance().reset();
		
		ScoreOverlay.getInstance().setActive(false);
		UpdateScheduler.getInstance().clear();
		EffectManager.getInstance().setPaused(true);
		EffectManager.getInstance().clear();
		EventManager.getInstance().markAllHandled();
		activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				gameOverView.setVisibility(View.INVISIBLE);
			}		
		});
	}

	private void ensureHeadsDir() {
		// Creates the fixed heads directory, and any missing parents, if it does not exist.
		File heads = new File("/sdcard/myhero/heads/");
		if (!heads.exists())
			heads.mkdirs();
	}

	private void loadHeads() {
		ArrayList<File> files = new ArrayList<File>();
		ArrayList<String> keys = new ArrayList<String>();

		// scanImages fills keys and files as parallel lists, so entry i of one belongs with entry
		// i of the other.
		ImageFiles.scanImages("/sdcard/myhero/heads/", keys, files);
		for (int i = 0; i < keys.size(); i++)
			savedFiles.put(keys.get(i), files.get(i));
	}
	
	/**
	 * Supplies one built-in ragdoll: a template factory plus the resource ids of its head
	 * thumbnail and its preview image.
	 */
	interface RagdollProvider {
		Ragdoll.RagdollTemplate createRagdoll();

		int getHeadResId();

		int getPreviewResId();
	}
}
