package com.privaria.aiii.screen.recorder.main.account;

/**
 * A signed-in platform account as the screens show it.
 */
public class LoginInfo {
    private final String nickName;
    private final String avatarUrl;

    /**
     * Fields are final. An account restored without a stored avatar has an empty URL.
     */
    public LoginInfo(String nickName, String avatarUrl) {
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
