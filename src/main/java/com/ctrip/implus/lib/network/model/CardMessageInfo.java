/*
 * Plain holder of four text fields, each read and written only through its own getter and setter.
 * No field is checked, parsed or derived, so any field never set stays null.
 */
package com.ctrip.implus.lib.network.model;

/**
 * Link preview returned by getCardMessageFromURL (cardMessageInfo): title, content, imageUrl and
 * url.
 */
public class CardMessageInfo {
    private String title;
    private String content;
    private String imageUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * url and imageUrl are separate texts; neither is validated or joined here.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
