package gr.mivilin.xvan.model;

/**
 * Description of the device and the installed application, sent as JSON (Gson, by field name) to
 * the authority service with every extra PIN request.
 */
public class DeviceData {

    private final String appVersion;
    private final String osVersion;
    private final String deviceId;
    private final String deviceName;

    /**
     * @param appVersion the application's version name.
     * @param osVersion  the Android release.
     * @param deviceId   the device's Android id.
     * @param deviceName the device name set by the user, may be null.
     */
    public DeviceData(String appVersion, String osVersion, String deviceId, String deviceName) {
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }
}
