/**
 * TODO [sprites]
 */
final class Actor4
{
}
