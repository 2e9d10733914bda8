/*
 * Loading view for share requests in several shapes: by event, detailed social share, link, card,
 * file, media and text, each answered through a Callback.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface ShareRequestView extends LoadView {

    void requestShare(String event, String contentId, Callback listener);

    /**
     * The widest form: carries referral, provider, content, article URL, local path and method
     * data, with socialPlatform as an int.
     */
    void requestShareDetailed(String referralCode, String socialProvider, String contentType, String sharedArticleUrl,
                              String localPath, int socialPlatform, String shareMethod, String shareUrls, Callback listener);

    void requestShareLink(String appName, String appSecret, Callback listener);

    void requestShareCard(String contentId, String contentType, String shareMethod, Callback listener);

    void requestShareFile(String contentId, String errorMessage, String contentType, String shareMethod, Callback listener);

    /**
     * tempFilename is an int here but a String in requestShareText.
     */
    void requestShareMedia(String id, String imageHash, String filePath, String errorType, int tempFilename, String resolvedPath, String shareMethod, Callback listener);

    /**
     * isSuccess is passed as a String, not a boolean.
     */
    void requestShareText(String tempFilename, String resolvedPath, String isSuccess, Callback listener);
}
