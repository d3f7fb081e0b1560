/*
 * Describes one sound to play, given as a string, a resource path or an integer resource id. The
 * private constructor forces creation through the three factory methods, each filling only its own
 * source and leaving the others null, or 0 for soundResId; the setters can change any field later,
 * including soundId, which no factory sets.
 */
package net.quatenex.taxiclient2.dto;

import java.io.Serializable;

public class SoundDto implements Serializable {

    private static final long serialVersionUID = 8176218593088699529L;
    private String soundId;
    private String soundString;
    /**
     * Stays 0 for objects built from a string or a path.
     */
    private int soundResId = 0;
    private String soundResPath;

    private SoundDto() {

    }

    public static SoundDto fromSoundString(String soundString) {
        SoundDto dto = new SoundDto();
        dto.soundString = soundString;
        return dto;
    }

    public static SoundDto fromSoundResPath(String soundResPath) {
        SoundDto dto = new SoundDto();
        dto.soundResPath = soundResPath;
        return dto;
    }

    public static SoundDto fromSoundResId(int soundResId) {
        SoundDto dto = new SoundDto();
        dto.soundResId = soundResId;
        return dto;
    }

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public int getSoundResId() {
        return soundResId;
    }

    public void setSoundResId(int soundResId) {
        this.soundResId = soundResId;
    }

    public String getSoundResPath() {
        return soundResPath;
    }

    public void setSoundResPath(String soundResPath) {
        this.soundResPath = soundResPath;
    }

    public String getSoundString() {
        return soundString;
    }

    public void setSoundString(String soundString) {
        this.soundString = soundString;
    }

}
