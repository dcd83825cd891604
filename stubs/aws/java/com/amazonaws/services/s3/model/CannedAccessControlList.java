package com.amazonaws.services.s3.model;

/**
 * Stand-in for S3's canned access lists (stubs/aws): sent as the x-amz-acl header of an upload.
 */
public enum CannedAccessControlList {
    PublicRead("public-read");

    private final String header;

    CannedAccessControlList(String header) {
        this.header = header;
    }

    @Override
    public String toString() {
        return header;
    }
}
