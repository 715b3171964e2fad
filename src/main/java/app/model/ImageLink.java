/*
 * Pairs an image address with the link it opens, as UpdateInfo's advert.
 */
package app.model;

public class ImageLink {
    public String imageUrl;
    public String link;
}
