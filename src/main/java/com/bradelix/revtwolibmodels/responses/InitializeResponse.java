/*
 * Holds the token, secret key, product id and chat token that RegistrationModel also carries, plus
 * the chat database URL, the avatar base and whether calls are enabled. There are no setters, so
 * only deserialization fills it.
 */
package com.bradelix.revtwolibmodels.responses;

/**
 * The registration the support server gives this device, with the chat settings.
 */
public class InitializeResponse {
    private String token;
    private String secretKey;
    private long productId;
    private String chatToken;
    private String firebaseUrl;
    private String avatarBase;
    private boolean enableCalls;

    public String getToken() {
        return token;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public long getProductId() {
        return productId;
    }

    public String getChatToken() {
        return chatToken;
    }

    public String getFirebaseUrl() {
        return firebaseUrl;
    }

    public String getAvatarBase() {
        return avatarBase;
    }

    public boolean isEnableCalls() {
        return enableCalls;
    }
}
