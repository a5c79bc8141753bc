/*
 * Singleton overlay, drawn at the lowest render priority, that binds the background texture, draws
 * each ground mesh added to it and then draws the font renderer's items. setActive empties the
 * mesh list and removes its text items from the font renderer. When activating, it then adds a
 * progress title near the right edge and a shot counter near the center, registers for events and
 * starts rendering, and otherwise it unregisters and stops rendering. A Shoot event rewrites the
 * counter from AimController's shot count.
 */
package com.brarotra.ragdollblaster.entities;

import com.brarotra.framework.events.Event;
import com.brarotra.framework.events.EventType;
import com.brarotra.framework.graphics.Renderable;
import com.brarotra.framework.graphics.RenderContext;
import com.brarotra.framework.graphics.font.TextItem;
import com.brarotra.framework.scene.EventfulRenderable;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.framework.update.Anchor;
import com.brarotra.ragdollblaster.GLScreenView;
import com.brarotra.ragdollblaster.aiming.AimController;
import com.brarotra.ragdollblaster.level.LevelManager;
import com.brarotra.shootu.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ScoreOverlay extends EventfulRenderable
{
    /**
     * Created eagerly, so the background's size is taken from the render context when this class
     * is first loaded.
     */
    private static ScoreOverlay instance = new ScoreOverlay();

    private TextItem titleText = new TextItem();
    private TextItem shotText = new TextItem();

    private ArrayList<GroundMesh> groundMeshes = new ArrayList<GroundMesh>();
    private Anchor background;
    private ArrayList<TextItem> textItems = new ArrayList<TextItem>();

    /**
     * Font size is 2.5 percent of the scaled screen diagonal, and it also serves as the text
     * spacing and the estimated character width.
     */
    private final int fontSize = ScreenUtils.getScaledDiagonal(0.025f);

    private ScoreOverlay()
    {
        background = new Anchor(RenderContext.getInstance().getWidth(), RenderContext.getInstance().getHeight());
        background.setTag(R.drawable.background);

        addEventType(EventType.Shoot);
        setRenderPriority(Renderable.PRIORITY.LOWEST);
    }

    public static ScoreOverlay getInstance()
    {
        return instance;
    }

    private void addTitle()
    {
        int offsetX = ScreenUtils.getScaledDiagonal(0.02f);
        int offsetY = offsetX / 2;
        String text = LevelManager.getInstance().getProgressText();
        // Right-aligned by estimating each character as half a font size: width 800, offset 20,
        // font 20 and 10 characters give x = 800 - 20 - 100 = 680.
        int x = RenderContext.getInstance().getWidth() - offsetX - fontSize * text.length() / 2;
        titleText.setPosition(x, offsetY);
        titleText.setSpacing(fontSize);
        titleText.setText(text);
        addText(titleText);
    }

    private void addShotCount()
    {
        int offsetX = ScreenUtils.getScaledDiagonal(0.02f);
        int offsetY = offsetX / 2;
        String text = "Shoot: 0";
        // Roughly centered using a third of a font size per character: "Shoot: 0" at font 20 on
        // width 800 gives 400 - 160 / 3 = 347 with integer division.
        int x = RenderContext.getInstance().getWidth() / 2 - fontSize * text.length() / 3;
        shotText.setPosition(x, offsetY);
        shotText.setSpacing(fontSize);
        shotText.setText(text);
        addText(shotText);
    }

    @Override
    public void onEvent(Event event)
    {
        switch (event.getType())
        {
            case Shoot:
                int shotCount = AimController.getInstance().getShotCount();
                String score = "Shoot: " + shotCount;
                shotText.setText(score);
                break;
        }
    }

    public void addText(TextItem textItem)
    {
        GLScreenView.fontRenderer.addItem(textItem);
        // Items go both to the font renderer, which draws them, and to this list, which setActive
        // uses to remove them again.
        textItems.add(textItem);
    }

    public void addRenderable(GroundMesh mesh)
    {
        groundMeshes.add(mesh);
    }

    @Override
    public void render(GL10 gl, float interpolation)
    {
        // Blending uses the source color as-is plus the destination scaled by one minus the source
        // alpha, with an opaque white tint.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1, 1, 1, 1);
        // The background texture is bound before the meshes, so every ground mesh is drawn with
        // it.
        RenderContext.getInstance().useTexture(background.getTag(), false);
        for (int i = 0; i < groundMeshes.size(); i++)
            groundMeshes.get(i).render(gl, interpolation);

        GLScreenView.fontRenderer.drawItems(gl, interpolation);
    }

    public void setActive(boolean active)
    {
        // Meshes and text are removed on both paths, so activating twice does not leave duplicate
        // entries in the font renderer.
        groundMeshes.clear();
        for (int i = 0; i < textItems.size(); i++)
            GLScreenView.fontRenderer.removeItem(textItems.get(i));

        if (active)
        {
            addTitle();
            addShotCount();
            register();
            setRendering(true);
        }
        else
        {
            unregister();
            setRendering(false);
        }
    }
}
