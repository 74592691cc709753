import java.awt.Component;
import java.awt.Graphics;

/**
 * Shows a canvas inside a window root.
 */
public class ViewAdapter extends Component {
    private final Canvas2 canvas;

    public ViewAdapter(Canvas2 canvas) {
        this.canvas = canvas;
    }

    public void paint(Graphics g) {
        canvas.paint(g);
    }
}
