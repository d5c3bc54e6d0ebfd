/*
 * Reply to an image upload, giving the URL of the stored image.
 */
package com.bradelix.revtwolibmodels.responses;

public class UploadImageResponse {
    private String url;

    public String getUrl() {
        return url;
    }
}
