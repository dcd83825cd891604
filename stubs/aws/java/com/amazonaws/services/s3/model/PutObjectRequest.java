/*
 * Holds a bucket, key, file and upload options; unlike the SDK's request it lacks getBucketName,
 * so the bucket stays unread.
 */
package com.amazonaws.services.s3.model;

import com.amazonaws.event.ProgressListener;

import java.io.File;

/**
 * Stand-in for S3's upload request (stubs/aws): a file to store in a bucket under a key, with its
 * access list, metadata and progress listener.
 */
public class PutObjectRequest {

    private final String bucketName;
    private final String key;
    private final File file;
    private CannedAccessControlList cannedAcl;
    private ObjectMetadata metadata;
    private ProgressListener progressListener;

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public PutObjectRequest withCannedAcl(CannedAccessControlList cannedAcl) {
        this.cannedAcl = cannedAcl;
        return this;
    }

    public void setMetadata(ObjectMetadata metadata) {
        this.metadata = metadata;
    }

    public void setGeneralProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    public CannedAccessControlList getCannedAcl() {
        return cannedAcl;
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }

    public ProgressListener getGeneralProgressListener() {
        return progressListener;
    }
}
