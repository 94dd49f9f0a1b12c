// Stand-in for the TikTok Business SDK, which no registry serves. This stand-in keeps no session,
// so logging out has nothing to clear.
package com.tiktok;

public class TikTokBusinessSdk {
    public static void logout() {
    }
}
