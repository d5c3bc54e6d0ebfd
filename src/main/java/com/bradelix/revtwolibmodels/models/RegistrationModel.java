/*
 * Immutable snapshot of the stored registration. CoreModule builds it from preferences, and
 * LibraryUtils.getMac signs with its device id, product id and secret key.
 */
package com.bradelix.revtwolibmodels.models;

/**
 * The device's registration with the support server, used to sign every request.
 */
public class RegistrationModel {
    private final String deviceId;
    private final String token;
    private final String secretKey;
    /**
     * 0 when no product id is stored, because of CoreModule's fallback.
     */
    private final long productId;
    private final String chatToken;

    public RegistrationModel(String deviceId, String token, String secretKey, long productId, String chatToken) {
        this.deviceId = deviceId;
        this.token = token;
        this.secretKey = secretKey;
        this.productId = productId;
        this.chatToken = chatToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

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
}
