package mobi.alriro.lib.sticker.core;

import android.graphics.Matrix;

import mobi.alriro.lib.sticker.util.Renderable;

/**
 * A sticker as placed on the canvas. Its place is kept as pan, scale and rotate transforms:
 * the "last" ones hold what finished gestures did, the "new" ones what the running gesture does.
 * Scale and rotation turn the sticker about its centre, pan moves its top-left corner.
 */
public class StickerRenderable extends Renderable {

    private Sticker sticker;

    private Matrix lastPan = new Matrix();
    private Matrix lastScale = new Matrix();
    private Matrix lastRotate = new Matrix();
    private Matrix newPan = new Matrix();
    private Matrix newScale = new Matrix();
    private Matrix newRotate = new Matrix();

    public StickerRenderable(Sticker sticker) {
        this.sticker = sticker;
        width = sticker.getWidth();
        height = sticker.getHeight();
    }

    public Sticker getSticker() {
        return sticker;
    }

    public Matrix lastPanTransform() {
        return lastPan;
    }

    public Matrix lastScaleTransform() {
        return lastScale;
    }

    public Matrix lastRotateTransform() {
        return lastRotate;
    }

    /** Adds m to what earlier gestures did. */
    public void setLastPanTransform(Matrix m) {
        if (m != null) lastPan.postConcat(m);
    }

    public void setLastScaleTransform(Matrix m) {
        if (m != null) lastScale.postConcat(m);
    }

    public void setLastRotateTransform(Matrix m) {
        if (m != null) lastRotate.postConcat(m);
    }

    public Matrix newPanTransform() {
        return newPan;
    }

    public Matrix newScaleTransform() {
        return newScale;
    }

    public Matrix newRotateTransform() {
        return newRotate;
    }

    /** Replaces the running gesture's part. */
    public void setNewPanTransform(Matrix m) {
        newPan = m != null ? new Matrix(m) : new Matrix();
    }

    public void setNewScaleTransform(Matrix m) {
        newScale = m != null ? new Matrix(m) : new Matrix();
    }

    public void setNewRotateTransform(Matrix m) {
        newRotate = m != null ? new Matrix(m) : new Matrix();
    }

    /** The whole transform from the sticker's own pixels to the canvas. */
    public Matrix makeTransform() {
        Matrix m = new Matrix();
        m.postTranslate(-width / 2, -height / 2);
        m.postConcat(lastScale);
        m.postConcat(newScale);
        m.postConcat(lastRotate);
        m.postConcat(newRotate);
        m.postTranslate(width / 2, height / 2);
        m.postConcat(lastPan);
        m.postConcat(newPan);
        return m;
    }
}
