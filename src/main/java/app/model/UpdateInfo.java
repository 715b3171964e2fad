package app.model;

/**
 * What the init data offers: an update, a notice and a start advert.
 */
public class UpdateInfo {
    public String fileName;
    public boolean hasUpdate;
    public String updateUrl;
    public String updateContent;
    public String newPackageName;
    /**
     * When true, UpdateDialog hides cancel and cannot be dismissed.
     */
    public boolean mandatoryUpdate;
    public boolean hasNotice;
    public Notice noticeBean;
    public boolean hasAdv;
    public ImageLink advBean;
    public int adCountdown;
}
