/*
 * Concrete ShapeProvider that builds one Engine per provider and always returns that same
 * instance.
 */
package providers;

public final class DefaultShapeProvider extends ShapeProvider {
    public final Engine engine = new Engine();

    @Override
    public Engine getEngine() {
        return engine;
    }
}
