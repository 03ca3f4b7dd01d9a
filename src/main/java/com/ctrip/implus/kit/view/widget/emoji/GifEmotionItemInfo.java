/*
 * Holds one gif emotion: its name, description text and type, plus local gif and cover paths
 * resolved by EmoUtils and remote gif and cover URLs. All of the derived values are computed once
 * in the constructor from name and type, and only getters are exposed.
 */
package com.ctrip.implus.kit.view.widget.emoji;

public class GifEmotionItemInfo {
    private String name;
    private String gifPath;
    private String coverPath;
    private String des;
    private String type;
    private String gifUrl;
    private String coverUrl;

    public String getName() {
        return name;
    }

    public String getGifPath() {
        return gifPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDes() {
        return des;
    }

    public String getType() {
        return type;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public GifEmotionItemInfo(String name, String des, String type) {
        this.name = name;
        this.des = des;
        this.type = type;
        this.gifPath = EmoUtils.getEmotionPath(name, type);
        this.coverPath = EmoUtils.getEmotionCoverPath(name, type);
        // Each URL is a fixed prefix plus the name, ending in ".gif" for the animation and
        // "_cover.png" for the still cover.
        gifUrl = "http://cdn.example/platform/h5/im/imyoyogif220x220/" + name + ".gif";
        coverUrl = "http://cdn.example/platform/h5/im/" + name + "_cover.png";
    }
}
