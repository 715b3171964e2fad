/*
 * Empty marker interface; AppInitializer implements it and it declares no methods.
 */
package app.init;

public interface InitSource {
}
