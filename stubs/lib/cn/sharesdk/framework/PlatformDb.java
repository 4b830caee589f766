// Stand-in for ShareSDK's PlatformDb: what a sign-in left, the user id.
package cn.sharesdk.framework;

public class PlatformDb {

    String userId;

    public String getUserId() {
        return userId;
    }
}
