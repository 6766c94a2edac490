package model;

import com.google.gson.annotations.SerializedName;

/** A review (testimonial) one user wrote about another, as the REST server lists it. */
public class Review {
    @SerializedName("sender_name")
    String name;
    @SerializedName("review")
    String review;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return review;
    }

    public void setMessage(String message) {
        this.review = message;
    }

    public String getReview() {
        return review;
    }
}
