package com.brarotra.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.framework.network.HttpThread;
import com.brarotra.ragdollblaster.GLScreenView;
import com.brarotra.ragdollblaster.game.GameManager;
import com.brarotra.shootu.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone around the game: its GL thread and touch screen. It starts MainActivity
 * under Robolectric on an 800x480 landscape screen, gives the GL view a surface from the GL
 * stand-in (a new one each time MainActivity resumes, as GLSurfaceView gets on a phone) and draws
 * 60 frames a second, advancing the clock and idling the main looper each frame. Like the phone
 * it starts the activities the app starts, hands their results back when they finish, and goes
 * back on back. User actions go in as MotionEvents and KeyEvents; describe() tells what the
 * screen shows.
 */
public class FrameDriver
{
    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;
    public static final int FPS = 60;

    /** A screen on the back stack: one of the app's activities, or another app's (controller null). */
    private static class Entry
    {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Intent outside;

        Entry(ActivityController<? extends Activity> controller, int requestCode, Intent outside)
        {
            this.controller = controller;
            this.requestCode = requestCode;
            this.outside = outside;
        }
    }

    /** Bucket list of the render queue that notes which renderable is being drawn. */
    private class RecordingList extends ArrayList<Object>
    {
        RecordingList(Collection<?> items)
        {
            super(items);
        }

        FrameDriver driver()
        {
            return FrameDriver.this;
        }

        @Override
        public Object get(int index)
        {
            Object renderable = super.get(index);
            drawing = renderable;
            drawn.put(renderable, new ArrayList<Integer>());
            return renderable;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<Entry>();
    private final List<String> notes = new ArrayList<String>();
    private final List<Intent> outsideIntents = new ArrayList<Intent>();
    private final Set<String> filesBefore = new HashSet<String>();
    private final boolean sdcardBefore;
    private GL10 gl;
    private boolean surfaceNeeded;
    private boolean closed;
    private long frameCount;
    private boolean rendered;
    private Object drawing;
    private Map<Object, List<Integer>> drawn = new LinkedHashMap<Object, List<Integer>>();

    public FrameDriver()
    {
        File sdcard = new File("/sdcard");
        sdcardBefore = sdcard.exists();
        listFiles(sdcard, filesBefore);
    }

    /** Starts MainActivity, gives its GL view a surface and draws the first frame. */
    public FrameDriver start()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        stack.push(new Entry(controller, -1, null));
        surfaceNeeded = true;
        frame();
        return this;
    }

    // ---- the phone's loop ----

    public void frames(int count)
    {
        for (int i = 0; i < count && !closed; i++)
            frame();
    }

    public void seconds(float seconds)
    {
        frames(Math.round(seconds * FPS));
    }

    private void frame()
    {
        if (isMainInFront())
            draw();

        // 16 or 17 ms, so that 60 frames make one second.
        long ms = (frameCount + 1) * 1000 / FPS - frameCount * 1000 / FPS;
        frameCount++;
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        settle();
    }

    private void draw()
    {
        // The renderer's callbacks run here, on the calling thread between looper tasks, whereas a
        // phone's GLSurfaceView calls them on its own GL thread alongside the main thread.
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) glView();
        if (surfaceNeeded)
        {
            gl = GLStandIn.create();
            GLStandIn.setDrawListener(gl, new GLStandIn.DrawListener()
            {
                @Override
                public void onDraw(int textureName)
                {
                    List<Integer> list = drawn.get(drawing);
                    if (list != null)
                        list.add(textureName);
                }
            });
            // The EGLConfig handed over is null, where a phone's GLSurfaceView passes the config
            // it chose, so a renderer that reads it gets nothing here.
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
            surfaceNeeded = false;
        }

        recordRenderQueue();
        drawing = null;
        drawn = new LinkedHashMap<Object, List<Integer>>();
        renderer.onDrawFrame(gl);
        rendered = true;
    }

    /** Lets network threads finish, runs what they posted, and follows the activities. */
    private void settle()
    {
        boolean waited;
        do
        {
            waited = joinNetworkThreads();
            runDueTasks();
            followActivities();
        }
        while (waited && !closed);
    }

    /**
     * Runs the main looper's due tasks, at most 1000 at one instant: a task that posts itself again
     * (a gallery's fling) goes on in the next frame, once the clock has moved, as on a phone.
     */
    private static void runDueTasks()
    {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !looper.isIdle(); i++)
            looper.runOneTask();
    }

    /** The score-server stand-in answers at once: a request finishes within the frame it is made in. */
    private boolean joinNetworkThreads()
    {
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        while (group.getParent() != null)
            group = group.getParent();
        Thread[] threads = new Thread[group.activeCount() + 16];
        int count = group.enumerate(threads);
        boolean waited = false;
        for (int i = 0; i < count; i++)
        {
            if (threads[i] instanceof HttpThread && threads[i].isAlive())
            {
                try
                {
                    // The frame waits here up to 15 seconds for each live HttpThread, whereas on a
                    // phone frames go on drawing while a request is under way.
                    threads[i].join(15000);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                waited = true;
            }
        }
        return waited;
    }

    private void followActivities()
    {
        boolean changed = true;
        while (changed && !closed && !isOutsideInFront())
        {
            changed = false;
            ShadowActivity.IntentForResult started = shadowOf(front()).getNextStartedActivityForResult();
            if (started != null)
            {
                launch(started.intent, started.requestCode);
                changed = true;
            }
            else if (front().isFinishing())
            {
                finishFront();
                changed = true;
            }
        }
    }

    private void launch(Intent intent, int requestCode)
    {
        Class<? extends Activity> activityClass = null;
        // Only an intent naming a class that loads is started as one of the app's activities.
        // Android also resolves implicit intents through intent filters, which can match the app's
        // own activities, but any intent without a component, or with a class not found, is
        // treated here as another app.
        if (intent.getComponent() != null)
        {
            try
            {
                activityClass = Class.forName(intent.getComponent().getClassName(), true,
                        FrameDriver.class.getClassLoader()).asSubclass(Activity.class);
            }
            catch (ClassNotFoundException e)
            {
                activityClass = null;
            }
        }

        Entry below = stack.peek();
        below.controller.pause();
        if (activityClass == null)
        {
            // Another app's screen (the browser): it covers the game until back.
            outsideIntents.add(intent);
            below.controller.saveInstanceState(new Bundle()).stop();
            stack.push(new Entry(null, requestCode, intent));
            return;
        }

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        below.controller.saveInstanceState(new Bundle()).stop();
        stack.push(new Entry(controller, requestCode, null));
    }

    private void finishFront()
    {
        Entry top = stack.pop();
        if (top.controller != null)
            top.controller.pause();
        if (stack.isEmpty())
        {
            top.controller.stop().destroy();
            closed = true;
            notes.add("the app closed");
            return;
        }

        Entry below = stack.peek();
        below.controller.restart();
        if (top.requestCode >= 0)
        {
            // Another app's screen always hands back RESULT_CANCELED with no data, whatever that
            // app might set on a phone.
            if (top.controller == null)
                shadowOf(below.controller.get()).callOnActivityResult(top.requestCode, Activity.RESULT_CANCELED, null);
            else
                shadowOf(below.controller.get()).callOnActivityResult(top.requestCode,
                        shadowOf(top.controller.get()).getResultCode(), shadowOf(top.controller.get()).getResultIntent());
        }
        below.controller.resume();
        if (top.controller != null)
            top.controller.stop().destroy();
        if (below.controller.get() instanceof MainActivity)
            surfaceNeeded = true;
    }

    // ---- user actions ----

    public void tap(int x, int y)
    {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(down, MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    public void drag(int x1, int y1, int x2, int y2)
    {
        final int steps = 10;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        frame();
        for (int i = 1; i <= steps && !closed; i++)
        {
            touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            frame();
        }
        touch(down, MotionEvent.ACTION_UP, x2, y2);
        frames(2);
    }

    private void touch(long downTime, int action, int x, int y)
    {
        if (closed || isOutsideInFront())
            return;
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        Dialog dialog = dialog();
        if (dialog != null)
            dialog.dispatchTouchEvent(event);
        else
            front().dispatchTouchEvent(event);
        event.recycle();
        settle();
    }

    /** Presses and releases a key on the dialog in front, else on the activity in front. */
    public void key(int keyCode)
    {
        if (closed)
            return;
        if (isOutsideInFront())
        {
            // Only back matters here: it leaves the other app.
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                finishFront();
                settle();
                frames(2);
            }
            return;
        }
        // These KeyEvents carry down and event times of 0 and a repeat count of 0, unlike a
        // phone's, which carry uptime stamps, so code that times a key press sees zero.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        Dialog dialog = dialog();
        if (dialog != null)
        {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        }
        else
        {
            front().dispatchKeyEvent(down);
            front().dispatchKeyEvent(up);
        }
        settle();
        frames(2);
    }

    /** "menu" or "back". */
    public void key(String name)
    {
        if (name.equalsIgnoreCase("menu"))
            key(KeyEvent.KEYCODE_MENU);
        else if (name.equalsIgnoreCase("back"))
            key(KeyEvent.KEYCODE_BACK);
        else
            throw new IllegalArgumentException("unknown key " + name);
    }

    /**
     * Clicks a view of the dialog in front or of the activity in front, named by its id
     * (username_edit, button1) or its text (OK); positive, negative and neutral name a dialog's
     * buttons.
     */
    public void click(String name)
    {
        View view = findView(name);
        if (view == null)
            throw new IllegalArgumentException("no view " + name + " on the screen");
        // performClick calls the click handling directly. No touch events reach the view, so its
        // touch listeners and pressed state are skipped, unlike a finger press on a phone.
        view.performClick();
        settle();
        frames(2);
    }

    public void type(String name, String text)
    {
        View view = findView(name);
        if (!(view instanceof TextView))
            throw new IllegalArgumentException("no text field " + name + " on the screen");
        // The text then goes in at once through setText, with no key events or input-method
        // commits such as typing on a phone gives, so key listeners on the field are not called.
        view.requestFocus();
        ((TextView) view).setText(text);
        settle();
        frames(1);
    }

    /**
     * One action of the start command: tap X Y, drag X1 Y1 X2 Y2, key menu|back, click NAME,
     * type NAME TEXT, wait SECONDS.
     */
    public void perform(String action)
    {
        String[] words = action.trim().split("\\s+", 3);
        String verb = words[0].toLowerCase();
        if (verb.equals("tap"))
            tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
        else if (verb.equals("drag"))
        {
            String[] p = action.trim().split("\\s+");
            drag(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
        }
        else if (verb.equals("key"))
            key(words[1]);
        else if (verb.equals("click"))
            click(action.trim().split("\\s+", 2)[1]);
        else if (verb.equals("type"))
            type(words[1], words.length > 2 ? words[2] : "");
        else if (verb.equals("wait"))
            seconds(Float.parseFloat(words[1]));
        else
            throw new IllegalArgumentException("unknown action: " + action);
    }

    /** Destroys the activities still open. */
    public void stop()
    {
        while (!stack.isEmpty())
        {
            Entry top = stack.pop();
            if (top.controller == null)
                continue;
            try
            {
                top.controller.pause().stop().destroy();
            }
            catch (RuntimeException e)
            {
                // Already finished.
            }
        }
        closed = true;
    }

    /** Removes what the run created under /sdcard (the code's literal paths), and /sdcard if it made it. */
    public void removeCreatedFiles()
    {
        File sdcard = new File("/sdcard");
        if (!sdcardBefore)
        {
            delete(sdcard);
            return;
        }
        Set<String> now = new HashSet<String>();
        listFiles(sdcard, now);
        List<String> created = new ArrayList<String>(now);
        created.removeAll(filesBefore);
        // Deepest first, so folders are empty when their turn comes.
        created.sort((a, b) -> b.length() - a.length());
        for (String path : created)
            delete(new File(path));
    }

    // ---- what the screen shows ----

    /** The app's activity in front, or null while another app's screen covers it. */
    public Activity front()
    {
        return isOutsideInFront() ? null : stack.peek().controller.get();
    }

    public boolean isOutsideInFront()
    {
        return !stack.isEmpty() && stack.peek().controller == null;
    }

    public MainActivity main()
    {
        return (MainActivity) stack.peekLast().controller.get();
    }

    public boolean isClosed()
    {
        return closed;
    }

    public List<Intent> getOutsideIntents()
    {
        return outsideIntents;
    }

    public GLScreenView glView()
    {
        return findGlView(main().getWindow().getDecorView());
    }

    /** The dialog showing in front, or null. */
    public Dialog dialog()
    {
        if (closed || isOutsideInFront())
            return null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
        {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && ownerOf(dialog) == front())
                return dialog;
        }
        return null;
    }

    private static Activity ownerOf(Dialog dialog)
    {
        if (dialog.getOwnerActivity() != null)
            return dialog.getOwnerActivity();
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    public String getMode()
    {
        Object mode = field(GameManager.getInstance(), "mode");
        return String.valueOf(mode);
    }

    /** HUD texts (ScoreOverlay's title and shot count) while the HUD is drawn. */
    public List<String> hudTexts()
    {
        List<String> texts = new ArrayList<String>();
        // By class name: loading ScoreOverlay early would fix its sizes before the surface exists.
        boolean hudDrawn = false;
        for (Object renderable : drawn.keySet())
            hudDrawn |= renderable.getClass().getSimpleName().equals("ScoreOverlay");
        if (!rendered || !hudDrawn)
            return texts;
        Object items = field(GLScreenView.fontRenderer, "items");
        if (items instanceof Collection)
        {
            for (Object item : (Collection<?>) items)
            {
                if (!Boolean.FALSE.equals(field(item, "visible")))
                    texts.add(String.valueOf(field(item, "text")));
            }
        }
        return texts;
    }

    /** The renderables drawn in the last frame, by class, with the textures of their draw calls. */
    public Map<String, List<String>> drawnLastFrame()
    {
        Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        if (!rendered)
            return result;
        Map<Integer, String> textureNames = textureNames();
        Map<String, Integer> instances = new LinkedHashMap<String, Integer>();
        for (Map.Entry<Object, List<Integer>> entry : drawn.entrySet())
        {
            String name = entry.getKey().getClass().getSimpleName();
            if (name.isEmpty())
                name = entry.getKey().getClass().getName();
            instances.merge(name, 1, Integer::sum);
            List<String> textures = result.computeIfAbsent(name, k -> new ArrayList<String>());
            for (Integer texture : entry.getValue())
            {
                String textureName = textureNames.get(texture);
                textures.add(textureName == null ? "texture" + texture : textureName);
            }
            Object ragdolls = field(entry.getKey(), "ragdollQueue");
            if (ragdolls instanceof Collection)
                textures.add("(" + ((Collection<?>) ragdolls).size() + " ragdolls loaded)");
        }
        Map<String, List<String>> named = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> entry : result.entrySet())
        {
            int count = instances.get(entry.getKey());
            named.put(count > 1 ? entry.getKey() + " x" + count : entry.getKey(), entry.getValue());
        }
        return named;
    }

    public String describe()
    {
        StringBuilder out = new StringBuilder();
        for (String note : notes)
            out.append("  ").append(note).append('\n');
        notes.clear();
        if (closed)
            return out.append("  (no screen: the app is closed)\n").toString();

        out.append("  activity: ");
        boolean first = true;
        for (java.util.Iterator<Entry> it = stack.descendingIterator(); it.hasNext();)
        {
            Entry entry = it.next();
            out.append(first ? "" : " > ");
            if (entry.controller == null)
                out.append("another app (").append(entry.outside.getAction()).append(' ').append(entry.outside.getDataString()).append(')');
            else
                out.append(entry.controller.get().getClass().getSimpleName());
            first = false;
        }
        if (isOutsideInFront())
            return out.append(" (front: another app; back returns)\n").toString();
        out.append(" (front: ").append(front().getClass().getSimpleName()).append(")\n");

        Dialog dialog = dialog();
        if (dialog != null)
            out.append("  dialog: ").append(describeDialog(dialog)).append('\n');

        out.append("  mode: ").append(getMode()).append('\n');

        List<String> views = new ArrayList<String>();
        List<String> tables = new ArrayList<String>();
        describeViews(front().getWindow().getDecorView(), views, tables);
        out.append("  views: ").append(views.isEmpty() ? "-" : String.join(", ", views)).append('\n');
        for (String table : tables)
            out.append(table);

        if (isMainInFront())
        {
            out.append("  drawn:\n");
            for (Map.Entry<String, List<String>> entry : drawnLastFrame().entrySet())
                out.append("    ").append(entry.getKey()).append(": ").append(collapse(entry.getValue())).append('\n');
            List<String> hud = hudTexts();
            out.append("  hud: ").append(hud.isEmpty() ? "-" : "\"" + String.join("\", \"", hud) + "\"").append('\n');
        }
        return out.toString();
    }

    // ---- helpers ----

    private boolean isMainInFront()
    {
        return !closed && stack.size() == 1;
    }

    private static GLScreenView findGlView(View view)
    {
        if (view instanceof GLScreenView)
            return (GLScreenView) view;
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                GLScreenView found = findGlView(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Swaps the render queue's bucket lists for ones that note the renderable being drawn. */
    private void recordRenderQueue()
    {
        Object queue = field(RenderContext.getInstance(), "renderQueue");
        Object buckets = field(queue, "buckets");
        if (buckets instanceof ArrayList[])
        {
            ArrayList[] lists = (ArrayList[]) buckets;
            for (int i = 0; i < lists.length; i++)
            {
                if (!(lists[i] instanceof RecordingList) || ((RecordingList) lists[i]).driver() != this)
                    lists[i] = new RecordingList(lists[i]);
            }
        }
    }

    /** GL texture name -> drawable name (or file texture number), from TextureManager's table. */
    private Map<Integer, String> textureNames()
    {
        Map<Integer, String> names = new java.util.HashMap<Integer, String>();
        Object glIds = field(TextureManager.getInstance(), "glIds");
        if (!(glIds instanceof Map))
            return names;
        Resources resources = main().getResources();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) glIds).entrySet())
        {
            int key = (Integer) entry.getKey();
            names.put((Integer) entry.getValue(), isResourceId(key) ? resources.getResourceEntryName(key) : "file texture " + key);
        }
        return names;
    }

    private static String collapse(List<String> items)
    {
        if (items.isEmpty())
            return "(nothing)";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.size();)
        {
            int j = i;
            while (j < items.size() && items.get(j).equals(items.get(i)))
                j++;
            if (out.length() > 0)
                out.append(", ");
            out.append(items.get(i));
            if (j - i > 1)
                out.append(" x").append(j - i);
            i = j;
        }
        return out.toString();
    }

    private String describeDialog(Dialog dialog)
    {
        StringBuilder out = new StringBuilder();
        CharSequence title = shadowOf(dialog).getTitle();
        CharSequence message = null;
        if (dialog instanceof AlertDialog)
        {
            ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
            if (alert.getTitle() != null && alert.getTitle().length() > 0)
                title = alert.getTitle();
            message = alert.getMessage();
        }
        if (title != null && title.length() > 0)
            out.append('"').append(title).append("\" ");
        if (message != null && message.length() > 0)
            out.append('"').append(message).append("\" ");
        List<String> views = new ArrayList<String>();
        describeViews(dialog.getWindow().getDecorView(), views, views);
        out.append(String.join(", ", views));
        return out.toString().trim();
    }

    /** Shown views with an id of the app or a button id, and the text they hold; tables' rows apart. */
    private void describeViews(View view, List<String> out, List<String> tables)
    {
        if (!view.isShown())
            return;
        String name = idName(view);
        if (name != null)
        {
            StringBuilder line = new StringBuilder(name);
            if (view instanceof TextView)
                line.append("=\"").append(((TextView) view).getText()).append('"');
            if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null)
                line.append(" (item ").append(((AdapterView<?>) view).getSelectedItemPosition() + 1).append(" of ")
                        .append(((AdapterView<?>) view).getAdapter().getCount()).append(')')
                        .append(items((AdapterView<?>) view));
            out.add(line.toString());
            if (view instanceof TableLayout)
                tables.add(table(name, (TableLayout) view));
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView) && !(view instanceof TableLayout))
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                describeViews(group.getChildAt(i), out, tables);
        }
    }

    /** The shown items of a list, gallery or grid: each one's text (or number) and the point to tap. */
    private static String items(AdapterView<?> list)
    {
        List<String> items = new ArrayList<String>();
        int[] at = new int[2];
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View item = list.getChildAt(i);
            item.getLocationInWindow(at);
            int x = at[0] + item.getWidth() / 2;
            int y = at[1] + item.getHeight() / 2;
            if (!item.isShown() || x < 0 || x >= WIDTH || y < 0 || y >= HEIGHT)
                continue;
            View text = findShown(item, view -> view instanceof TextView);
            items.add((text == null ? "item " + (list.getFirstVisiblePosition() + i + 1)
                    : "\"" + ((TextView) text).getText() + "\"") + " " + x + " " + y);
        }
        return items.isEmpty() ? "" : ": " + String.join(", ", items);
    }

    /** A table's rows, cells between bars; a row with a red background (the player's) marked "*". */
    private static String table(String name, TableLayout table)
    {
        StringBuilder out = new StringBuilder("  table ").append(name).append(":\n");
        for (int i = 0; i < table.getChildCount(); i++)
        {
            View child = table.getChildAt(i);
            if (!(child instanceof TableRow))
                continue;
            TableRow row = (TableRow) child;
            boolean marked = row.getBackground() instanceof ColorDrawable
                    && Color.red(((ColorDrawable) row.getBackground()).getColor()) > Color.green(((ColorDrawable) row.getBackground()).getColor());
            out.append(marked ? "   *|" : "    |");
            for (int j = 0; j < row.getChildCount(); j++)
            {
                if (row.getChildAt(j) instanceof TextView)
                    out.append(' ').append(((TextView) row.getChildAt(j)).getText()).append(" |");
            }
            out.append('\n');
        }
        return out.toString();
    }

    private String idName(View view)
    {
        if (!isResourceId(view.getId()))
            return null;
        try
        {
            Resources resources = view.getResources();
            String packageName = resources.getResourcePackageName(view.getId());
            String name = resources.getResourceEntryName(view.getId());
            if (packageName.equals("android") && !name.startsWith("button") && !name.equals("progress"))
                return null;
            return name;
        }
        catch (Resources.NotFoundException e)
        {
            return null;
        }
    }

    /** Resource ids carry a package number in their top byte; ids set in code and file texture keys do not. */
    private static boolean isResourceId(int id)
    {
        return id != View.NO_ID && id >>> 24 != 0;
    }

    private View findView(final String name)
    {
        if (closed || isOutsideInFront())
            throw new IllegalStateException(closed ? "the app is closed" : "another app is in front");
        String alias = name;
        if (name.equalsIgnoreCase("positive"))
            alias = "button1";
        else if (name.equalsIgnoreCase("negative"))
            alias = "button2";
        else if (name.equalsIgnoreCase("neutral"))
            alias = "button3";

        Dialog dialog = dialog();
        View root = (dialog != null ? dialog.getWindow() : front().getWindow()).getDecorView();
        final String id = alias;
        View found = findShown(root, new Predicate<View>()
        {
            @Override
            public boolean test(View view)
            {
                return id.equals(idName(view));
            }
        });
        if (found != null)
            return found;
        return findShown(root, new Predicate<View>()
        {
            @Override
            public boolean test(View view)
            {
                return view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(name);
            }
        });
    }

    /** The first shown view in the tree under view that matches, depth first. */
    private static View findShown(View view, Predicate<View> match)
    {
        if (!view.isShown())
            return null;
        if (match.test(view))
            return view;
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                View found = findShown(group.getChildAt(i), match);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** A private field's value, looked up through the class and its superclasses; null if absent. */
    private static Object field(Object target, String name)
    {
        if (target == null)
            return null;
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
        {
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            }
            catch (NoSuchFieldException e)
            {
                // Try the superclass.
            }
            catch (IllegalAccessException e)
            {
                return null;
            }
        }
        return null;
    }

    private static void listFiles(File file, Set<String> out)
    {
        if (!file.exists())
            return;
        out.add(file.getPath());
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                listFiles(child, out);
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
