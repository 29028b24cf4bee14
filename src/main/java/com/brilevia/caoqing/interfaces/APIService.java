/*
 * Declares the app's server calls as a Retrofit interface, each method mapping to one endpoint
 * resolved against the base URL of the Retrofit instance that implements it. Arguments travel as
 * @Path values substituted into URL segments, as @Field or @FieldMap pairs in a form-encoded body,
 * or as one multipart @Part. A method only builds a Call; nothing is sent until the caller runs
 * execute() or enqueue(), and each Call runs once, so repeating a request needs clone() or a fresh
 * method call. Some endpoints are declared more than once with different result types, so callers
 * choose parsed models, raw ResponseBody or untyped Object.
 */
package com.brilevia.caoqing.interfaces;

import com.brilevia.caoqing.models.AccountActivity;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.ActivityAndAds;
import com.brilevia.caoqing.models.ActivityAndLocalAndPeople;
import com.brilevia.caoqing.models.ActivityAndUser;
import com.brilevia.caoqing.models.ActivityComment;
import com.brilevia.caoqing.models.BankDetail;
import com.brilevia.caoqing.models.BankDetailCustom;
import com.brilevia.caoqing.models.BankLevel;
import com.brilevia.caoqing.models.BuyTicket;
import com.brilevia.caoqing.models.Channel;
import com.brilevia.caoqing.models.Circle;
import com.brilevia.caoqing.models.City;
import com.brilevia.caoqing.models.CommitResponse;
import com.brilevia.caoqing.models.Created;
import com.brilevia.caoqing.models.EventHistory;
import com.brilevia.caoqing.models.GetGroupInfoNewRes;
import com.brilevia.caoqing.models.GetGroupInfoRes;
import com.brilevia.caoqing.models.GetGroupMemberResponse;
import com.brilevia.caoqing.models.InvoiceInfo;
import com.brilevia.caoqing.models.LoginSuccResponse;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.models.MsgResponse;
import com.brilevia.caoqing.models.NoticeNew;
import com.brilevia.caoqing.models.PayoutRequest;
import com.brilevia.caoqing.models.PostsAndFollowers;
import com.brilevia.caoqing.models.PromoInvite;
import com.brilevia.caoqing.models.RcloudResponse;
import com.brilevia.caoqing.models.RegistrationForm;
import com.brilevia.caoqing.models.ReturnCode;
import com.brilevia.caoqing.models.StripeBalance;
import com.brilevia.caoqing.models.TagsMap;
import com.brilevia.caoqing.models.TicketSaleInfo;
import com.brilevia.caoqing.models.TicketStatusInfo;
import com.brilevia.caoqing.models.TotalFollowers;
import com.brilevia.caoqing.models.User;
import com.brilevia.caoqing.models.UserAndAct;
import com.brilevia.caoqing.models.UserLevel;
import com.brilevia.caoqing.models.VIPRecommandation;
import com.brilevia.caoqing.models.Version;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;

/**
 * Retrofit implements this through create() at runtime; because no path here starts with a slash,
 * each one is appended to the base URL's path instead of replacing it.
 */
public interface APIService {

    @GET("member/myFriends")
    Call<List<User>> getCotacts();

    /**
     * Email and password go out as form fields, and the reply is parsed as a list of
     * LoginSuccResponse, the same type registerFromFacebook and loginWithPurchased return, so one
     * handler can serve all three.
     */
    @FormUrlEncoded
    @POST("member/login")
    Call<List<LoginSuccResponse>> login(
            @Field("email") String email,
            @Field("password") String password);

    /**
     * The argument named imageURL is sent as userPhoto.
     */
    @FormUrlEncoded
    @POST("member/regFromFacebook")
    Call<List<LoginSuccResponse>> registerFromFacebook(
            @Field("email") String email,
            @Field("password") String password,
            @Field("ios") String ios,
            @Field("first_name") String firstName,
            @Field("gender") String gender,
            @Field("userPhoto") String imageURL
    );

    /**
     * All fourteen profile values are sent as text in one form, and some wire names differ from
     * the Java names: birthdate goes out as birthday, and lat and lon as latitude and longitude.
     */
    @FormUrlEncoded
    @POST("uploadUserBasicInfo/")
    Call<List<Message>> editUserInfo(
            @Field("username") String username,
            @Field("birthday") String birthdate,
            @Field("gender") String gender,
            @Field("cityToLive") String cityToLive,
            @Field("description") String description,
            @Field("nightowl_or_earlybird") String nightowl_or_earlybird,
            @Field("smoke") String smoke,
            @Field("idealRelationship") String idealRelationship,
            @Field("cleanInSharedPlace") String cleanInSharedPlace,
            @Field("noise") String noise,
            @Field("howOfenBringFriends") String howOfenBringFriends,
            @Field("occupation") String occupation,
            @Field("latitude") String lat,
            @Field("longitude") String lon
    );

    /**
     * Sends a single multipart part named userPhoto; its bytes and content type come entirely from
     * the RequestBody the caller builds, for example one with an image media type wrapped around
     * the photo file.
     */
    @Multipart
    @POST("uploadphoto/")
    Call<List<Message>> uploadPhoto(
            @Part("userPhoto")RequestBody anImage
    );

    /**
     * Records a like with a GET whose target lives in the URL: for uname u1 and acId 42 the
     * request path is Activity/uploadLikes/u1/ac/42.
     */
    @GET("Activity/uploadLikes/{uname}/ac/{acid}")
    Call<List<Message>> like(@Path("uname") String uname,
                            @Path("acid") String acId);

    /**
     * The commend_id argument is sent under the field name comment_id, next to the comment text in
     * content.
     */
    @FormUrlEncoded
    @POST("activity/uploadComments")
    Call<List<CommitResponse>> commitComment(@Field("content") String content,
                                            @Field("comment_id") String commend_id);

    /**
     * Returns the raw body; callers should close it even when they ignore it, so the underlying
     * connection is released.
     */
    @GET("logout")
    Call<ResponseBody> logout();

    @GET("Activity/getMyAllCreatedActivities")
    Call<List<Created>> getMyAllCreatedActivities();

    /**
     * The group id and the group name are both URL segments rather than form fields, so whatever
     * name the caller passes becomes part of the request path.
     */
    @GET("IM/group/refresh/groupid/{groupId}/groupName/{groupName}")
    Call<List<Message>> refreshGroupInfo(@Path("groupId") String groupId,
                                        @Path("groupName") String groupName
    );

    /**
     * Shares its URL with clearNewMsg; type fills the t segment in both, and only the parsed
     * result differs: a list of Message here and a MsgResponse there.
     */
    @GET("Activity/clearMessages/t/{type}")
    Call<List<Message>> clearMessagesNotification(@Path("type") String type);

    /**
     * One of three declarations of Activity/getMessages that differ only in result type: a list of
     * NoticeNew here, MsgResponse in getNewMsgCount, and untyped Object in
     * getMessagesNotification1.
     */
    @GET("Activity/getMessages")
    Call<List<NoticeNew>> getMessagesNotification();

    /**
     * The six arguments fill the path placeholders by name, not by position; the argument called
     * tags fills the {type} segment, and page is a String, so callers convert page numbers to text
     * themselves.
     */
    @GET("Activity/getNearbyStuff/{page}/latitude/{latitude}/longitude/{longitude}/timezone/{timezone}/l/{language}/t/{type}")
    Call<List<User>> getNearbyPeople(@Path("page") String page,
                                        @Path("latitude") String latitude,
                                        @Path("longitude") String longitude,
                                        @Path("timezone") String timezone,
                                        @Path("language") String language,
                                        @Path("type") String tags);


    /**
     * The language segment is fixed to Chinese in this path, so only the coordinates vary, whereas
     * getExploreEnglish takes the language as its first argument and can therefore request any
     * language.
     */
    @GET("Activity/getExplore/Chinese/lat/{lat}/log/{log}")
    Call<ActivityAndLocalAndPeople> getExplore(
            @Path("lat") String lat,
            @Path("log") String log);

    @GET("Activity/getExplore/{language}/lat/{lat}/log/{log}")
    Call<ActivityAndLocalAndPeople> getExploreEnglish(
            @Path("language") String language,
            @Path("lat") String lat,
            @Path("log") String log);

    /**
     * All tags are posted in one form field, so a caller holding several tags must join them into
     * a single string first.
     */
    @FormUrlEncoded
    @POST("Activity/recommendUsers")
    Call<List<User>> recommentUsers(
            @Field("tags") String tags);

    /**
     * Posts the tag string in a form body, whereas addTags below sends its id as a URL segment in
     * a GET.
     */
    @FormUrlEncoded
    @POST("uploadUserBasicInfo/tags")
    Call<List<Message>> setTags(@Field("tags") String tags);

    @GET("uploadUserBasicInfo/addTags/{addTags}")
    Call<List<Message>> addTags(@Path("addTags") String id);

    /**
     * Same endpoint as getTopTags; this variant skips the UserLevel mapping and hands back the
     * unparsed ResponseBody.
     */
    @GET("uploadUserBasicInfo/ulevel")
    Call<ResponseBody> getTopTags1();

    @GET("uploadUserBasicInfo/ulevel")
    Call<UserLevel> getTopTags();

    /**
     * The English variant below differs only in its fixed language segment; both send coordinates
     * as path segments and parse a TagsMap.
     */
    @GET("uploadUserBasicInfo/tagsRecommended/Chinese/lat/{lat}/log/{log}")
    Call<TagsMap> getTabsFromServerChinese(
            @Path("lat") String lat,
            @Path("log") String log);

    @GET("uploadUserBasicInfo/tagsRecommended/English/lat/{lat}/log/{log}")
    Call<TagsMap> getTabsFromServerEnglish(
            @Path("lat") String lat,
            @Path("log") String log);

    /**
     * The id fills the u segment, and the reply is parsed as a single User rather than a list.
     */
    @GET("uploadUserBasicInfo/u/{uid}")
    Call<User> getUserInfo(
            @Path("uid") String id);

    @GET("Activity/acFullInfo/{id}")
    Call<Activity> getActivityInfo(
       @Path("id") String id);

    /**
     * Comments are fetched separately from getActivityInfo, keyed by the same kind of activity id,
     * so displaying an activity with its comments takes two calls.
     */
    @GET("Activity/getComments/{acid}")
    Call<List<ActivityComment>> getActivityComment(
            @Path(value = "acid") String id);

    @GET("Activity/getMessages")
    Call<MsgResponse> getNewMsgCount();

    /**
     * The result is untyped; its shape depends on the converter registered with Retrofit, so the
     * caller must inspect the returned object itself.
     */
    @GET("Activity/getMessages")
    Call<Object> getMessagesNotification1();

    @GET("member/checkVersionAndroid")
    Call<Version> getVersion();

    /**
     * Nine text fields are sent: coordinates go out as latitudes and longitudes, the deadline as
     * DeadTime, and hideName and numberofPeople as strings, so the caller formats any flags and
     * numbers beforehand; no image is included in this request.
     */
    @FormUrlEncoded
    @POST("Activity/uploadActivityNoImage")
    Call<List<Message>> uploadActivity(
            @Field("title") String title,
            @Field("content") String content,
            @Field("hideName") String hideName,
            @Field("DeadTime") String deadTime,
            @Field("latitudes") String latitudes,
            @Field("longitudes") String longitudes,
            @Field("numberofPeople") String numberofPeople,
            @Field("language") String language,
            @Field("type") String type);

    /**
     * Builds the same URL as getActivities, because only the last placeholder's name differs (type
     * here, tags there), but returns an untyped Object instead of a list of Activity.
     */
    @GET("Activity/getAllActivities/{currentpage}/latitude/{latitude}/longitude/{longitude}/timezone/{timezone}/l/{language}/t/{type}")
    Call<Object> getActivities1(@Path(value="currentpage") String currentPage,
                               @Path("latitude") String lat,
                               @Path("longitude") String lon,
                               @Path("timezone") String timezone,
                               @Path("language") String language,
                               @Path("type") String tags);

    @GET("Activity/getAllActivities/{currentpage}/latitude/{latitude}/longitude/{longitude}/timezone/{timezone}/l/{language}/t/{tags}")
    Call<List<Activity>> getActivities(@Path(value="currentpage") String currentpage,
                                       @Path("latitude") String lat,
                                       @Path("longitude") String lon,
                                       @Path("timezone") String timezone,
                                       @Path("language") String language,
                                       @Path("tags") String tags);


    /**
     * Extends the getActivities path with a count segment and parses one combined ActivityAndAds
     * object instead of a plain list.
     */
    @GET("Activity/getAllActivitiesAndAds/{currentpage}/latitude/{latitude}/longitude/{longitude}/timezone/{timezone}/l/{language}/t/{tags}/count/{count}")
    Call<ActivityAndAds> getActivitiesAndAds(@Path(value="currentpage") String currentPage,
                                             @Path("latitude") String lat,
                                             @Path("longitude") String lon,
                                             @Path("timezone") String timezone,
                                             @Path("language") String language,
                                             @Path("tags") String tags,
                                             @Path("count") String count);


    /**
     * Returns matching activities and users together for one search term; index selects the page,
     * and searchCircle below pages circles the same way.
     */
    @GET("Activity/search/{searchitem}/index/{index}")
    Call<ActivityAndUser> search(@Path(value="searchitem") String searchitem,
    @Path(value="index") String index);

    @GET("Activity/searchCircle/{searchitem}/index/{index}")
    Call<List<Circle>> searchCircle(@Path("searchitem") String searchitem,
                                    @Path("index") String index);

    /**
     * The index segment is fixed at 0 in the path, so this call only ever requests the first page
     * of user results.
     */
    @GET("Activity/searchUser/{search}/index/0")
    Call<UserAndAct> searchUser(@Path("search") String search);

    /**
     * getFollow and getFollowed take the same kind of id but hit myfollowingXiaomiquan and
     * myXiaomiquan respectively; both parse a list of Circle.
     */
    @GET("uploadCircle/myfollowingXiaomiquan/{id}")
    Call<List<Circle>> getFollow(@Path("id") String id);

    @GET("uploadCircle/myXiaomiquan/{id}")
    Call<List<Circle>> getFollowed(@Path("id") String id);

    /**
     * dataCircle returns both counts in one PostsAndFollowers, while totalFollowNumber below
     * returns only a TotalFollowers total for a user id.
     */
    @GET("uploadCircle/dataCircle/{id}")
    Call<PostsAndFollowers> getNumberOfPostsAndFollowers(@Path("id") String id);

    @GET("uploadCircle/totalFollowNumber/{uid}")
    Call<TotalFollowers> getNumOfFollowers(@Path("uid") String id);

    @GET("member/addFriend/id/{id}")
    Call<List<Message>> addFriend(@Path("id") String id);

    @GET("Activity/getMyHistoryattendedEvents")
    Call<EventHistory> getEventHistory();

    /**
     * The token endpoint is declared twice: parsed as a list of Message here, and returned as a
     * raw ResponseBody by getRcloudToken1 for callers that read the body themselves.
     */
    @GET("IM/getToken")
    Call<List<Message>> getRcloudToken();

    @GET("IM/getToken")
    Call<ResponseBody> getRcloudToken1();

    @FormUrlEncoded
    @POST("member/updateUserEmail")
    Call<ResponseBody> changeUserEmail(@Field("email") String email,
                                       @Field("newemail") String newemail);

    /**
     * Sends a single email and parses ReturnCode entries; register below posts email, password and
     * Systemlanguage to regNoInvite.
     */
    @FormUrlEncoded
    @POST("member/checkEmailDuplicate")
    Call<List<ReturnCode>> checkEmailExistence(@Field("email") String email);

    @FormUrlEncoded
    @POST("member/regNoInvite")
    Call<List<Message>> register(@Field("email") String email,
                                @Field("password") String password,
                                @Field("Systemlanguage") String Systemlanguage);

    /**
     * getHistoryActivities calls the same URL expecting a list; which declaration parses
     * successfully depends on the body the server actually sends.
     */
    @GET("Activity/getHistoryattended")
    Call<Activity> getHistoryattended();

    @GET("member/sendAnotherActiveEmailTome")
    Call<ResponseBody> getEmailVerification();

    @GET("member/sendAnotherPayoutEmailTome")
    Call<ResponseBody> getStripeEmail();

    /**
     * The QR image comes back raw, so its bytes bypass the model converter.
     */
    @GET("Activity/qrImgshow/{id}")
    Call<ResponseBody> getQRCode(@Path("id") String id);

    @GET("stripePlan/ticket/{acid}")
    Call<BuyTicket> getBuyticket(@Path("acid") String acid);

    /**
     * Eight form fields make up a purchase. numberSelect is the only int and is sent as its
     * decimal text, so 2 becomes "2"; the seat index arrays travel as single strings, so the
     * caller serializes them first.
     */
    @FormUrlEncoded
    @POST("stripePlan/charge_new")
    Call<ResponseBody> buyTicket(@Field("group") String group,
                                @Field("stripeToken") String stripeToken,
                                @Field("seatIndexArray")  String seatIndexArray,
                                @Field("seatRowIndexArray") String seatRowIndexArray,
                                @Field("orginalPrice") String orginalPrice,
                                @Field("price") String price,
                                @Field("sectionTicket") String sectionTicket,
                                @Field("numberSelect") int num);


    @GET("stripePlan/ticketQrCode/{tid}")
    Call<ResponseBody> getTicketQRCode(@Path("tid") String tid);

    /**
     * Sends the ticket code in the form body and parses the reply as a list of TicketStatusInfo.
     */
    @FormUrlEncoded
    @POST("stripePlan/checkTicket")
    Call<List<TicketStatusInfo>> checkTicket(@Field("ticket") String ticket);

    /**
     * setDefault_source and set_source post the same source field to two different customer
     * endpoints; getSource reads the customer record back raw.
     */
    @FormUrlEncoded
    @POST("stripeCustomer/customer/default_source")
    Call<ResponseBody> setDefault_source(@Field("source") String source);

    @FormUrlEncoded
    @POST("stripeCustomer/customer/sources")
    Call<ResponseBody> set_source(@Field("source") String source);

    @GET("stripeCustomer/customer")
    Call<ResponseBody> getSource();

    @GET("Activity/getRankAndroid")
    Call<List<BankLevel>> getMoneyLevel();

    @GET("Activity/showDetails")
    Call<BankDetail> getBankDetail();

    /**
     * Posts email and credit to Activity/bankWithdraw and parses the reply as BankDetailCustom.
     */
    @FormUrlEncoded
    @POST("Activity/bankWithdraw")
    Call<BankDetailCustom> getCrash(@Field("email") String email,
                                    @Field("credit") String credit);

    /**
     * The three fixed fields are sent together with every entry of eventForm, and each map key
     * becomes its own field name; for example {"phone": "123"} adds phone=123. A map key equal to
     * a fixed name such as username would send that name twice.
     */
    @FormUrlEncoded
    @POST("StripePlan/registerEventsFromApp_new")
    Call<ResponseBody> submitForm(@Field("stripeEmail") String email,
                                  @Field("username") String username,
                                  @Field("acWebId") String eid,
                                  @FieldMap Map<String, String> eventForm);

    @GET("ActivityWeb/showRegistrationForm/{acid}")
    Call<RegistrationForm> getRegistrationForm(@Path("acid") String acid);

    /**
     * The charge and pay invoice lists share the AccountActivity type, whereas getRecentEarning
     * calls the ByLimit endpoint and parses an InvoiceInfo.
     */
    @GET("stripePlan/getChargeOthersInvoices")
    Call<List<AccountActivity>> getBalance();

    @GET("stripePlan/getPayOthersInvoices")
    Call<List<AccountActivity>> getInvoices();

    @GET("stripePlan/getChargeOthersInvoicesByLimit")
    Call<InvoiceInfo> getRecentEarning();

    /**
     * Each array element becomes its own signOnArray[] pair, so {3, 5} is sent as
     * signOnArray[]=3&signOnArray[]=5.
     */
    @FormUrlEncoded
    @POST("IM/group/signOn")
    Call<ResponseBody> sigOn(@Field("groupId") String groupId,
                             @Field("signOnArray[]") int[] signOnArray);

    /**
     * Unlike sigOn, this variant sends the whole sign-on list as one string field, so the caller
     * must encode the array into text beforehand.
     */
    @FormUrlEncoded
    @POST("IM/group/signOnFromAndroid")
    Call<ResponseBody> sigOnFromAndroid(@Field("groupId") String groupId,
                             @Field("signOnArray") String signOnArray
                             );

    /**
     * getAllGroupMember and getGroupMember query the same group id through different paths,
     * returning GetGroupInfoNewRes and GetGroupMemberResponse respectively.
     */
    @GET("IM/group/user/query/groupAllInfo/{groupid}")
    Call<GetGroupInfoNewRes> getAllGroupMember(
            @Path("groupid") String groupId);

    @GET("IM/group/user/query/group/{group}")
    Call<GetGroupMemberResponse> getGroupMember(@Path("group") String groupId);

    @GET("IM/group/quit/group/{group}")
    Call<Object> exitGroupById(@Path("group") String groupId);

    /**
     * Extends the exitGroupById path with kickoutuser/{uid}; both calls return an untyped Object.
     */
    @GET("IM/group/quit/group/{group}/kickoutuser/{uid}")
    Call<Object> removeGroupMember(@Path("group") String groupId, @Path("uid") String uid);

    @GET("IM/returnUserGroupRelations")
    Call<Object> getAllGroupInfo();

    /**
     * Sends three form fields and parses the reply as RcloudResponse, while createRcGroup below
     * returns a raw body.
     */
    @FormUrlEncoded
    @POST("IM/group/join")
    Call<RcloudResponse> joinRcGroup(@Field("group") String groupId,
                                     @Field("groupname") String groupname,
                                     @Field("extrainfo") String extraInfo
    );


    /**
     * usersId is one string field, so several member ids must be packed into it by the caller.
     */
    @FormUrlEncoded
    @POST("IM/group/createMultipleUser_laterJoined")
    Call<ResponseBody> createRcGroup(@Field("groupname") String groupname,
                                     @Field("groupid") String groupId,
                                     @Field("usersId") String usersId
    );

    /**
     * Sends the group id and name as path segments of a GET, whereas confirmPayment and
     * deleteMembersWithoutPayment post groupId in a form.
     */
    @GET("Activity/group/joinWithoutPay/groupid/{group}/groupname/{groupname}")
    Call<ResponseBody> joinGroupWithoutPayment(@Path("group") String groupId,
                                              @Path("groupname") String groupname);

    /**
     * BuyArray is a single string field, so the list of buyers must already be serialized into
     * text.
     */
    @FormUrlEncoded
    @POST("IM/group/confirmPayFromAndroid")
    Call<ResponseBody> confirmPayment(
            @Field("groupId") String groupId,
            @Field("BuyArray") String BuyArray
    );

    @FormUrlEncoded
    @POST("IM/group/dismissNotPayMembers")
    Call<ResponseBody> deleteMembersWithoutPayment(
            @Field("groupId") String groupId
    );

    @GET("IM//blacklist/add/{uid}")
    Call<List<Message>> deFriend(@Path("uid") String uid);

    /**
     * The title becomes a path segment of the QR request, and the image is returned raw.
     */
    @GET("IM/qrImgshow/{acid}/title/{title}")
    Call<ResponseBody> getGroupQRCode(@Path("acid") String acid,
                                @Path("title") String title);

    @GET("IM/group/returngroupnamefromid/group/{group}")
    Call<List<GetGroupInfoRes>> getGroupInfoById(@Path("group") String groupId);

    @GET("Activity/clearMessagesForAddedFrd/{id}")
    Call<List<Message>> clearAddedFrdMsg(@Path("id") String uid);

    /**
     * The activity id is sent as the form field idforremove.
     */
    @FormUrlEncoded
    @POST("Activity/removePostfromMe")
    Call<List<Message>> delActivityById(@Field("idforremove") String acId);

    @GET("Activity/clearMessages/t/{type}")
    Call<MsgResponse> clearNewMsg(@Path("type") String type);

    /**
     * Approves a request by sending the id in the URL of a GET, whereas follow below posts the
     * target id as the form field idbeingfollowed.
     */
    @GET("member/responseToAddFriendsMessage/id/{id}")
    Call<List<Message>> approveAddFriends(@Path("id") String id);

    @FormUrlEncoded
    @POST("uploadUserBasicInfo/follow")
    Call<List<CommitResponse>> follow(@Field("idbeingfollowed") String id);

    /**
     * lng is posted before lat, but the field names, not the argument order, tell the server which
     * value is which.
     */
    @FormUrlEncoded
    @POST("Activity/fetchExplorerInfoPachong")
    Call<ResponseBody> fetchExplorerInfo(
            @Field("lng") String lng,
            @Field("lat") String lat
    );


    @GET("stripePlan/getCashout")
    Call<List<PayoutRequest>> getPayoutHistory();

    /**
     * Plan name and tag are path segments of a GET, while quitCircle below sends only the plan id.
     */
    @GET("stripePlan/testSub/{planName}/tags/{planTag}")
    Call<ResponseBody> payCircle(@Path("planName") String planName,
                                 @Path("planTag") String planTag);

    @GET("stripePlan//CanclePlanFromApp/{planId}")
    Call<ResponseBody> quitCircle(@Path("planId") String planId);

    /**
     * Posts the current password, the email and newPassword to the password-change endpoint, then
     * parses the same LoginSuccResponse list that login returns.
     */
    @FormUrlEncoded
    @POST("member/changePasswordFromIM")
    Call<List<LoginSuccResponse>> loginWithPurchased(
            @Field("password") String password,
            @Field("email") String email,
            @Field ("newPassword") String newPass
    );

    /**
     * Here and in sendTempPassword the email address goes straight into the URL path, unlike login
     * and register, which send it in the form body.
     */
    @GET("uploaduserbasicinfo/uin/{email}")
    Call<ResponseBody> getPass(@Path("email") String email);

    @GET("stripePlan/getInvoiceAnalysis/{acid}")
    Call<List<TicketSaleInfo>> getEventSaleStats(
            @Path("acid") String acid
    );

    @GET("member/sendTempPassword/{email}")
    Call<ResponseBody> sendTempPassword(
            @Path("email") String email
    );

    /**
     * All four values are strings; acWebId goes out under the field name acid, price as
     * ticketPrice and quantity as ticketQuantity.
     */
    @FormUrlEncoded
    @POST("stripePlan/ticketUpdate")
    Call<ResponseBody> updateTickets(@Field("acid") String acWebId,
                                     @Field("ticketName") String ticketName,
                                     @Field("ticketPrice") String price,
                                     @Field("ticketQuantity") String quantity

    );

    @GET("stripeCustomer/partnerPartnership")
    Call<List<PromoInvite>> getPromotionList();

    @GET("uploadCircle/RecommendCircles")
    Call<List<Circle>> getRecommendCircles();

    @GET("uploadCircle/getMyChannel")
    Call<List<Channel>> getMyChannel();

    /**
     * The connected account id is a path segment, and the balance is parsed as StripeBalance.
     */
    @GET("connectStripe/balance/{connectAccount}")
    Call<StripeBalance> getStripeBalance(
            @Path("connectAccount") String connectAccount
    );

    @GET("Activity/getHistoryattended")
    Call<List<Activity>> getHistoryActivities();

    /**
     * Amount is sent as text alongside currency and notes, and nothing in this signature
     * constrains its format.
     */
    @FormUrlEncoded
    @POST("stripePlan/applyCashout")
    Call<ResponseBody> cashout(@Field("currency") String currency,
                               @Field("notes") String notes,
                               @Field("amount") String amount
    );

    @GET("member/getCities")
    Call<List<City>> getCities();

    /**
     * Unlike the tagsRecommended calls, the language segment here is a parameter, filled from lan
     * ahead of lat and log.
     */
    @GET("uploadUserBasicInfo/tagsVIPRecommended/{lan}/lat/{lat}/log/{log}")
    Call<VIPRecommandation> getVIPRecommended(
            @Path("lan") String lan,
            @Path("lat") String lat,
            @Path("log") String log
    );

    /**
     * groupPublicInfo is one form field, so any structured information must be encoded into a
     * single string first.
     */
    @FormUrlEncoded
    @POST("IM/uploadGroupPublicInfo")
    Call<ResponseBody> uploadGroupPublicInfo(@Field("groupid") String groupid,
                                             @Field("groupPublicInfo") String groupPublicInfo
    );

}
