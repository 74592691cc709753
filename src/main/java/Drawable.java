/**
 * Something that can be asked to repaint and that sits at a level.
 */
public interface Drawable {
    void refresh();

    void setLevel(int level);
}
