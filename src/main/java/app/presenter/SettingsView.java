/*
 * Pushes each settings value to the view; the sound, vibrate and roam switches pair an enabled
 * flag with a type string.
 */
package app.presenter;

import com.base.common.mvp.MvpView;

public interface SettingsView extends MvpView {

    void showTheme(String theme);

    /**
     * notify is a boxed Boolean and may be null, while mute is a plain boolean.
     */
    void showNotifySwitch(Boolean notify, boolean mute);

    void showLanguage(String language, int index);

    /**
     * Quiet hours pass from and to as ints with a timezone string.
     */
    void showQuietHours(boolean enable, int from, int to, String timezone);

    void showCacheSize(String size);

    void showVersion(String version);

    void showPrivacy(String policy);

    void showSoundSwitch(boolean enable, String type);

    void showVibrateSwitch(boolean enable, String type);

    void showRoamSwitch(boolean enable, String type);

    /**
     * Start and end times are strings here, unlike the int bounds in showQuietHours.
     */
    void showNotifyConfig(boolean enable, String startTime, String endTime, int repeatCount, String repeatUnit);
}
