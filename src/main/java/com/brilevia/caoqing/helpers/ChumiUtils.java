/*
 * Static helpers for the app's screens: tag labels in two languages kept aligned by index, WeChat
 * share dialogs, screen size and bitmap sample sizing, joining a chat group, day arithmetic on
 * date strings, locale switching and line chart setup. The two join methods chain several steps:
 * an asynchronous backend join, a Rong IM notice in the group, a backend group lookup and a
 * refresh of Rong IM's group cache, and then they finish the calling activity. The join and share
 * methods cast the context to activity types, so they need an activity. getRecentWeekDates makes
 * labels that initChart can take as its dates list.
 */
package com.brilevia.caoqing.helpers;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.models.GetGroupInfoRes;
import com.brilevia.caoqing.models.RcloudResponse;
import com.brilevia.caoqing.ui.JoinEventSuccess;
import com.brilevia.caoqing.ui.ShareDialogFragment;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.Response;

public class ChumiUtils {

	/**
	 * English tag labels. Each index matches the same index in ctags. Both arrays hold 38 entries,
	 * split by a blank line into a group of 20 and a group of 18.
	 */
	public static String[] etags = {
			"School Activities",
			"Business",
			"Health",
			"Arts",
			"Community",
			"Hobbies",
			"Family & Education",
			"Science & Tech",
			"Music",
			"Food & Drink",
			"Charity & Causes",
			"Sports & Fitness",
			"Film & Media",
			"Spirituality",
			"Fashion",
			"Home & Lifestyle",
			"Holiday",
			"Government",
			"Auto, Boat & Air",
			"Travel & Outdoor",

			"Class",
			"Networking",
			"Party",
			"Seminar",
			"Performance",
			"Conference",
			"Tour",
			"Expo",
			"Gala",
			"Game",
			"Screening",
			"Festival",
			"Attraction",
			"Appearance",
			"Race",
			"Convention",
			"Tournament",
			"Other"
	};

	/**
	 * Chinese labels in the same order as etags, so one index gives both forms. When adding a tag,
	 * keep the two arrays the same length and order.
	 */
	public static  String[] ctags = {
			"学校活动",
			"商业",
			"健康",
			"艺术",
			"社区",
			"爱好",
			"家庭和教育",
			"科学和技术",
			"音乐",
			"食物和饮料",
			"慈善公益",
			"运动和瘦身",
			"电影和媒体",
			"精神灵魂",
			"时尚",
			"生活方式",
			"假期",
			"政府",
			"车船飞机",
			"旅行和户外",

			"课程",
			"社交",
			"Party",
			"研讨会",
			"表现",
			"会议",
			"游览",
			"展览",
			"娱乐日",
			"游戏",
			"摄影",
			"节日",
			"吸引人的",
			"公开展现",
			"种族",
			"例行活动",
			"比赛",
			"其它"
	};

	/**
	 * Keeps the text before the first 'T', which is the date part of a timestamp shaped like
	 * yyyy-MM-ddTHH:mm. With no 'T', indexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getDate(String long_date) {
		int i = long_date.indexOf('T');
		return long_date.substring(0, i);
	}

	/**
	 * Builds a share link and shows it in a ShareDialogFragment. The dialog gets the WeChat API
	 * object and a bundle holding the texts, the link and the id.
	 */
	public static void shareURL(Context ctx, String content, String title,String id, boolean isPost, boolean isWeb) {

		IWXAPI api;
		// The WeChat API is created and registered for each call. The same object is given to the
		// dialog and is used to check whether WeChat is installed.
		api = WXAPIFactory.createWXAPI(ctx, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		// isPost picks the activity base over the circle base, and the id is appended as is. isWeb
		// then replaces every "post" in the link with "webpost", so the activity path segment
		// /post/ becomes /webpost/.
		String shareurl =(isPost ? API.SHARE_ACTIVITY_URL: API.SHARE_CIRCLE_URL ) + id;
		if(isWeb) shareurl = shareurl.replace("post","webpost");
		final DialogFragment dialog = new ShareDialogFragment();
		((ShareDialogFragment)dialog).setApi(api);

		Bundle bundle = new Bundle();
		bundle.putString("title", content);
		bundle.putString("content", title);
		bundle.putString("shareurl", shareurl);
        bundle.putString("id", id);

		// The wechat key is only put in the bundle when WeChat is installed; otherwise it is left
		// out.
		if (api.isWXAppInstalled()) {
			bundle.putBoolean("wechat", true);
		}

		dialog.setArguments(bundle);
		// The dialog is shown through the platform fragment manager with the tag "Share". The cast
		// throws ClassCastException when ctx is not an Activity.
		dialog.show(((Activity) ctx).getFragmentManager(), "Share");

	}


	/**
	 * Shows the same dialog as shareURL. The link always uses the activity base plus a third-party
	 * segment: id 12 and third party 7 give …/post/12/thirdparty/7. There is no web variant.
	 */
	public static void sharePromoURL(Context ctx, String content, String title,String id, String thirdpartyID) {

		IWXAPI api;
		api = WXAPIFactory.createWXAPI(ctx, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		String shareurl = API.SHARE_ACTIVITY_URL + id+ "/thirdparty/"+thirdpartyID;


		final DialogFragment dialog = new ShareDialogFragment();
		((ShareDialogFragment)dialog).setApi(api);

		Bundle bundle = new Bundle();
		bundle.putString("title", content);
		bundle.putString("content", title);
		bundle.putString("shareurl", shareurl);
		bundle.putString("id", id);

		if (api.isWXAppInstalled()) {
			bundle.putBoolean("wechat", true);
		}

		dialog.setArguments(bundle);
		dialog.show(((Activity) ctx).getFragmentManager(), "Share");

	}


	/**
	 * Window width in pixels, read from the activity's default display. A null context returns the
	 * fixed value 500, and a context that is not an Activity throws on the cast.
	 */
	public static int getScreenWidth(Context mcontext) {
		if (mcontext != null) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mcontext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			return dm.widthPixels;
		} else {
			return 500;
		}
	}

	/**
	 * Height counterpart of getScreenWidth. The context is cast to Activity the same way.
	 */
	public static int getScreenHeight(Context mcontext) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mcontext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Example: a 4000×3000 image on a 1080×1920 display. The first pass gives 2000×1500 with size
	 * 2, and the second gives 1000×750 with size 4. That fits, so 4 is returned.
	 */
	public static int calculateInSampleSize(int outWidth, int outHeight,int displayWidth, int displayHeight) {
		int inSampleSize = 1;

		// halve until both dimensions fit the display; the sample size is a power of 2
		while (outHeight > displayHeight || outWidth > displayWidth) {
			outHeight /= 2;
			outWidth /= 2;
			inSampleSize *= 2;
		}

		return inSampleSize;
	}

	public static void showToast(Context ctx, String msg){
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks the backend to add the user to group acid. On success it posts a join notice in the
	 * group, refreshes Rong IM's cached group info, marks the group in MyPreference, opens
	 * JoinEventSuccess and finishes the calling activity.
	 */
	public static void joinGroupChat(final Context context, final String acid, final String title, final String link, final String cover){

        // The third argument to joinRcGroup is always passed as an empty string here.
        API.get(context).getRetrofitService().joinRcGroup(acid, title, "").enqueue(new Callback<RcloudResponse>() {
            @Override
            public void onResponse(Response<RcloudResponse> response) {
                // The join counts as accepted only when the call succeeded and the body's code
                // equals this exact string. Any other result goes to the else branch.
                if(response.isSuccess() && "54321".equals(response.body().getCode())){

                    // The notice text is the saved user name, then a comma, then the localized
                    // jointhechat string.
                    InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain(MyPreference.getInstance(context).getName() + ", " +context.getResources().getString(R.string.jointhechat));
                    Message mMessage = Message.obtain(acid, Conversation.ConversationType.GROUP, informationNotificationMessage);
                    // The send is not waited on. The group lookup below starts at once, and a send
                    // failure is only logged.
                    RongIM.getInstance().sendMessage(mMessage, null, null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            Log.d("_DEBUG_", "fail: "+errorCode.getMessage());
                        }
                        @Override
                        public void onAttached(Message message) {

                        }
                        @Override
                        public void onSuccess(Message message) {

                        }
                    });

                    // Fetches the group details for the photo used in the IM cache. Only the first
                    // element of the list is read, and an empty or missing list does nothing.
                    API.get(context).getRetrofitService().getGroupInfoById(acid).enqueue(new Callback<List<GetGroupInfoRes>>() {
                        @Override
                        public void onResponse(Response<List<GetGroupInfoRes>> response) {

                            if (response.body() != null && response.body().size()>0) {

                                if("".equals(response.body().get(0).getGroupName())) response.body().get(0).setGroupName("N/A");

                                // With a non-empty link, the photo value is parsed as a full URI.
                                // Otherwise it is treated as a path and API.IMG_BASE_URL is put
                                // before it. The Group uses the title argument as its name.
                                if(link != null && !link.isEmpty())
                                RongIM.getInstance().refreshGroupInfoCache(new Group(acid, title, Uri.parse(response.body().get(0).getPhoto())));
                                else
                                    RongIM.getInstance().refreshGroupInfoCache(new Group(acid, title, Uri.parse(API.IMG_BASE_URL+response.body().get(0).getPhoto())));
                                // The group id is marked in preferences before the screen is left.
                                MyPreference.getInstance(context).setInitById(acid, true);

                                // JoinEventSuccess receives the group id, title and cover as
                                // extras.
                                Intent intent = new Intent(context, JoinEventSuccess.class);
                                intent.putExtra("id", acid);
                                intent.putExtra("title", title);
                                intent.putExtra("cover", cover);

                                context.startActivity(intent);

                                // For BaseActivity and MainTabActivity the loading dialog is
                                // hidden first. Any other context is cast to Activity and only
                                // finished.
                                if (context instanceof  BaseActivity){
                                    ((BaseActivity) context).hideLoadingDialog();
                                    ((BaseActivity) context).finish();
                                }else if(context instanceof MainTabActivity){
                                    ((MainTabActivity) context).hideLoadingDialog();
                                    ((MainTabActivity) context).finish();
                                }else{
                                    ((Activity)context).finish();
                                }

                            }
                        }

                        // The group lookup failed after the join notice was already sent. Only the
                        // two known activity types get the dialog hidden and a toast.
                        @Override
                        public void onFailure(Throwable t) {
                            if (context instanceof BaseActivity){
                                ((BaseActivity) context).hideLoadingDialog();
                                ((BaseActivity) context).showToast("Join failed!"+ t.getLocalizedMessage());
                            }else if(context instanceof MainTabActivity) {
                                ((MainTabActivity) context).hideLoadingDialog();
                                ((MainTabActivity) context).showToast("Join failed!"+ t.getLocalizedMessage());
                            }
                        }
                    });

                }else{
                    // The toast shows the body's code when there is a body, and otherwise the HTTP
                    // status code.
                    String code = response.body() != null ? String.valueOf(response.body().getCode()) : String.valueOf(response.code());
                    if(context instanceof  BaseActivity) {
                        ((BaseActivity) context).hideLoadingDialog();
                        ((BaseActivity) context).showToast("Join failed!"+ code);
                    }
                    else if(context instanceof MainTabActivity){
                        ((MainTabActivity) context).hideLoadingDialog();
                        ((MainTabActivity) context).showToast("Join failed!"+ code);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Any context that is not a BaseActivity is cast to MainTabActivity here, so
                // another activity type throws ClassCastException.
                if(context instanceof  BaseActivity){

                    ((BaseActivity) context).hideLoadingDialog();
                    ((BaseActivity) context).showToast("Join failed!"+ t.getLocalizedMessage());
                }
                else{

                    ((MainTabActivity) context).hideLoadingDialog();
                    ((MainTabActivity) context).showToast("Join failed!"+ t.getLocalizedMessage());
                }
            }
        });
    }


    /**
     * The same join flow as joinGroupChat, but nothing is started afterwards and there is no
     * cover: the calling activity is only finished. The notice puts a space instead of a comma
     * between the name and the text, and send results are ignored.
     */
    public static void joinGroupChatWithoutStart(final Context context, final String acid, final String title, final String link){

        API.get(context).getRetrofitService().joinRcGroup(acid, title, "").enqueue(new Callback<RcloudResponse>() {
            @Override
            public void onResponse(Response<RcloudResponse> response) {
                if(response.isSuccess() && "54321".equals(response.body().getCode())){

                    InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain(MyPreference.getInstance(context).getName() + " " +context.getResources().getString(R.string.jointhechat));
                    Message mMessage = Message.obtain(acid, Conversation.ConversationType.GROUP, informationNotificationMessage);
                    RongIM.getInstance().sendMessage(mMessage, null, null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {}
                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {}
                        @Override
                        public void onSuccess(Message message) {}
                    });

                    API.get(context).getRetrofitService().getGroupInfoById(acid).enqueue(new Callback<List<GetGroupInfoRes>>() {
                        @Override
                        public void onResponse(Response<List<GetGroupInfoRes>> response) {

                            if (response.body() != null && response.body().size()>0) {

                                if("".equals(response.body().get(0).getGroupName())) response.body().get(0).setGroupName("N/A");

                                if(link != null && !link.isEmpty())
                                    RongIM.getInstance().refreshGroupInfoCache(new Group(acid, title, Uri.parse(response.body().get(0).getPhoto())));
                                else
                                    RongIM.getInstance().refreshGroupInfoCache(new Group(acid, title, Uri.parse(API.IMG_BASE_URL+response.body().get(0).getPhoto())));
                                MyPreference.getInstance(context).setInitById(acid, true);

                                if (context instanceof  BaseActivity){
                                    ((BaseActivity) context).hideLoadingDialog();
                                    ((BaseActivity) context).finish();
                                }else if(context instanceof MainTabActivity){
                                    ((MainTabActivity) context).hideLoadingDialog();
                                    ((MainTabActivity) context).finish();
                                }else{
                                    ((Activity)context).finish();
                                }

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            if (context instanceof BaseActivity){
                                ((BaseActivity) context).hideLoadingDialog();
                                ((BaseActivity) context).showToast("Join failed!"+ t.getLocalizedMessage());
                            }else if(context instanceof MainTabActivity) {
                                ((MainTabActivity) context).hideLoadingDialog();
                                ((MainTabActivity) context).showToast("Join failed!"+ t.getLocalizedMessage());
                            }
                        }
                    });

                }else{
                    String code = response.body() != null ? String.valueOf(response.body().getCode()) : String.valueOf(response.code());
                    if(context instanceof BaseActivity) {
                        ((BaseActivity) context).hideLoadingDialog();
                        ((BaseActivity) context).showToast("Join failed!"+ code);
                    }
                    else if(context instanceof MainTabActivity){
                        ((MainTabActivity) context).hideLoadingDialog();
                        ((MainTabActivity) context).showToast("Join failed!"+ code);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

                // String.valueOf turns a null message into the text "null" before logging.
                Log.d("_DEBUG_",String.valueOf(t.getLocalizedMessage()));

                // Unlike joinGroupChat, a context of neither type gets no toast here instead of a
                // cast.
                if(context instanceof BaseActivity){

                    ((BaseActivity) context).hideLoadingDialog();
                    ((BaseActivity) context).showToast("Join failed!"+ t.getLocalizedMessage());

                }
                else if(context instanceof MainTabActivity){

                    ((MainTabActivity) context).hideLoadingDialog();
                    ((MainTabActivity) context).showToast("Join failed!"+ t.getLocalizedMessage());

                }
            }
        });
    }



    /**
     * Whole days from past to now, both given as yyyy-MM-dd, negative when now is earlier. Equal
     * strings return 0 without parsing. If either string fails to parse, the stack trace is
     * printed and -3650 is returned.
     */
    public static int diffInDays(String past, String now) {

        if (past.equals(now)) {
            return  0;
        }

        Date a = null, b = null;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates as UTC midnights, so a daylight-saving change between them leaves whole days.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Parse the dates
        try {
            a = format.parse(past);
            b = format.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (a != null && b != null) {

            // The Calendar round trip keeps the same instant, so getTimeInMillis gives the parsed
            // time unchanged.
            Calendar aCal = Calendar.getInstance();
            Calendar bCal = Calendar.getInstance();
            aCal.setTime(a);
            bCal.setTime(b);

            long aTime = aCal.getTimeInMillis();
            long bTime = bCal.getTimeInMillis();
            long diff = bTime - aTime;

            // A day is 86,400,000 ms, which fits in an int. Both values are UTC midnights, so the
            // division is exact: three days apart gives 259,200,000 / 86,400,000 = 3.
            return  (int)(diff / (1000 * 60 * 60 * 24));

        } else
            return -3650;
    }
    
    /**
     * Seven MM/dd labels, oldest first, ending with today in the device's default time zone. Label
     * i can serve as the x label for value i in initChart.
     */
    public static List<String> getRecentWeekDates(){
        List<String> dates = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        // Starting six days back and adding one day after each label makes the seventh label
        // today.
        calendar.add(Calendar.DATE, -6);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd");

        for(int i = 0; i<7; i++){
            dates.add(simpleDateFormat.format(calendar.getTime()));
            calendar.add(Calendar.DATE,1);
        }
        return dates;
    }

	/**
	 * Sets the locale on the context's Resources configuration object in place and applies it with
	 * updateConfiguration, so resources loaded afterwards use the new language.
	 */
	public static void setLocale(Context context, Locale language){

		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		configuration.locale =  language;
		resources.updateConfiguration(configuration,displayMetrics);


	}



	/**
	 * Plots values at x = 0 to n-1 and labels each x with the date at the same index, so dates
	 * needs at least values.length entries.
	 */
	public static  void  initChart(LineChart chart, float values[], List<String> dates){

        List<Entry> entries = new ArrayList<Entry>();

        // Starting at 1 keeps the y-axis top at 1 or more, even for empty or all-zero values.
        float max = 1.0f;

        for(float value : values){
            if(value > max) max = value;
        }

        // Adds headroom above the peak: 7 gives 10, 30 gives 35, 75 gives 85 and 150 gives 170. At
        // exactly 1, and from 200 up, the top stays equal to the peak.
        if(max  > 1.0f && max < 10.0f) max = 10.0f;
        else if(max >= 10.0f && max <50.0f) max +=5;
        else if(max >= 50.0f && max < 100.0f) max +=10;
        else if(max >= 100.0f && max <200.0f ) max +=20;

        for (int i = 0; i < values.length; i++)
            entries.add(new Entry(i, values[i]));

        LineDataSet dataSet  = new LineDataSet(entries, "");
        dataSet.setCircleColorHole(Color.parseColor("#48E1C7"));
        dataSet.setValueTextSize(10f);
        LineData data = new LineData(dataSet);

        Legend l = chart.getLegend();
        l.setEnabled(false);
        chart.setDescription(null);

        // The x value is cut to an int and used as an index into dates. Granularity 1 keeps the
        // axis labels on whole positions.
        IAxisValueFormatter formatter = (float value, AxisBase axis) ->dates.get((int) value);

        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        // The y range is fixed from 0 to the padded max, so the axis does not scale itself to the
        // data.
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(max);
        yAxis.setDrawZeroLine(true);

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);

        chart.setData(data);
        chart.invalidate();

    }


}
