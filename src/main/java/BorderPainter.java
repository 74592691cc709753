/**
 * Marks a painter of skinned borders.
 */
public interface BorderPainter
{
}
