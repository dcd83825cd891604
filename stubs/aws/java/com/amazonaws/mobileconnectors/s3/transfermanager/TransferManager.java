package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;

/**
 * Stand-in for the S3 transfer manager (stubs/aws): each upload runs on a thread of its own.
 */
public class TransferManager {

    private final AmazonS3Client client;

    public TransferManager(AmazonS3Client client) {
        this.client = client;
    }

    public Upload upload(PutObjectRequest request) {
        return new Upload(request);
    }
}
