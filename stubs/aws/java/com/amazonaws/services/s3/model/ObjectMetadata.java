package com.amazonaws.services.s3.model;

/**
 * Stand-in for S3 object metadata (stubs/aws): the content type an upload is sent with.
 */
public class ObjectMetadata {

    private String contentType;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
