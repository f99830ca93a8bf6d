// Stand-in for the Facebook SDK's AccessToken (facebook-core): a login token, which sign-in never hands out here.
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
