/**
 * TODO [sprites]
 */
final class Enemy
{
}
