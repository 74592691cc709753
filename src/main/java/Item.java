/**
 * What Controller.createItem returns.
 */
public interface Item
{
}
