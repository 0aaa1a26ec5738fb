package com.caldavo.crosspromo;

/**
 * One promoted game as the native getters delivered it; uri and bannerUri are the image paths.
 */
public class Model {

    int ID;
    String uri;
    String bannerUri;
    private String urlStore;

    public Model(int id, String title, String uri, String fileName, String urlStore, String fileType,
                 String bannerFileName, String bannerFileType, String bannerUri) {
        this.ID = id;
        this.uri = uri;
        this.urlStore = urlStore;
        this.bannerUri = bannerUri;
    }

    public String getUrlStore() {
        return urlStore;
    }
}
