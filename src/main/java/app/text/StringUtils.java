package app.text;

public class StringUtils {
    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }
}
