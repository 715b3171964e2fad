package app;

/**
 * The attribution client's options; none is read here yet.
 */
public class SdkOptions {
}
