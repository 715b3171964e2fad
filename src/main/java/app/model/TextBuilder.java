package app.model;

/**
 * Builds the text that is signed.
 */
public class TextBuilder {
    private final StringBuilder text = new StringBuilder();

    public TextBuilder append(String part) {
        text.append(part);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
