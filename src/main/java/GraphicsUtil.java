/*
 * Static helpers that apply Graphics2D and Component calls to a plain Graphics or Component:
 * alpha, rendering hints, transforms and mouse-wheel listeners. Each method is independent and
 * none keeps state.
 */
import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.util.HashMap;

public class GraphicsUtil
{
    /**
     * With AlphaComposite.SRC_OVER, alpha 0.5 draws later output at half opacity over what is
     * already there. Every method here casts to Graphics2D and throws ClassCastException for a
     * plain Graphics.
     */
    public static void setAlpha(Graphics g, float alpha) {
        ((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
    }
    
    public static float getAlpha(final Graphics g) {
        final Composite composite = ((Graphics2D)g).getComposite();
        // Any composite other than AlphaComposite reports full opacity, 1.0.
        if (composite instanceof AlphaComposite) {
            return ((AlphaComposite)composite).getAlpha();
        }
        return 1.0f;
    }
    
    public static void setInterpolationQuality(Graphics g, boolean quality) {
        // addRenderingHints merges these two keys into the existing hints and leaves others, such
        // as antialiasing, as they are.
        final RenderingHints hints = new RenderingHints(new HashMap());
        if (quality) {
            hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        }
        else {
            hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        }
        ((Graphics2D)g).addRenderingHints(hints);
    }
    
    public static void setAntialiasing(Graphics g, boolean onOff) {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, onOff ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    
    public static boolean isAntialiasing(Graphics g) {
        // A hint that was never set comes back as null, which reads as off.
        return RenderingHints.VALUE_ANTIALIAS_ON.equals(((Graphics2D)g).getRenderingHint(RenderingHints.KEY_ANTIALIASING));
    }
    
    public static void setTextAntialiasing(Graphics g, boolean onOff) {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, onOff ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
    
    public static void disableFocus(Component comp) {
        comp.setFocusable(false);
    }
    
    public static Point getTranslation(Graphics g) {
        final AffineTransform transform = ((Graphics2D)g).getTransform();
        // Only the translation part of the transform is kept, truncated to int, so 10.7 becomes
        // 10; any scale or rotation is ignored.
        return new Point((int)transform.getTranslateX(), (int)transform.getTranslateY());
    }
    
    public static long nanoTime() {
        return System.nanoTime();
    }
    
    public static Object[] getMouseWheelListeners(Component obj) {
        // Returns a plain Object array; an element can be passed back to removeMouseWheelListener.
        return obj.getMouseWheelListeners();
    }
    
    public static void removeMouseWheelListener(Component obj, Object listener) {
        // The cast throws ClassCastException if listener is not a MouseWheelListener.
        obj.removeMouseWheelListener((MouseWheelListener)listener);
    }
    
    /**
     * Multiplies onto the current transform, so repeated calls compound: scaling by 2 and then by
     * 2 gives 4.
     */
    public static void scale(Graphics g, float x, float y) {
        ((Graphics2D)g).scale(x, y);
    }
}
