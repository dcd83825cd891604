package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

/**
 * Stand-in for the S3 client (stubs/aws): it holds the credentials and region it is built with;
 * the TransferManager stand-in does the uploads.
 */
public class AmazonS3Client {

    private final CognitoCachingCredentialsProvider credentials;
    private final Region region;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentials, Region region) {
        this.credentials = credentials;
        this.region = region;
    }
}
