package app.download.listener;

/**
 * Follows a file download: whole-percent progress, then success with the file's path, an error,
 * or a stall with the bytes read so far.
 */
public interface DownloadListener {
    void onDownloadProgress(int progress);

    void onDownloadError();

    /**
     * read is the byte count reached before the read timed out.
     */
    void onDownloadStalled(long read);

    void onDownloadSuccess(String apkPath);
}
