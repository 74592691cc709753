/**
 * The caller of an OverlayPanel: gives its window and takes the panel's commands.
 */
public interface Controller2 {
    AppWindow getWindow();

    void dispatch(String command, boolean p1, boolean p2);
}
