package com.htc.lucy.template;

/**
 * One note template (paper) of TemplateRepository: its name, the URL of its script, its picture
 * in the assets, the thumbnail shown in the picker and the title shown under it.
 */
public class TemplateItem {

    private final String name;
    private final String url;
    private final String imagePath;
    private final int thumbnail;
    private final String title;

    public TemplateItem(String name, String url, String imagePath, int thumbnail, String title) {
        this.name = name;
        this.url = url;
        this.imagePath = imagePath;
        this.thumbnail = thumbnail;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }
}
