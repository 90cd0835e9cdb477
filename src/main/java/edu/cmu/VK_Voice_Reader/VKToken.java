/*
 * An immutable pair of a VK access token and the user id it belongs to; getToken gives the token
 * back.
 */
package edu.cmu.VK_Voice_Reader;

/**
 * The VK access token and the user id it was issued for, as VK saved them.
 */
public class VKToken {
    private final String token;
    private final String userId;

    public VKToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }
}
