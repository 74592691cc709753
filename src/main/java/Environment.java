import java.awt.Component;

/**
 * Hands out images by path; ImageHolder.EMPTY stands for a missing image.
 */
public interface Environment
{
    ImageHolder getImage(final String path, final Component comp);
}
