// Replacement for the Aliyun OSS SDK (an outside storage service): credentials from an STS app
// server's URL, asked before each request. The server answers JSON with StatusCode 200 and
// AccessKeyId, AccessKeySecret, SecurityToken and Expiration; any other answer is a failure.
package com.alibaba.sdk.android.oss.common.auth;

import com.alibaba.sdk.android.oss.ClientException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class OSSAuthCredentialsProvider implements OSSCredentialProvider {
    private final String mAuthServerUrl;

    public OSSAuthCredentialsProvider(String authServerUrl) {
        mAuthServerUrl = authServerUrl;
    }

    /** The security token the STS server hands out now. */
    @Override
    public String getFederationToken() throws ClientException {
        try (InputStream in = new URL(mAuthServerUrl).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) body.write(buffer, 0, read);
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            if (answer.getInt("StatusCode") != 200) {
                throw new ClientException("ErrorCode: " + answer.optString("ErrorCode") + " | ErrorMessage: " + answer.optString("ErrorMessage"), null);
            }
            answer.getString("AccessKeyId");
            answer.getString("AccessKeySecret");
            answer.getString("Expiration");
            return answer.getString("SecurityToken");
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }
}
