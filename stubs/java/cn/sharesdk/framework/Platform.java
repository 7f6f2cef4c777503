// Stand-in for ShareSDK's Platform: not served by any registry here. The share platform a
// PlatformActionListener is told about; the stand-in carries only a name.
package cn.sharesdk.framework;

public class Platform {

    /** The action code OnekeyShare reports for a share. */
    public static final int ACTION_SHARE = 9;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
