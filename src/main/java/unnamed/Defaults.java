/*
 * Exposes the shared DefaultFactory instance as an interface constant.
 */
package unnamed;

public interface Defaults {
    DefaultFactory createDataSourceFactory = DefaultFactory.INSTANCE;
}
