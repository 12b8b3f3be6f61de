/*
 * Holds the STS status code and the key id, key secret and security token needed to sign OSS
 * calls.
 */
package com.welritec.mojie.model.dao;

/**
 * Reply of util/aliyun-sts/sts.php: temporary OSS credentials. The field names are the reply's
 * capitalised JSON keys.
 */
public class BaseToken {

    public int StatusCode;
    public String AccessKeyId;
    public String AccessKeySecret;
    public String SecurityToken;
    /**
     * Expiration is kept as the reply's raw string and has no getter.
     */
    public String Expiration;

    public int getStatusCode() {
        return StatusCode;
    }

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }
}
