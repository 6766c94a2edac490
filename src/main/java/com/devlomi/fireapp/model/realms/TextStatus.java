/*
 * The text, font and background of a styled text status, keyed by the id of the status that wraps
 * it (schema class TextStatus in app/util/RealmMigration.java).
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TextStatus extends RealmObject {
    @PrimaryKey
    private String statusId;
    private String text;
    private String fontName;
    private String backgroundColor;

    public TextStatus() {
    }

    public TextStatus(String statusId, String text, String fontName, String backgroundColor) {
        this.statusId = statusId;
        this.text = text;
        this.fontName = fontName;
        this.backgroundColor = backgroundColor;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getText() {
        return text;
    }

    public String getFontName() {
        return fontName;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
