/*
 * Holds the process-wide OpenGL ES 1.x drawing state as a singleton: GL handles captured in
 * onSurfaceCreated, the surface size, a Camera driving the orthographic projection, shared quad
 * buffers, a prebuilt quad index buffer and the RenderQueue of renderables. onSurfaceCreated must
 * run before any drawing or transform call, since gl, gl11 and gl11Ext stay null until then, and
 * onSurfaceChanged then fixes the size and projection. Drawing goes through vertex arrays
 * (drawQuad) or the GL_OES_draw_texture path (drawTexture), with crop rectangles chosen by
 * setLandscape.
 */
package com.brarotra.framework.graphics;

import android.opengl.GLU;

import com.brarotra.framework.graphics.buffer.BufferManager;
import com.brarotra.framework.graphics.buffer.IndexBuffer;
import com.brarotra.framework.graphics.sprite.TextureManager;
import com.brarotra.framework.bitmap.Utils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class RenderContext {
    /**
     * Unit square centered on the origin in triangle-strip order (bottom-left, top-left,
     * bottom-right, top-right), matched point by point with QUAD_TEXCOORDS.
     */
    public static final float[] QUAD_VERTICES = { -0.5f, -0.5f, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f, 0.5f };

    public static final float[] QUAD_TEXCOORDS = new float[] { 0, 0, 0, 1, 1, 0, 1, 1 };

    private static RenderContext INSTANCE = new RenderContext();

    private GL10 gl;

    private GL11 gl11;

    private GL11Ext gl11Ext;

    private boolean sizeInitialized;

    private int width;

    private int height;

    private float invWidth;

    private float invHeight;

    /**
     * widthScale and heightScale give the surface size relative to a 480 by 320 reference; they
     * are set in setWidth and setHeight.
     */
    private float widthScale;

    private float heightScale;

    private float[] texCoords = null;

    private float[] rotatedTexCoords = null;

    private int[] rotatedCropRect;

    private int[] cropRect;

    private IndexBuffer indexBuffer;

    private final FloatBuffer quadVertexBuffer;

    private final FloatBuffer quadTexBuffer;

    private FloatBuffer texBuffer;

    private FloatBuffer rotatedTexBuffer;

    private int maxQuads;

    private RenderQueue renderQueue;

    private Camera camera;

    private float[] clearColor;

    private boolean ready;

    private RenderContext() {
        // Only the capacity is set here; the index buffer for it is built once a GL context
        // exists, in onSurfaceCreated.
        maxQuads = 512;
        renderQueue = new RenderQueue();
        camera = new Camera();
        clearColor = new float[] { 0f, 0f, 0f, 1f };

        quadVertexBuffer = Utils.toFloatBuffer(QUAD_VERTICES);
        quadTexBuffer = Utils.toFloatBuffer(QUAD_TEXCOORDS);

        // Starts with the portrait crop rectangles and texture coordinates.
        setLandscape(false);
    }

    public static RenderContext getInstance() {
        return INSTANCE;
    }

    /**
     * Leaves the matrix mode on modelview, which setTransform relies on because it loads identity
     * on whichever matrix is current.
     */
    private void setOrthoProjection(float left, float right, float bottom, float top) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, left, right, bottom, top);
        gl.glMatrixMode(GL10.GL_MODELVIEW);// now ready to go back to drawing the scene
    }

    public static int getDimensionSum() {
        return getScreenWidth() + getScreenHeight();
    }

    public static int getScreenWidth() {
        return getInstance().getWidth();
    }

    public static int getScreenHeight() {
        return getInstance().getHeight();
    }

    /**
     * GL applies these calls to vertices in reverse, so each vertex is scaled first, then rotated
     * by rotate degrees about z, then translated.
     */
    public void setTransform(float translateX, float translateY, float scaleX, float scaleY, float rotate) {
        gl.glLoadIdentity();
        gl.glTranslatef(translateX, translateY, 0);
        gl.glRotatef(rotate, 0, 0, 1);
        gl.glScalef(scaleX, scaleY, 1);
    }

    public void setMaxQuads(int maxQuads) {
        this.maxQuads = maxQuads;
        short[] indices = new short[maxQuads * 6];

        // Quad i uses vertices 4i to 4i+3 as triangles (4i, 4i+1, 4i+2) and (4i+1, 4i+3, 4i+2);
        // for example quad 2 gives 8,9,10 and 9,11,10.
        for (int i = 0; i < maxQuads; i++) {
            indices[i * 6 + 0] = (short) (i * 4 + 0);
            indices[i * 6 + 1] = (short) (i * 4 + 1);
            indices[i * 6 + 2] = (short) (i * 4 + 2);

            indices[i * 6 + 3] = (short) (i * 4 + 1);
            indices[i * 6 + 4] = (short) (i * 4 + 3);
            indices[i * 6 + 5] = (short) (i * 4 + 2);
        }

        // The IndexBuffer object is created once and reused; each call passes it the new indices
        // and the current gl11.
        if (indexBuffer == null) {
            indexBuffer = new IndexBuffer();
        }

        indexBuffer.update(gl11, ShortBuffer.wrap(indices), GL11.GL_STATIC_DRAW);
    }

    /**
     * Only the first call records the size and centers the camera; later calls keep the first
     * width and height and just reapply the camera projection, so the viewport uses the stored
     * size, not the arguments.
     */
    public void onSurfaceChanged(int width, int height) {
        if (!sizeInitialized) {
            setWidth(width);
            setHeight(height);

            // Centering on half the size makes world units equal pixels at zoom 1: width 800 gives
            // center 400, so the view spans 0 to 800.
            camera.setCenter(width / 2, height / 2);
            sizeInitialized = true;
        }

        else {
            camera.applyOrtho();
        }

        gl.glViewport(0, 0, this.width, this.height);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    public void addRenderable(Renderable renderable) {
        this.renderQueue.add(renderable);
    }

    /**
     * Draws the bound texture over the whole stored surface size, choosing the rotated or normal
     * crop rectangle.
     */
    public void useTexture(Integer resourceId, boolean rotated) {
        TextureManager.getInstance().bindTexture(resourceId);
        if (rotated) {
            drawTexture(rotatedCropRect, 0, 0, width, height);
        } else {
            drawTexture(cropRect, 0, 0, width, height);
        }

    }

    /**
     * Draws four 2D points as a triangle strip, so both buffers need at least four points, as the
     * shared quad buffers have; it relies on the client states enabled in onSurfaceCreated.
     */
    public void drawQuad(FloatBuffer vertices, FloatBuffer texCoords) {
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void onSurfaceCreated(GL10 gl) {
        this.gl = gl;
        // These casts need a context object implementing GL11 and GL11Ext; any other makes them
        // throw ClassCastException.
        this.gl11 = (GL11) gl;
        this.gl11Ext = (GL11Ext) gl;

        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glDisable(GL10.GL_ALPHA_TEST);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_DITHER);

        // Enable required capabilities
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        applyClearColor(gl);

        // Runs on every surface creation, releasing before uploading, so BufferManager's buffers
        // are rebuilt against the new gl11.
        BufferManager.getInstance().releaseAll(gl11);
        BufferManager.getInstance().uploadAll(gl11);

        // Builds the index buffer only when none exists yet; later surfaces keep the existing
        // IndexBuffer object.
        if (indexBuffer == null) {
            setMaxQuads(maxQuads);
        }
    }

    public void render(GL10 gl, float advance) {
        renderQueue.render(gl, advance);
    }

    /**
     * Maps screen pixels to world coordinates: the view is centered on (centerX, centerY) and
     * covers zoom times the surface size, so zoom above 1 shows more of the world.
     */
    public class Camera {
        private float zoom = 1f;

        private float centerX;

        private float centerY;

        private boolean boundsDirty;

        private float minX;

        private float maxX;

        private float minY;

        private float maxY;

        /**
         * Maps the screen corners to world space; setCenter refreshes these only while boundsDirty
         * is set.
         */
        private void updateBounds() {
            minX = toWorldX(0);
            maxX = toWorldX(getWidth());
            minY = toWorldY(0);
            maxY = toWorldY(getHeight());
        }

        /**
         * With width 800, zoom 1 and centerX 400, screen 0 maps to (0 - 400) * 1 + 400 = 0.
         */
        public float toWorldX(float screenX) {
            return (screenX - .5f * width) * zoom + centerX;
        }

        // bottom and top are swapped so that y grows downward from the top left corner
        public void applyOrtho() {
            // With centerY 240 and view height 480 this passes bottom 480 and top 0.
            setOrthoProjection(centerX - .5f * getViewWidth(), centerX + .5f * getViewWidth(), centerY + .5f * getViewHeight(),
                    centerY - .5f * getViewHeight());
        }

        public void setCenter(float centerX, float centerY) {
            this.centerX = centerX;
            this.centerY = centerY;
            applyOrtho();
            if (boundsDirty) {
                updateBounds();
            }
        }

        public float getViewWidth() {
            return zoom * width;
        }

        public float toWorldY(float screenY) {
            return (screenY - .5f * height) * zoom + centerY;
        }

        public float getViewHeight() {
            return zoom * height;
        }

    }

    /**
     * draw_texture measures y from the bottom, so y is flipped to count from the top: surface
     * height 480, y 0 and height 100 draw at GL y 380.
     */
    public void drawTexture(int[] cropRect, int x, int y, int width, int height) {
        gl11.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
        gl11Ext.glDrawTexiOES(x, this.height - (y + height), 0, width, height);
    }

    public int[] getCropRect(boolean rotated) {
        return rotated ? rotatedCropRect : cropRect;
    }

    /**
     * Crop rectangles are {x, y, width, height}, and the negative height flips the image
     * vertically; the rotated variants swap width and height, as the rotated texture coordinates
     * swap u and v.
     */
    public void setLandscape(boolean landscape) {
        if (landscape) {
            texCoords = new float[] { 0, 0, 0, 0.9375f, 0.78125f, 0, 0.78125f, 0.9375f };
            rotatedTexCoords = new float[] { 0, 0, 0, 0.78125f, 0.9375f, 0, 0.9375f, 0.78125f };
            cropRect = new int[] { 0, 480, 800, -480 };
            rotatedCropRect = new int[] { 0, 800, 480, -800 };
        } else {
            texCoords = new float[] { 0, 0, 0, 0.666f, 1, 0, 1, 0.666f };
            rotatedTexCoords = new float[] { 0, 0, 0, 1, 0.666f, 0, 0.666f, 1 };
            cropRect = new int[] { 0, 341, 512, -341 };
            rotatedCropRect = new int[] { 0, 512, 341, -512 };
        }
        texBuffer = Utils.toFloatBuffer(texCoords);
        rotatedTexBuffer = Utils.toFloatBuffer(rotatedTexCoords);
    }

    public void applyClearColor(GL10 gl) {
        gl.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
    }

    public void removeRenderable(Renderable renderable) {
        this.renderQueue.remove(renderable);
    }

    public void setWidth(int width) {
        // Clamping to at least 1 keeps invWidth finite; width 800 gives widthScale 800 / 480,
        // about 1.667.
        this.width = width < 1 ? 1 : width;
        invWidth = 1.0f / this.width;
        widthScale = this.width / 480f;
    }

    public void setHeight(int height) {
        // Clamped like width, so height 0 gives height 1, invHeight 1 and heightScale 1 / 320.
        this.height = height < 1 ? 1 : height;
        invHeight = 1.0f / this.height;
        heightScale = this.height / 320f;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public GL11 getGl11() {
        return gl11;
    }

    public boolean isReady() {
        return ready;
    }

    public void setEnabled(boolean enabled) {
        ready = enabled;
    }

    public FloatBuffer getQuadVertexBuffer() {
        return quadVertexBuffer;
    }

    public FloatBuffer getQuadTexBuffer() {
        return quadTexBuffer;
    }

    public float getWidthScale() {
        return widthScale;
    }

    public float getHeightScale() {
        return heightScale;
    }
}
