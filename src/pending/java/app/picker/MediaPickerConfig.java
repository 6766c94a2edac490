/*
 * Holds media picker options as a mutable bag of fields with plain getters and setters, and checks
 * none of the values.
 */
package app.picker;

import android.app.FragmentManager;
import android.content.SharedPreferences;

import java.util.List;

import app.media.MediaPicker;
import app.media.PickerListener;

/**
 * Every field defaults to false, zero or null, except animateTransitions, which starts as true.
 */
public class MediaPickerConfig {

    public boolean isSaveToGallery() {
        return saveToGallery;
    }

    /**
     * tags, outputPath, hint, title, folderName, sortOrder, maxCount, debugMode and prefs have
     * getters but no setters in this class, so they keep their defaults of null, 0 or false.
     */
    private List<String> tags;
    private String outputPath;

    private String hint;

    public void setSaveToGallery(boolean saveToGallery) {
        this.saveToGallery = saveToGallery;
    }

    private boolean saveToGallery;

    private PickerListener listener;
    /**
     * This is the platform android.app.FragmentManager, not the AndroidX one.
     */
    private FragmentManager fragmentManager;

    private boolean allowMultiple;
    private int maxCount;
    /**
     * The setter stores the caller's array and the getter returns that same array, so changes made
     * through either reference are seen by both.
     */
    private int[] selectedPositions;
    private boolean allowVideo;
    private boolean cameraOnly;
    private boolean cameraEnabled;

    private String title;
    private boolean showFolders;
    private String folderName;
    private boolean useGrid;
    /**
     * The only field with a non-default starting value, so transitions stay on unless
     * setAnimateTransitions(false) is called.
     */
    private boolean animateTransitions = true;
    private String sortOrder;

    private boolean showDoneButton;
    private String doneText;
    private boolean showCounter;
    private boolean autoClose;
    private boolean debugMode;

    /**
     * Defaults to 0f until setAspectRatio is called.
     */
    private float aspectRatio;
    private boolean compressImages;
    private boolean rotateImages;

    private SharedPreferences prefs;

    /**
     * Null until setMediaType is called. getMediaType returns null before then.
     */
    private MediaPicker.MediaType mediaType;


    // Getters
    public PickerListener getListener() {
        return listener;
    }

    public List<String> getTags() {
        return tags;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public String getTitle() {
        return title;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getSelectedPositions() {
        return selectedPositions;
    }

    public String getDoneText() {
        return doneText;
    }

    public MediaPicker.MediaType getMediaType() {
        return mediaType;
    }

    public String getHint() {
        return hint;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public boolean isShowFolders() {
        return showFolders;
    }

    public boolean isUseGrid() {
        return useGrid;
    }

    public boolean isCompressImages() {
        return compressImages;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isShowDoneButton() {
        return showDoneButton;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    public boolean isCameraOnly() {
        return cameraOnly;
    }
    public boolean isAnimateTransitions() {
        return animateTransitions;
    }
    public boolean isAllowVideo() {
        return allowVideo;
    }
    public boolean isShowCounter() {
        return showCounter;
    }
    public boolean isCameraEnabled() {
        return cameraEnabled;
    }


    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setShowFolders(boolean showFolders) {
        this.showFolders = showFolders;
    }

    public void setUseGrid(boolean useGrid) {
        this.useGrid = useGrid;
    }

    public void setCompressImages(boolean compressImages) {
        this.compressImages = compressImages;
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    public void setFragmentManager(FragmentManager manager) {
        this.fragmentManager = manager;
    }

    public void setRotateImages(boolean rotateImages) {
        this.rotateImages = rotateImages;
    }

    public void setShowDoneButton(boolean showDoneButton) {
        this.showDoneButton = showDoneButton;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public void setCameraOnly(boolean cameraOnly) {
        this.cameraOnly = cameraOnly;
    }

    /**
     * The value is stored as given, so zero or negative ratios are accepted.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setAnimateTransitions(boolean animateTransitions) {
        this.animateTransitions = animateTransitions;
    }

    public void setAllowVideo(boolean allowVideo) {
        this.allowVideo = allowVideo;
    }

    /**
     * Stores the reference as given, and null is accepted.
     */
    public void setSelectedPositions(int[] selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    public void setDoneText(String doneText) {
        this.doneText = doneText;
    }

    public void setShowCounter(boolean showCounter) {
        this.showCounter = showCounter;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public void setMediaType(MediaPicker.MediaType mediaType) {
        this.mediaType = mediaType;
    }
}
