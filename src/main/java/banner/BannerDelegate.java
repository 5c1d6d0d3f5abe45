/*
 * Callbacks a banner sends to its owner, each with sdkName; render failures also carry an error
 * text.
 */
package banner;

public interface BannerDelegate {
    void abstractBannerDidPauseForAd(String sdkName);
    void abstractBannerDidResumeAfterAd(String sdkName);
    void abstractBannerDidClick(String sdkName);
    void abstractBannerDidFailToRender(String error, String sdkName);
}
