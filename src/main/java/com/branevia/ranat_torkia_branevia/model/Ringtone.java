/*
 * Mutable bean for one ringtone row, with no logic of its own. It holds the fixed fields that
 * describe the sound plus two flags, playing and repeated, that a playback screen can flip.
 * Nothing here keeps those flags consistent with each other or with an actual player.
 */
package com.branevia.ranat_torkia_branevia.model;

/**
 * One entry of the ringtone list. The file name is the name of its raw resource and the image a
 * file name under assets/images. The duration is in milliseconds.
 */
public class Ringtone {

    private String fileName;
    /**
     * May be missing; the list then shows a fallback name with the 1-based row number, so the
     * entry at position 1 shows the fallback followed by 2.
     */
    private String title;
    private String image;
    private String description;
    private int duration;
    /**
     * Both flags start false on a new instance.
     */
    private boolean playing;
    private boolean repeated;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isRepeated() {
        return repeated;
    }

    public void setRepeated(boolean repeated) {
        this.repeated = repeated;
    }
}
