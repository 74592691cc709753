/**
 * An image observer that implements this is told of each image BorderedImage loads for it.
 */
public interface ImageTracker
{
    void track(final ImageHolder image);
}
