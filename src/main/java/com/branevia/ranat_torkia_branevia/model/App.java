/*
 * Plain mutable bean with no logic. Title, description, image and package describe the listed app,
 * and installed tells whether that package is on this device.
 */
package com.branevia.ranat_torkia_branevia.model;

/**
 * One entry of the more-apps list, as read from the apps JSON.
 */
public class App {

    private String title;
    private String description;
    private String image;
    /**
     * The package of the listed app; in the list JSON its key is package, as the test data shows.
     */
    private String packageApp;
    /**
     * Defaults to false until it is set; when it is true, the apps screen shows the installed note
     * instead of the free one.
     */
    private boolean installed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPackageApp() {
        return packageApp;
    }

    public void setPackageApp(String packageApp) {
        this.packageApp = packageApp;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
