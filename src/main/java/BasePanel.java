import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * A component that paints itself frame by frame through paintFrame, asking for the next frame
 * until paintFrame reports that it is finished.
 */
public abstract class BasePanel extends Component {

    private boolean buffered;
    private BufferedImage buffer;

    public BasePanel(Environment environment, Hashtable parms) {
    }

    public abstract int getMode();

    public abstract int getState();

    public abstract boolean isReady();

    public void setBuffered(boolean buffered) {
        this.buffered = buffered;
    }

    /**
     * Paints one frame at the given size and returns true once no further frame is needed.
     */
    protected abstract boolean paintFrame(Graphics g, int x, int y, int width, int height,
                                          ImageObserver observer);

    public void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        boolean finished;
        if (buffered && width > 0 && height > 0) {
            // The back buffer is made again only when the size changes.
            if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
                buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            }
            Graphics bg = buffer.getGraphics();
            finished = paintFrame(bg, 0, 0, width, height, this);
            bg.dispose();
            g.drawImage(buffer, 0, 0, this);
        } else {
            finished = paintFrame(g, 0, 0, width, height, this);
        }
        if (!finished) {
            repaint();
        }
    }
}
