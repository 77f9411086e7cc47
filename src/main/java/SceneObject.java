/**
 * TODO [sprites]
 */
final class SceneObject
{
}
