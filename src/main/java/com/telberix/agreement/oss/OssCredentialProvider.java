package com.telberix.agreement.oss;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

/**
 * The credential provider every OSSClient is built with. It holds the STS token last set by
 * OssHelper, null until the first STS reply.
 */
public class OssCredentialProvider extends OSSFederationCredentialProvider {
    private volatile OSSFederationToken federationToken;

    public OssCredentialProvider() {
    }

    public void setFederationToken(OSSFederationToken federationToken) {
        this.federationToken = federationToken;
    }

    @Override
    public OSSFederationToken getFederationToken() {
        return federationToken;
    }
}
