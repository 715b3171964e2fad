/*
 * The title and body text of a notice offered by the init data.
 */
package app.model;

public class Notice {
    public String title;
    public String content;
}
