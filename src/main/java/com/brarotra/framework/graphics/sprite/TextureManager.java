/*
 * Maps integer texture keys, either Android resource ids or keys handed out for image files, to
 * OpenGL texture names, decoding and uploading bitmaps lazily on first bind. glIds, sizes and
 * fileSources share these keys, and freeIds pools GL names generated sixteen at a time.
 * bindTexture skips work when the key matches the last one bound; otherwise applyBinding finds or
 * creates the GL texture and binds it. Each init call deletes all GL textures and reloads file
 * textures through the new context, while resource textures upload again on their next bind. One
 * shared instance holds all state, and gl is set by init.
 */
package com.brarotra.framework.graphics.sprite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLUtils;
import android.util.Log;

import com.brarotra.framework.bitmap.Utils;
import com.brarotra.framework.math.Vector2;
import com.brarotra.framework.sprites.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class TextureManager
{
    private static TextureManager INSTANCE = new TextureManager();

    /**
     * Texture key to GL texture name, for textures currently uploaded.
     */
    private HashMap glIds = new HashMap();
    /**
     * Texture key to pixel width and height, filled on upload or by getSize decoding the resource.
     */
    private HashMap sizes = new HashMap();
    /**
     * File texture keys with their file and params. Entries outlive releaseAll, so reloadAll can
     * rebuild them.
     */
    private HashMap fileSources = new HashMap();
    /**
     * GL names generated but not yet given to a texture.
     */
    private LinkedList freeIds = new LinkedList();
    private RepeatWrapParams repeatParams;
    private boolean initialized;
    private int nextFileId;
    private ClampWrapParams clampParams = new ClampWrapParams();
    /**
     * Key last bound. Releases reset it to -123, so a later bind of a real key is not skipped.
     */
    private Integer boundId = -123;
    /**
     * Set by reloadAll during init; GL calls other than releaseAll need init to have run first.
     */
    private GL10 gl;
    /**
     * Class searched by getResourceId for a named field; set on the first init.
     */
    private Class resourceClass;

    public static interface TextureParams
    {
        public void applyParams(GL10 gl);
    }

    public static class RepeatWrapParams implements TextureParams
    {
        @Override
        public void applyParams(GL10 gl)
        {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            // Repeats horizontally but clamps vertically.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
        }
    }

    public static class ClampWrapParams implements TextureParams
    {
        @Override
        public void applyParams(GL10 gl)
        {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
        }
    }

    private static class FileTextureSource
    {
        public File file;
        public TextureParams params;

        public FileTextureSource(File file, TextureParams params)
        {
            this.file = file;
            this.params = params;
        }
    }

    private TextureManager()
    {

    }

    private Integer uploadBitmap(Bitmap bitmap, Integer textureId, TextureParams params)
    {
        Integer glId;
        // An uploaded key returns its existing name, leaving the passed bitmap untouched.
        if (!glIds.containsKey(textureId))
        {
            // Size is read here because the bitmap is recycled below.
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();

            if (freeIds.size() == 0)
            {
                // Refills the pool with a new batch when it is empty.
                allocateIds();
            }
            glId = (Integer)freeIds.poll();
            gl.glBindTexture(GL10.GL_TEXTURE_2D, glId);
            // The upload leaves this texture bound, so the key is recorded to keep bindTexture's
            // skip check accurate.
            boundId = textureId;

            // Set filtering
            params.applyParams(gl);

            // load texture data
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // The pixels now live in GL, so the bitmap's memory is freed; the caller must not use
            // it afterwards.
            bitmap.recycle();

            // bookkeeping
            glIds.put(textureId, glId);
            sizes.put(textureId, new Vector2(width, height));
        }
        else
        {
            glId = (Integer)glIds.get(textureId);
        }

        return glId;
    }

    private void loadFile(Integer textureId, FileTextureSource source)
    {
        InputStream stream;
        try
        {
            stream = new FileInputStream(source.file);
            // decodeStream returns null when the data can't be decoded.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                }
            }
            // Closed first, so a bitmap that failed to decode leaves no file open.
            uploadBitmap(bitmap, textureId, source.params);
        }
        catch (FileNotFoundException e)
        {
            Log.d("TextureManager", "Fail to load texture");
            // A missing file is logged and turned into an unchecked exception, which stops
            // addFileTexture or reloadAll.
            throw new IllegalStateException();
        }

        // Recorded only after a successful upload, so a missing file is never kept for reload.
        fileSources.put(textureId, source);
    }

    private void reloadAll(GL10 gl10)
    {
        // Deletes every uploaded texture name and clears the key maps before reloading.
        releaseAll(gl10);
        // Set first: the files are uploaded through the new context.
        gl = gl10;
        // Only file textures reload here; resource textures upload again on their next bind
        // because glIds is now empty.
        for (Iterator iterator = fileSources.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            loadFile((Integer)entry.getKey(), (FileTextureSource)entry.getValue());
        }
    }

    private void applyBinding(Integer textureId, TextureParams params)
    {
        Integer glId;
        // A negative key binds name 0, unbinding any texture; bindTexture(-1) does this.
        if (textureId < 0)
        {
            glId = 0;
        }
        else if ((glId = getOrCreateTexture(textureId, params)) == null) { return; }

        boundId = textureId;
        gl.glBindTexture(GL10.GL_TEXTURE_2D, glId.intValue());
    }

    private void releaseAll(GL10 gl10)
    {
        if (gl10 == null) { return; }

        Iterator iterator = glIds.values().iterator();
        while (iterator.hasNext())
        {
            Integer glId = (Integer)iterator.next();
            // Used names join the free pool, so a single glDeleteTextures call deletes used and
            // unused names alike.
            freeIds.add(glId);
        }
        glIds.clear();
        sizes.clear();

        if (freeIds.size() > 0)
        {
            int[] ids = new int[freeIds.size()];
            for (int i = 0; i < freeIds.size(); i++)
            {
                ids[i] = (Integer)freeIds.get(i);
            }
            gl10.glDeleteTextures(ids.length, ids, 0);
            freeIds.clear();
        }

        boundId = -123;
    }

    public static TextureManager getInstance()
    {
        return INSTANCE;
    }

    private Integer getOrCreateTexture(Integer textureId, TextureParams params)
    {
        Integer value = (Integer)glIds.get(textureId);
        if (value == null)
        {
            value = loadResource(textureId, params);
        }
        return value;
    }

    private Integer loadResource(Integer textureId, TextureParams params)
    {
        Bitmap bitmap = decodeResource(textureId);
        return uploadBitmap(bitmap, textureId, params);
    }

    private void allocateIds()
    {
        // Names of 0 or less are dropped, so the pool may grow by fewer than 16.
        final int[] ids = new int[16];
        gl.glGenTextures(ids.length, ids, 0);
        for (int id : ids)
        {
            if (id > 0)
            {
                freeIds.add(id);
            }
        }
    }

    private Bitmap decodeResource(Integer textureId)
    {
        // The key is used as an Android drawable resource id; decoding returns null if the
        // resource can't be decoded.
        return BitmapFactory.decodeResource(ScreenUtils.getActivity().getResources(), textureId);
    }

    public int getResourceId(String fieldName)
    {
        return Utils.getResourceId(resourceClass, fieldName);
    }

    public ClampWrapParams getClampParams()
    {
        return clampParams;
    }

    public Integer addFileTexture(File file)
    {
        return addFileTexture(file, clampParams);
    }

    public Integer addFileTexture(File file, TextureParams params)
    {
        // Linear search by File.equals. A file already added returns its existing key and is not
        // loaded twice; the new params are then ignored.
        for (Iterator iterator = fileSources.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            FileTextureSource source = (FileTextureSource)entry.getValue();
            if (source.file.equals(file))
            {
                return (Integer)entry.getKey();
            }
        }

        // With init given nextId 1000, the first file gets key 1000 and the next 1001. The counter
        // advances only after loadFile succeeds, so a missing file uses up no key.
        int id = nextFileId;
        FileTextureSource textureSource = new FileTextureSource(file, params);
        loadFile(Integer.valueOf(nextFileId), textureSource);
        nextFileId++;
        return Integer.valueOf(id);
    }

    public void bindTexture(Integer textureId)
    {
        // Skips the GL call when the key matches the one last bound.
        if (textureId == boundId) { return; }
        applyBinding(textureId, clampParams);
    }

    public void bindTexture(Integer textureId, TextureParams params)
    {
        if (textureId == boundId) { return; }
        applyBinding(textureId, params);
    }

    public void init(GL10 gl10, int nextId, Class clazz)
    {
        // nextId and clazz are taken only from the first init; later calls only reload.
        if (!initialized)
        {
            nextFileId = nextId;
            resourceClass = clazz;
            initialized = true;
        }

        reloadAll(gl10);
    }

    /**
     * Return the size of the provided texture.
     */
    public Vector2 getSize(Integer textureId)
    {
        // A key that was never uploaded is measured by decoding its resource, and the method
        // returns null if that decode fails.
        if (!sizes.containsKey(textureId))
        {
            Bitmap bitmap = decodeResource(textureId);
            if (bitmap != null)
            {
                sizes.put(textureId, new Vector2(bitmap.getWidth(), bitmap.getHeight()));
            }
        }
        return (Vector2)sizes.get(textureId);
    }

    public RepeatWrapParams getRepeatParams()
    {
        if (repeatParams == null)
        {
            repeatParams = new RepeatWrapParams();
        }
        return repeatParams;
    }

    public BitmapDrawable getDrawable(Integer textureId)
    {
        BitmapDrawable drawable = null;
        // File keys build a drawable from the file path. Other keys are looked up as resources,
        // giving null when the resource is not found.
        if (fileSources.containsKey(textureId))
        {
            File file = ((FileTextureSource)fileSources.get(textureId)).file;
            drawable = new BitmapDrawable(file.getAbsolutePath());
        }
        else
        {
            try
            {
                drawable = (BitmapDrawable)ScreenUtils.getActivity().getResources().getDrawable(textureId);
            }
            catch (Resources.NotFoundException e)
            {

            }
        }

        return drawable;
    }

    public void releaseTexture(Integer textureId)
    {
        // Clears the record so that binding this key again after deletion is not skipped.
        if (boundId.equals(textureId))
        {
            boundId = -123;
        }
        if (glIds.containsKey(textureId))
        {
            int[] ids = { (Integer)glIds.get(textureId) };
            gl.glDeleteTextures(ids.length, ids, 0);
        }
        // Dropping the file source keeps reloads from restoring it, and adding the same file again
        // gives it a new key.
        fileSources.remove(textureId);
        glIds.remove(textureId);
        sizes.remove(textureId);
    }

}
