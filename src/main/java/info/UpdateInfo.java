/*
 * Plain fields; getFileName joins them into the apk name, and PatchInstaller compares md5 against
 * the lib.
 */
package info;

/**
 * Describes one installed update of the Flutter libraries.
 */
public class UpdateInfo {
    public int major;
    public int minor;
    public String appName;
    public String abi;
    public String md5;
    public long timestamp;
}
