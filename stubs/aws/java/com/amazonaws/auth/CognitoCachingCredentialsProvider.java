package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/**
 * Stand-in for AWS Cognito's credentials provider (stubs/aws): a sign-in service that is not
 * rebuilt. It only keeps the identity pool it names; the stand-in bucket asks for no credentials.
 */
public class CognitoCachingCredentialsProvider {

    private final String identityPoolId;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
    }
}
