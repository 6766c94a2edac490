/*
 * Declares the chat server's REST endpoints as a Retrofit service interface. Each method names a
 * script path that resolves against the Retrofit instance's base URL, and its annotations decide
 * how the arguments travel: @Query values go into the URL, @Field values into a form-encoded body
 * (only under @FormUrlEncoded), and @Part values into a multipart body. Each method returns an
 * unstarted Call that the caller must execute or enqueue. The Retrofit instance's converter turns
 * the reply into the declared type. Apart from the multipart parts, getByKm's coordinates and the
 * count limit, every argument is a String, so callers format numbers, flags and timestamps
 * themselves.
 */
package chat.network;

import app.resources.ApiResponse;

import model.Friend;
import model.Item;
import model.Review;
import network.UserKeyResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.List;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ChatApi {

    /**
     * Sends twelve string form fields describing both users of the request (ids, names, numbers,
     * thumbnails and notification tokens) plus status and request_message. Retrofit leaves out any
     * field whose argument is null.
     */
    @POST("add_request.php")
    @FormUrlEncoded
    Call<ApiResponse> addRequest(@Field("uId") String uId, @Field("requestId") String requestId, @Field("requestName") String requestName,
                                 @Field("requestNumber") String requestNumber, @Field("status") String status, @Field("notificationToken2") String notificationToken2,
                                 @Field("requestThumb") String requestThumb, @Field("userName") String userName, @Field("userNumber") String userNumber,
                                 @Field("userThumb") String userThumb, @Field("notificationToken") String notificationToken, @Field("request_message") String request_message);

    @POST("add_status.php")
    @FormUrlEncoded
    Call<ApiResponse> addStatus(@Field("userId") String userId,@Field("statusId") String statusId,@Field("timestamp") String timestamp,@Field("thumbImg") String thumbImg,@Field("content") String content,@Field("type") String type,@Field("duration") String duration,@Field("statusMode") String statusMode);


    /**
     * The JSON array reply is decoded straight into a List<Friend>; getFriendRequests below uses
     * the same shape.
     */
    @GET("get_all_friends.php")
    Call<List<Friend>> getAllFriends(@Query("uId") String uId);

    @POST("add_testimonials.php")
    @FormUrlEncoded
    Call<ApiResponse> addTestimonials(@Field("sender_id") String senderId,@Field("receiver_id") String receiverId,@Field("sender_name") String senderName,@Field("sender_thumb") String senderThumb,@Field("review") String review);


    @GET("get_friend_request.php")
    Call<List<Friend>> getFriendRequests(@Query("uId") String uId);

    @GET("get_my_review.php")
    Call<Review> getMyReview(@Query("sender_id") String senderId,@Query("receiver_id") String receiverId);


    @GET("get_telimolism.php")
    Call<List<Review>> getTelimolism(@Query("receiver_id") String receiverId);

    /**
     * Both last-24 calls decode into StatusItem: this one for statuses posted with addStatus's
     * keys, getLast24TextStatus for those posted with addTextStatus's keys.
     */
    @GET("get_last24_status.php")
    Call<List<StatusItem>> getLast24Status(@Query("user_id") String user_id);


    @GET("get_last24_textstatus.php")
    Call<List<StatusItem>> getLast24TextStatus(@Query("user_id") String user_id);

    /**
     * Takes no parameters, so every call requests the same URL; the data array of the
     * PagedUserResponse reply becomes UserProfile objects.
     */
    @GET("get_presence2.php")
    Call<PagedUserResponse> getPresence();

    @GET("get_advertisement.php")
    Call<PrivacyInfo> getAdvertisement(@Query("uId") String uId);

    /**
     * Reuses PagedUserResponse here for its points string, together with any data list the reply
     * carries.
     */
    @GET("get_reward.php")
    Call<PagedUserResponse> getReward(@Query("uid") String uid);

    @GET("get_request_count.php")
    Call<PrivacyInfo> getRequestCount(@Query("uId") String uId);

    @GET("get_nearbymessage.php")
    Call<List<MessageModel>> getNearbyMessages();

    @GET("get_monetize.php")
    Call<PrivacyInfo> getMonetize(@Query("uId") String uId);

    /**
     * The coordinates are boxed Doubles, and Retrofit leaves a null one out of the query string
     * rather than sending it.
     */
    @GET("get_by_km.php")
    Call<PagedUserResponse> getByKm(@Query("uId") String uId,@Query("latitude") Double latitude,@Query("longitude") Double longitude);

    @GET("delete.php")
    Call<ApiResponse> deleteUser(@Query("user_id") String user_id);


    @GET("get_status_by_request_id.php")
    Call<Friend> getStatusByRequestId(@Query("uId") String uId,@Query("requestId") String requestId);

    @GET("get_privancy_by_uid.php")
    Call<PrivacyInfo> getPrivacyByUid(@Query("uId") String uId);

    @GET("get_language_info_by_uid.php")
    Call<LanguageInfo> getLanguageInfoByUid(@Query("uId") String uId);

    @POST("post_reward.php")
    @FormUrlEncoded
    Call<ApiResponse> postReward(@Field("uid") String uid,@Field("status_id") String status_id);

    @POST("post_reward2.php")
    @FormUrlEncoded
    Call<ApiResponse> postReward2(@Field("uid") String uid,@Field("receiveUID") String receiveUID,@Field("points") String points);

    @POST("remove_rewardpoint.php")
    @FormUrlEncoded
    Call<ApiResponse> removeRewardPoint(@Field("uid") String uid,@Field("reward_point") String reward_point);

    /**
     * Like the other update_* GET calls, every argument goes in the URL query string and the reply
     * is an ApiResponse.
     */
    @GET("update_status.php")
    Call<ApiResponse> updateStatus(@Query("uId") String uId,@Query("requestId") String requestId,@Query("status") String status);

    @GET("update_presence.php")
    Call<ApiResponse> updatePresence(@Query("Uid") String uid,@Query("presence") String presence);

    @GET("update_myreview.php")
    Call<ApiResponse> updateMyReview(@Query("sender_id") String sender_id,@Query("receiver_id") String receiver_id,@Query("review") String review);


    @POST("update_photo.php")
    @FormUrlEncoded
    Call<ApiResponse> updatePhoto(@Field("uId") String uId,@Field("photo") String photo);

    @POST("update_privancy.php")
    @FormUrlEncoded
    Call<ApiResponse> updatePrivacy(@Field("Uid") String uid,@Field("privancy") String privancy,@Field("userBusiness") String userBusiness,@Field("userDescription") String userDescription);


    /**
     * Unlike the other update calls, this one decodes its reply as LanguageInfo rather than
     * ApiResponse.
     */
    @POST("update_non_translate.php")
    @FormUrlEncoded
    Call<LanguageInfo> updateNonTranslate(@Field("Uid") String uid,@Field("non_translate_lang") String non_translate_lang,@Field("primary_language") String primary_language);

    @POST("update_count_limit.php")
    Call<ApiResponse> updateCountLimit(@Query("Uid") String uid,@Query("count_limit") int count_limit);


    @POST("update_notitoken.php")
    Call<ApiResponse> updateNotiToken(@Query("Uid") String uid,@Query("notificationTokens") String  notificationTokens);

    @GET("update_latitude.php")
    Call<ApiResponse> updateLatitude(@Query("Uid") String uid,@Query("latitude") String  latitude,@Query("longitude") String longitude);


    @POST("upload_advertisement.php")
    @Multipart
    Call<ApiResponse> uploadAdvertisement(@Part("uid") RequestBody uid,@Part("total_user") RequestBody total_user,@Part("users") RequestBody users,@Part("distance") RequestBody distance,@Part("action_url") RequestBody action_url,@Part MultipartBody.Part file);



    @POST("upload_status.php")
    @Multipart
    Call<ApiResponse> uploadStatus(@Part("uid") RequestBody uid,@Part("type") RequestBody type,@Part MultipartBody.Part file);


    @POST("add_TextStatus.php")
    @FormUrlEncoded
    Call<ApiResponse> addTextStatus(@Field("userId") String userId,@Field("statusId") String statusId,@Field("backgroundColor") String backgroundColor,@Field("fontName") String fontName,@Field("text") String text,@Field("type") String type,@Field("duration") String duration,@Field("timestamp") String timestamp);


    @POST("add_monetize.php")
    @FormUrlEncoded
    Call<ApiResponse> addMonetize(@Field("userId") String userId,@Field("monetize_url") String monetize_url);

    @POST("remove_advertisement.php")
    @FormUrlEncoded
    Call<ApiResponse> removeAdvertisement(@Field("id") String id,@Field("advertisement_id") String advertisement_id,@Field("advertisement_url") String advertisement_url);


    @POST("remove_monetize.php")
    @FormUrlEncoded
    Call<ApiResponse> removeMonetize(@Field("userId") String userId,@Field("monetize_url") String monetize_url);

    /**
     * Nineteen form fields carry a whole user record, and most of these keys are the ones
     * UserProfile reads back.
     */
    @POST("post.php")
    @FormUrlEncoded
    Call<ApiResponse> postUser(@Field("Uid") String uid,@Field("privancy") String privancy,@Field("phone") String phone,@Field("Date") String date,@Field("latitude") String latitude,@Field("longitude") String longitude,@Field("msgCount") String msgCount,@Field("msgLimit") String msgLimit,@Field("name") String name,@Field("notificationTokens") String notificationTokens,@Field("photox") String photox,@Field("premium") String premium,@Field("status") String status,@Field("thumbImg") String thumbImg,@Field("userBusiness") String userBusiness,@Field("userDescription") String userDescription,@Field("userLocation") String userLocation,@Field("presence") String presence,@Field("ver") String ver);


    @POST("add_withdraw_request.php")
    @FormUrlEncoded
    Call<ApiResponse> addWithdrawRequest(@Field("userId") String userId,@Field("payment_number") String payment_number,@Field("bank_name") String bank_name,@Field("account_number") String account_number,@Field("account_holder_name") String account_holder_name,@Field("ifsc_code") String ifsc_code,@Field("withdrawal_amount") String withdrawal_amount,@Field("status") String status);

    @GET("get_user_key.php")
    Call<UserKeyResponse> getUserKey(@Query("uId") String uId);

    /** Every user's monetize videos (the status library's Monetize tab). */
    @GET("get_monetize_videos.php")
    Call<List<Item>> fetchMonetizeVideos(@Query("app_id") String appId);

    /** The public statuses' videos (the status library's Add Moment tab). */
    @GET("get_discover_videos.php")
    Call<List<Item>> fetchDiscoverVideos(@Query("app_id") String appId);

}
