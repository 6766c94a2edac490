package model;

import com.google.gson.annotations.SerializedName;

/**
 * A row of PrivacyInfo's and UserProfile's lists: an advertisement shown to a user
 * (get_advertisement) or a monetize video (get_monetize, UserProfile's monetize). The callers
 * name it also ads.AdvertisementItem, models.MonetizeItem and app.model.MonetizeModel.
 */
public class Item {
    @SerializedName("id")
    String adId;
    @SerializedName("uid")
    String uid;
    @SerializedName("advertisement_url")
    String videoUrl;
    @SerializedName("action_url")
    String ctaUrl;
    @SerializedName("monetize_url")
    String name;

    public String getAdId() {
        return adId;
    }

    public String getUid() {
        return uid;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public String getName() {
        return name;
    }

    public String getMonetizeUrl() {
        return name;
    }

    public String getMonetizeId() {
        return adId;
    }

    public String getUserId() {
        return uid;
    }

    /** The video's address, as the status library's grids read it. */
    public String getUrl() {
        return name;
    }

    public String getPath() {
        return name;
    }
}
