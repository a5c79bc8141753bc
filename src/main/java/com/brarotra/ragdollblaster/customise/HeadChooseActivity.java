/*
 * Lets the user browse external storage in a grid and pick an image to clip. navigateTo is the
 * single entry point: for a folder it lists subfolders and image files into items and rebuilds the
 * grid adapter; for a file it starts PictureClipActivity for a result. Taps, the up row and the
 * back key all feed navigateTo, while currentDir tracks the shown folder so relative names can be
 * turned back into paths. When the clipper reports a new picture, thumbnails are reloaded and the
 * browser closes, passing the NewPicAdd flag back through finish.
 */
package com.brarotra.ragdollblaster.customise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brarotra.ragdollblaster.game.GameManager;
import com.brarotra.shootu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HeadChooseActivity extends Activity
{

    /**
     * Holds the rows shown in the grid, rebuilt by showEntries; tap handling indexes into it, so
     * it must keep the adapter's order.
     */
    private List items = new ArrayList();

    private File currentDir = new File("/sdcard/");

    private boolean newPicAdded = false;

    private final File rootDir = new File("/sdcard/");

    private GridView gridView;

    /**
     * Serves as both request code and result code; it must stay a final field with a constant
     * value so it can be a case label in onActivityResult.
     */
    private final int defaultResult = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(new LinearLayout(this));

        setContentView(R.layout.pictureview);

        gridView = (GridView) findViewById(R.id.pictureGrid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id)
            {
                // The row id is used as an index into items, so it relies on the adapter's id
                // matching the item's position after sorting.
                int selectionRowID = (int) id;
                String selectedFileString = ((IconItem) items.get(selectionRowID)).getName();
                if (selectedFileString.equals(getString(R.string.to_top)))
                {
                    navigateTo(rootDir);
                }
                else if (selectedFileString.equals(getString(R.string.up_one_level)))
                {
                    goUp();
                }
                else
                {
                    // Rows store names relative to currentDir, so the full path is rebuilt from
                    // it; e.g. /sdcard plus DCIM gives /sdcard/DCIM.
                    File clickedFile = new File(currentDir.getAbsolutePath() + "/"
                            + ((IconItem) items.get(selectionRowID)).getName());
                    if (clickedFile != null)
                        navigateTo(clickedFile);
                }
            }
        });

        goToRoot();
    }

    private void goToRoot()
    {
        navigateTo(rootDir);
    }

    private void navigateTo(File file)
    {
        // The title is set even when the target is a file.
        setTitle(file.getAbsolutePath() + " :: " + getString(R.string.app_name));
        if (file.isDirectory())
        {
            currentDir = file;
            showEntries(file.listFiles(new FileFilter()
            {
                @Override
                public boolean accept(File file)
                {
                    boolean result;
                    if (file.isDirectory())
                    {
                        // Folders whose names start with a dot are left out.
                        result = (file.getName().charAt(0) != '.');
                    }
                    else
                    {
                        String name = file.getName();
                        // Takes the text after the last dot, lower-cased: "photo.JPG" gives "jpg"
                        // and is kept; a name without a dot yields the whole name, so "readme"
                        // gives "readme" and is dropped.
                        String ext = file.getName().substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();

                        if (ext == null || ext.length() == 0)
                            result = false;
                        else
                            result = ext.equals("jpg") || ext.equals("jpeg") || ext.equals("bmp") || ext.equals("png");
                    }

                    return result;
                }
            }));
        }
        else if (!navigating)
        {
            // The flag is set only while openPicture runs, so it blocks just a nested call made
            // during that time.
            navigating = true;
            openPicture(file);
            navigating = false;
        }
    }

    private boolean navigating = false;

    private void showEntries(File[] entries)
    {
        items.clear();

        // The to-top row is always added; the up row only when the folder has a parent.
        items.add(new IconItem(getString(R.string.to_top), getResources().getDrawable(R.drawable.folder)));

        if (currentDir.getParent() != null)
            items.add(new IconItem(getString(R.string.up_one_level), getResources().getDrawable(R.drawable.uponelevel)));

        // An unreadable folder (entries null) shows only the way out.
        for (File entry : entries != null ? entries : new File[0])
        {
            Drawable icon;
            if (entry.isDirectory())
                icon = getResources().getDrawable(R.drawable.folder);
            else
            {
                icon = getResources().getDrawable(R.drawable.image);
            }

            int currentPathStringLength = currentDir.getAbsolutePath().length();
            // Strips the folder path and its separator: with currentDir /sdcard (length 7), the
            // entry /sdcard/DCIM becomes DCIM.
            items.add(new IconItem(entry.getAbsolutePath().substring(currentPathStringLength + 1), icon));
        }

        // Sorting covers the two special rows too, so where they end up depends on IconItem's
        // ordering.
        Collections.sort(items);

        IconAdapter adapter = new IconAdapter(this);
        adapter.setItems(items);
        gridView.setAdapter(adapter);
    }

    private void goUp()
    {
        // The root check compares folder names only; at the root, going up closes the browser and
        // reports through finish.
        if (currentDir.getName().equals(rootDir.getName()))
        {
            finish();
        }
        else if (currentDir.getParent() != null)
        {
            navigateTo(currentDir.getParentFile());
        }
    }

    private void openPicture(File file)
    {
        String name = file.getName();
        String ext = file.getName().substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();

        if (ext == null || ext.length() == 0)
        {
            return;
        }

        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("bmp") || ext.equals("png"))
        {
            Intent intent = new Intent(HeadChooseActivity.this, PictureClipActivity.class);
            intent.setData(Uri.fromFile(file));

            startActivityForResult(intent, defaultResult);
        }
    }

    @Override
    public void finish()
    {
        // Every call returns the NewPicAdd flag under result code 0, which is
        // Activity.RESULT_CANCELED, so callers must read the extra rather than the code.
        Intent intent = new Intent();
        intent.putExtra("NewPicAdd", newPicAdded);
        setResult(defaultResult, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Reset first so a missing answer or a false extra reports no new picture.
        newPicAdded = false;
        switch (resultCode)
        {
        case defaultResult:
            newPicAdded = data != null && data.getBooleanExtra("NewPicAdd", false);

            if (newPicAdded)
            {
                // Thumbnails are reloaded before closing so the caller sees the new picture;
                // finish then sets the same flag again.
                GameManager.getInstance().reloadThumbnails();
                Intent intent = new Intent();
                intent.putExtra("NewPicAdd", newPicAdded);
                setResult(defaultResult, intent);
                finish();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // Back climbs one folder unless at the root or at the top of the file system.
            if (!currentDir.getName().equals(rootDir.getName()) && currentDir.getParentFile() != null)
            {
                navigateTo(currentDir.getParentFile());
                ret = true;
                break;
            }
            // at the root folder, fall through to the default handling
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }

        return ret;
    }
}
