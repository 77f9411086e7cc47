/**
 * An entry of the actor pool the canvas builds at start (Engine.actors).
 */
final class Actor
{
}
