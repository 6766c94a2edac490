package model;

/**
 * A row of TranslateFragment's language list: the language's name and code from the
 * language_name/language_code arrays, and whether the user knows it. TranslateFragment reads and
 * writes the choice as selected, LanguageAdapter's checkboxes as checked: one value.
 */
public class LanguageItem {
    private String name;
    private String code;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }
}
