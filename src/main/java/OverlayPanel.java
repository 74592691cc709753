import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Random;

/**
 * Generic abstract overlay panel class that handles resizing and rendering.
 */
public abstract class OverlayPanel extends BasePanel implements ActionListener, Drawable {

    protected final Random random = new Random();

    protected final Canvas2 canvas;
    protected final Controller2 controller;
    private boolean finished = false;
    private Drawable delegate;

    /**
     * Create an overlay panel with the specified parameters.
     *
     * @param controller  a reference to the controller
     * @param environment the environment passed to the base panel and the canvas
     * @param parms       the parameters passed to the base panel
     */
    public OverlayPanel(Controller2 controller, Environment environment, Hashtable parms){
        super(environment, parms);
        this.controller = controller;

        // Auto-repaint is off because paintFrame paints the canvas itself on every frame.
        this.canvas = new Canvas2(environment, 0, 0, 10000);
        canvas.setAutoRepaint(false);
        canvas.addListener(this);

        // refresh and setLevel go to this delegate, which starts as the canvas and becomes the
        // window root once the canvas is attached to it.
        this.delegate = canvas;
        AppWindow.Root root = controller.getWindow().root;
        root.add(new ViewAdapter(canvas));

        canvas.attachTo(root);
        canvas.setRoot(root);

        this.delegate = root;

        setBuffered(false);

        System.out.println(Strings.get(-9089));
    }

    public void refresh() {
        delegate.refresh();
    }

    public void setLevel(int level) {
        delegate.setLevel(level);
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    protected final boolean paintFrame(Graphics g, int x, int y, int width, int height,
                                 ImageObserver observer) {
        // Keep the canvas sized to the area being painted.
        if(canvas.getWidth()!=width || canvas.getHeight() != height){
            int widthOld = canvas.getWidth();
            int heightOld = canvas.getHeight();
            canvas.setSize(width, height);
            // onResize runs after the canvas already has the new size and receives both the old
            // and new dimensions.
            onResize(widthOld, heightOld, width, height);
        }
        // Painting order is background, then canvas, then foreground, then overlay.
        paintBackground(g, width, height, observer);
        canvas.paint(g);
        paintForeground(g, width, height, observer);
        paintOverlay(g, width, height, observer);
        // Stays false until markFinished is called, then returns true on every later frame.
        return finished;
    }

    protected abstract void paintBackground(Graphics g, int width, int height, ImageObserver observer);

    protected abstract void onResize(int widthOld, int heightOld, int width, int height);

    protected abstract void paintForeground(Graphics g, int width, int height, ImageObserver observer);

    protected abstract void paintOverlay(Graphics g, int width, int height, ImageObserver observer);

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Only commands starting with this prefix reach the controller; all others are dropped.
        if (command.startsWith(Strings.get(689))) {
            controller.dispatch(command, false, true);
        }
    }

    public void markFinished() {
        this.finished = true;
    }
}
