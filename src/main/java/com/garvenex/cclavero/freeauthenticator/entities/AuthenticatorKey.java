package com.garvenex.cclavero.freeauthenticator.entities;

/**
 * A stored authentication key, one row of key_table. The field names are the table's columns and
 * the names a backup's JSON uses.
 */
public class AuthenticatorKey {

    private Integer id;

    /**
     * The secret, encrypted with the device key and encoded as Base64.
     */
    private String privateKey;

    /**
     * The last code generated for the secret.
     */
    private String token;

    private String description;

    private Integer order;

    public AuthenticatorKey(String description, String privateKey, String token) {
        this.description = description;
        this.privateKey = privateKey;
        this.token = token;
    }

    public AuthenticatorKey(String description, String privateKey) {
        this(description, privateKey, null);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
