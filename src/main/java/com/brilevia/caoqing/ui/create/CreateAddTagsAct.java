/*
 * Builds a tag-text screen: it loads the user's saved tags from preferences, or else eight fixed
 * category labels, and each tap appends a label to the description box on a new line. Save returns
 * the box's text to the caller with newlines turned into '#'. Each category tap also sets `type`
 * and shows or hides the time label. A deadline string starts from a VIP-based hour count, and the
 * number dialog can replace it. Up to three images from the camera or gallery are kept in order,
 * and `uploadImg` posts them with form fields, sending its outcome to `handler` on the main
 * thread.
 */
package com.brilevia.caoqing.ui.create;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.CreateAddTagsAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.AddActivityUtils;
import com.brilevia.caoqing.models.CreateActSuccRes;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.view.HorizontalListView;
import com.brilevia.caoqing.ui.view.MyImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;

/**
 * Activity that also acts as the NumberPicker listener for both pickers in the dialog built by
 * `shownumberDialog`.
 */
public class CreateAddTagsAct extends BaseActivity implements NumberPicker.OnValueChangeListener{
	private Button profileBack_btn;
	private Button cameraPhoto_btn;
	private View applicant_number,vanish_layout;
	private Button showProfile_btn;
	private Button hideProfile_btn;
	private MyImageView imageView1;
	private MyImageView imageView2;
	private MyImageView imageView3;
	private EditText description;
	EditText etTitle;
	private EditText numberofpeople;
	private Button englishBtn;
	private Button chineseBtn;
	private List<Message> message;
	private Call<List<Message>> callListMessage;
	/**
	 * Request codes that let `onActivityResult` tell a camera capture apart from a gallery pick.
	 */
	private final int CAMREA_REQUEST = 1;
	private final int PHOTOS_REQUEST = 2;

	private boolean hasImage;
	private Boolean hideProf = true;
	private Bitmap bitMap;
	/**
	 * Chosen bitmaps in pick order, at most three. `uploadImg` sends index 0 as the cover.
	 */
	private List<Bitmap> selectedImages;
	private List<Uri> selectedUris = new ArrayList<Uri>();
	String path;
	private TextView vanish_time;
	HorizontalListView lv;
	LinearLayout lyUsertags;
	HorizontalScrollView hs;
	TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tvNum,tvProfile,tvTime;
	/**
	 * Category sent as the upload's "type" field. It starts as "ac", the same value a tap on tv1
	 * sets.
	 */
	String type="ac";
	TextView profileSave_btn;
	LinearLayout lyNum,lyProfile;
	ImageView ivNum,ivProfile;
	int numFlag=0,profileFlag=0;
	int Languagetype=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_addtags);
		profileBack_btn = (Button) findViewById(R.id.profile_back);
		profileSave_btn= (TextView) findViewById(R.id.profile_save);
		cameraPhoto_btn = (Button) findViewById(R.id.campaign_camera);
		imageView1 = (MyImageView) findViewById(R.id.imageView1);
		imageView2 = (MyImageView) findViewById(R.id.imageView2);
		imageView3 = (MyImageView) findViewById(R.id.imageView3);
		applicant_number = findViewById(R.id.applicants_number);

		description = (EditText) findViewById(R.id.description);
		numberofpeople = (EditText) findViewById(R.id.numberofpeople);
		etTitle= (EditText) findViewById(R.id.et_title);

		lv=(HorizontalListView)findViewById(R.id.lv);
		lyUsertags=(LinearLayout) findViewById(R.id.ly_usertags);
		hs=(HorizontalScrollView) findViewById(R.id.ly_defaulttags);
		tv1=(TextView)findViewById(R.id.tv1);
		tv2=(TextView)findViewById(R.id.tv2);
		tv3=(TextView)findViewById(R.id.tv3);
		tv4=(TextView)findViewById(R.id.tv4);
		tv5=(TextView)findViewById(R.id.tv5);
		tv6=(TextView)findViewById(R.id.tv6);
		tv7=(TextView)findViewById(R.id.tv7);
		tv8=(TextView)findViewById(R.id.tv8);
		lyNum=(LinearLayout)findViewById(R.id.ly_num);
		ivNum=(ImageView) findViewById(R.id.iv_num);
		tvNum=(TextView) findViewById(R.id.tv_num);
		lyProfile=(LinearLayout)findViewById(R.id.ly_profile);
		ivProfile=(ImageView) findViewById(R.id.iv_profile);
		tvProfile=(TextView) findViewById(R.id.tv_profile);
		tvTime= (TextView) findViewById(R.id.tv_time);




		// Created before any activity result can arrive, so `onActivityResult` can read its size
		// to choose a slot.
		selectedImages = new ArrayList<Bitmap>();


		String strTags= MyPreference.getInstance(getApplication()).getUserTags();
		// A stored value of the literal text "null" counts as having no tags, just like null or
		// empty. Only real tag text hides the default-tag scroller.
		if (strTags!=null && !"".equals(strTags) && !"null".equals(strTags)){
			hs.setVisibility(View.GONE);

			final List<String> tagsList = new ArrayList<>();
			String tags= MyPreference.getInstance(getApplication()).getUserTags();
			// Tags are stored as one '#'-separated string, the same separator Save writes. For
			// example, "Hiking#Food" gives ["Hiking", "Food"], and "a##b" gives an empty middle
			// entry.
			String[] tagsArray=tags.split("#");
			for (int i=0;i<tagsArray.length;i++){
				tagsList.add(tagsArray[i]);
			}
			CreateAddTagsAdapter creatTagsAdapter= new CreateAddTagsAdapter(CreateAddTagsAct.this,tagsList);
			lv.setAdapter(creatTagsAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Both branches build the same text, so every tap adds a newline and then the
					// tag. On an empty box, "Hiking" becomes "\nHiking", which Save later turns
					// into "#Hiking".
					description.setText(description.getText().toString().isEmpty() ? description.getText()+ "\n" + tagsList.get(position) : description.getText()+"\n" + tagsList.get(position));
				}
			});

		}else {
			// Without saved tags only the user-tag row is hidden, so the eight default labels stay
			// visible.
			lyUsertags.setVisibility(View.GONE);
		}


		// Each of the eight label handlers draws its own label white on the blue background and
		// draws the other seven gray, so exactly one label looks selected. It then sets `type`.
		// tv1 and tv2 leave the description unchanged, while tv3 to tv8 append their own label
		// text.
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv1.setTextColor(getResources().getColor(R.color.white));
				tv2.setTextColor(getResources().getColor(R.color.line));
				tv3.setTextColor(getResources().getColor(R.color.line));
				tv4.setTextColor(getResources().getColor(R.color.line));
				tv5.setTextColor(getResources().getColor(R.color.line));
				tv6.setTextColor(getResources().getColor(R.color.line));
				tv7.setTextColor(getResources().getColor(R.color.line));
				tv8.setTextColor(getResources().getColor(R.color.line));
				tv1.setBackgroundResource(R.drawable.tv_bg_blue);
				tv2.setBackgroundResource(R.drawable.tv_bg_gray);
				tv3.setBackgroundResource(R.drawable.tv_bg_gray);
				tv4.setBackgroundResource(R.drawable.tv_bg_gray);
				tv5.setBackgroundResource(R.drawable.tv_bg_gray);
				tv6.setBackgroundResource(R.drawable.tv_bg_gray);
				tv7.setBackgroundResource(R.drawable.tv_bg_gray);
				tv8.setBackgroundResource(R.drawable.tv_bg_gray);
				type="ac";
				tvTime.setVisibility(View.VISIBLE);

			}
		});
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv2.setTextColor(getResources().getColor(R.color.white));
				tv1.setTextColor(getResources().getColor(R.color.line));
				tv3.setTextColor(getResources().getColor(R.color.line));
				tv4.setTextColor(getResources().getColor(R.color.line));
				tv5.setTextColor(getResources().getColor(R.color.line));
				tv6.setTextColor(getResources().getColor(R.color.line));
				tv7.setTextColor(getResources().getColor(R.color.line));
				tv8.setTextColor(getResources().getColor(R.color.line));
				tv2.setBackgroundResource(R.drawable.tv_bg_blue);
				tv1.setBackgroundResource(R.drawable.tv_bg_gray);
				tv3.setBackgroundResource(R.drawable.tv_bg_gray);
				tv4.setBackgroundResource(R.drawable.tv_bg_gray);
				tv5.setBackgroundResource(R.drawable.tv_bg_gray);
				tv6.setBackgroundResource(R.drawable.tv_bg_gray);
				tv7.setBackgroundResource(R.drawable.tv_bg_gray);
				tv8.setBackgroundResource(R.drawable.tv_bg_gray);
				type="nearby";
				tvTime.setVisibility(View.VISIBLE);
			}
		});
		tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv3.setTextColor(getResources().getColor(R.color.white));
				tv2.setTextColor(getResources().getColor(R.color.line));
				tv1.setTextColor(getResources().getColor(R.color.line));
				tv4.setTextColor(getResources().getColor(R.color.line));
				tv5.setTextColor(getResources().getColor(R.color.line));
				tv6.setTextColor(getResources().getColor(R.color.line));
				tv7.setTextColor(getResources().getColor(R.color.line));
				tv8.setTextColor(getResources().getColor(R.color.line));
				tv3.setBackgroundResource(R.drawable.tv_bg_blue);
				tv2.setBackgroundResource(R.drawable.tv_bg_gray);
				tv1.setBackgroundResource(R.drawable.tv_bg_gray);
				tv4.setBackgroundResource(R.drawable.tv_bg_gray);
				tv5.setBackgroundResource(R.drawable.tv_bg_gray);
				tv6.setBackgroundResource(R.drawable.tv_bg_gray);
				tv7.setBackgroundResource(R.drawable.tv_bg_gray);
				tv8.setBackgroundResource(R.drawable.tv_bg_gray);
				type="meetups";
				tvTime.setVisibility(View.VISIBLE);
				description.setText(description.getText().toString().isEmpty() ? description.getText()+ "\n" + tv3.getText() : description.getText()+"\n" +tv3.getText());

			}
		});
		tv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv4.setTextColor(getResources().getColor(R.color.white));
				tv2.setTextColor(getResources().getColor(R.color.line));
				tv3.setTextColor(getResources().getColor(R.color.line));
				tv1.setTextColor(getResources().getColor(R.color.line));
				tv5.setTextColor(getResources().getColor(R.color.line));
				tv6.setTextColor(getResources().getColor(R.color.line));
				tv7.setTextColor(getResources().getColor(R.color.line));
				tv8.setTextColor(getResources().getColor(R.color.line));
				tv4.setBackgroundResource(R.drawable.tv_bg_blue);
				tv2.setBackgroundResource(R.drawable.tv_bg_gray);
				tv3.setBackgroundResource(R.drawable.tv_bg_gray);
				tv1.setBackgroundResource(R.drawable.tv_bg_gray);
				tv5.setBackgroundResource(R.drawable.tv_bg_gray);
				tv6.setBackgroundResource(R.drawable.tv_bg_gray);
				tv7.setBackgroundResource(R.drawable.tv_bg_gray);
				tv8.setBackgroundResource(R.drawable.tv_bg_gray);
				type="parties";
				tvTime.setVisibility(View.VISIBLE);
				description.setText(description.getText().toString().isEmpty() ? description.getText()+ "\n" + tv4.getText() : description.getText()+"\n" +tv4.getText());

			}
		});
		tv5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv5.setTextColor(getResources().getColor(R.color.white));
				tv2.setTextColor(getResources().getColor(R.color.line));
				tv3.setTextColor(getResources().getColor(R.color.line));
				tv4.setTextColor(getResources().getColor(R.color.line));
				tv1.setTextColor(getResources().getColor(R.color.line));
				tv6.setTextColor(getResources().getColor(R.color.line));
				tv7.setTextColor(getResources().getColor(R.color.line));
				tv8.setTextColor(getResources().getColor(R.color.line));
				tv5.setBackgroundResource(R.drawable.tv_bg_blue);
				tv2.setBackgroundResource(R.drawable.tv_bg_gray);
				tv3.setBackgroundResource(R.drawable.tv_bg_gray);
				tv4.setBackgroundResource(R.drawable.tv_bg_gray);
				tv1.setBackgroundResource(R.drawable.tv_bg_gray);
				tv6.setBackgroundResource(R.drawable.tv_bg_gray);
				tv7.setBackgroundResource(R.drawable.tv_bg_gray);
				tv8.setBackgroundResource(R.drawable.tv_bg_gray);
				type="news";
				tvTime.setVisibility(View.VISIBLE);
				description.setText(description.getText().toString().isEmpty() ? description.getText()+ "\n" + tv5.getText() : description.getText()+"\n" +tv5.getText());
			}
		});
		tv6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv6.setTextColor(getResources().getColor(R.color.white));
				tv2.setTextColor(getResources().getColor(R.color.line));
				tv3.setTextColor(getResources().getColor(R.color.line));
				tv4.setTextColor(getResources().getColor(R.color.line));
				tv5.setTextColor(getResources().getColor(R.color.line));
				tv1.setTextColor(getResources().getColor(R.color.line));
				tv7.setTextColor(getResources().getColor(R.color.line));
				tv8.setTextColor(getResources().getColor(R.color.line));
				tv6.setBackgroundResource(R.drawable.tv_bg_blue);
				tv2.setBackgroundResource(R.drawable.tv_bg_gray);
				tv3.setBackgroundResource(R.drawable.tv_bg_gray);
				tv4.setBackgroundResource(R.drawable.tv_bg_gray);
				tv5.setBackgroundResource(R.drawable.tv_bg_gray);
				tv1.setBackgroundResource(R.drawable.tv_bg_gray);
				tv7.setBackgroundResource(R.drawable.tv_bg_gray);
				tv8.setBackgroundResource(R.drawable.tv_bg_gray);
				type="secondhands";
				tvTime.setVisibility(View.VISIBLE);
				description.setText(description.getText().toString().isEmpty() ? description.getText()+ "\n" + tv6.getText() : description.getText()+"\n" +tv6.getText());
			}
		});
		tv7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv7.setTextColor(getResources().getColor(R.color.white));
				tv2.setTextColor(getResources().getColor(R.color.line));
				tv3.setTextColor(getResources().getColor(R.color.line));
				tv4.setTextColor(getResources().getColor(R.color.line));
				tv5.setTextColor(getResources().getColor(R.color.line));
				tv6.setTextColor(getResources().getColor(R.color.line));
				tv1.setTextColor(getResources().getColor(R.color.line));
				tv8.setTextColor(getResources().getColor(R.color.line));
				tv7.setBackgroundResource(R.drawable.tv_bg_blue);
				tv2.setBackgroundResource(R.drawable.tv_bg_gray);
				tv3.setBackgroundResource(R.drawable.tv_bg_gray);
				tv4.setBackgroundResource(R.drawable.tv_bg_gray);
				tv5.setBackgroundResource(R.drawable.tv_bg_gray);
				tv6.setBackgroundResource(R.drawable.tv_bg_gray);
				tv1.setBackgroundResource(R.drawable.tv_bg_gray);
				tv8.setBackgroundResource(R.drawable.tv_bg_gray);
				type="rent";
				// Only the "rent" category hides the time label. INVISIBLE keeps its layout space,
				// so the row does not shift.
				tvTime.setVisibility(View.INVISIBLE);
				description.setText(description.getText().toString().isEmpty() ? description.getText()+ "\n" + tv7.getText() : description.getText()+"\n" +tv7.getText());
			}
		});
		tv8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv8.setTextColor(getResources().getColor(R.color.white));
				tv2.setTextColor(getResources().getColor(R.color.line));
				tv3.setTextColor(getResources().getColor(R.color.line));
				tv4.setTextColor(getResources().getColor(R.color.line));
				tv5.setTextColor(getResources().getColor(R.color.line));
				tv6.setTextColor(getResources().getColor(R.color.line));
				tv7.setTextColor(getResources().getColor(R.color.line));
				tv1.setTextColor(getResources().getColor(R.color.line));
				tv8.setBackgroundResource(R.drawable.tv_bg_blue);
				tv2.setBackgroundResource(R.drawable.tv_bg_gray);
				tv3.setBackgroundResource(R.drawable.tv_bg_gray);
				tv4.setBackgroundResource(R.drawable.tv_bg_gray);
				tv5.setBackgroundResource(R.drawable.tv_bg_gray);
				tv6.setBackgroundResource(R.drawable.tv_bg_gray);
				tv7.setBackgroundResource(R.drawable.tv_bg_gray);
				tv1.setBackgroundResource(R.drawable.tv_bg_gray);
				type="carpool";
				tvTime.setVisibility(View.VISIBLE);
				description.setText(description.getText().toString().isEmpty() ? description.getText()+ "\n" + tv8.getText() : description.getText()+"\n" +tv8.getText());

			}
		});



		/*
		   Date
		 */


		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// Formats the current time and parses it back to get a start Date. The 'Z' is a quoted
		// literal, so both steps use the device's default time zone.
		String time2 = sdf.format(new Date());
		Date startDate = null;
		try {
			startDate = sdf.parse(time2); // now
		} catch (ParseException e) {
			e.printStackTrace();
		}



		Calendar cal=Calendar.getInstance();
		cal.setTime(startDate);
		// VIP level chooses how many hours the default deadline lies ahead: up to 1 gives 72,
		// above 1 up to 3.5 gives 120, above 3.5 up to 10 gives 168, and above 10 gives 240. For
		// example, vip 2.0 gives 120 hours, or five days. A NaN fails every comparison and leaves
		// 0.
		float vip= MyPreference.getInstance(this).getVip();
		int time=0;
		if (vip<=1){
			time=72;
		}else if (vip>1&&vip<=3.5){
			time=120;
		}else if (vip>3.5&&vip<=10){
			time=168;
		}else if (vip>10){
			time=240;
		}

		cal.add(Calendar.HOUR, time);


		cal.add(Calendar.MINUTE,0);

		// Default deadline text, in the same pattern as the start time. The number dialog's Set
		// button overwrites it.
		dateupload = sdf.format(cal.getTime());

		profileSave_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save needs non-empty text. It hands the text back under the "tags" extra with
				// RESULT_OK and closes the screen.
				if (!description.getText().toString().isEmpty()){
					Intent intent=new Intent();
					// Each newline becomes '#', so "\nHiking\nFood" is returned as "#Hiking#Food".
					intent.putExtra("tags",description.getText().toString().replaceAll("\n","#"));
					setResult(RESULT_OK, intent);
					finish();
				}else {
					showToast("Please input tags");
				}
			}
		});

		profileBack_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Closes without setting a result, so the caller receives Android's default
				// RESULT_CANCELED.
				finish();
			}
		});

		cameraPhoto_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a camera/gallery choice anchored to the camera button. Each choice starts
				// an activity whose result returns through `onActivityResult`.
				PopupMenu popup = new PopupMenu(CreateAddTagsAct.this,
						cameraPhoto_btn);
				popup.getMenuInflater().inflate(R.menu.popup_camera,
						popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.camera:

							// With no output URI given, the capture app returns only a small
							// thumbnail, in the "data" extra that the camera branch reads.
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(cameraIntent, CAMREA_REQUEST);

							return true;
						case R.id.photos:
							// Asks any app that serves image content, shown through a system
							// chooser with its own title. The picked item comes back as a content
							// URI.
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							Intent wrapperIntent = Intent.createChooser(intent,
									"选择图片");
							startActivityForResult(wrapperIntent, PHOTOS_REQUEST);
							return true;
						default:
							// Returning false tells the menu that this item was not handled here.
							return false;
						}
					}

				});
				popup.show();
			}
		});


	}

	/**
	 * Builds a multipart form from the chosen bitmaps and the given text fields, then posts it
	 * asynchronously. `AddActivityUtils` first writes `selectedImages` to cache files. The outcome
	 * reaches the UI only through `handler` messages.
	 */
	private void uploadImg(String activityTitle, String hideName, String deadTime, String latitude,String longitude,String language, String type, String numberofpeople, String description) {
		List<File> files = AddActivityUtils.writeBitmapToCache1(CreateAddTagsAct.this, selectedImages);
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (int i = 0; i < files.size(); i++) {
			// The first file goes under "cover" and every later file under "activityPictures". The
			// order therefore follows `selectedImages`, where slot 1 is the cover.
			if (i == 0) {
				builder.addFormDataPart("cover", files.get(i).getName(), RequestBody.create(MEDIA_TYPE_PNG, files.get(i)));
			} else {
				builder.addFormDataPart("activityPictures", files.get(i).getName(), RequestBody.create(MEDIA_TYPE_PNG, files.get(i)));
			}
		}
		builder.addFormDataPart("title", activityTitle);
		builder.addFormDataPart("hideName", hideName);
		builder.addFormDataPart("DeadTime", deadTime);
		builder.addFormDataPart("latitudes", latitude);
		builder.addFormDataPart("longitudes", longitude);
		builder.addFormDataPart("language", language);
		builder.addFormDataPart("type", type);
		builder.addFormDataPart("numberofPeople", numberofpeople);
		builder.addFormDataPart("content", description);
		// Stored session cookie. The interceptor reads it each time a request is made and sends an
		// empty value when none is saved.
		final SharedPreferences sp = getSharedPreferences("cookie", Context.MODE_PRIVATE);
		MultipartBody requestBody = builder.build();
		//创建请求
		Request request = new Request.Builder().url(API.endpoint("https://uploads.example/") + "Activity/uploadActivity").post(requestBody).build();
		// Attach the stored session cookie to every request
		OkHttpClient client = new  OkHttpClient().newBuilder()
				.addInterceptor(new Interceptor() {
					// Copies the outgoing request with a Cookie header added. Every call made
					// through this client carries the stored session.
					@Override
					public Response intercept(Chain chain) throws IOException {
						return chain.proceed(chain.request().newBuilder()
								.addHeader("Cookie", sp.getString("cookie","")).build());
					}
				})
				.connectTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.build();


		// `enqueue` runs the callbacks on an OkHttp worker thread. They therefore post messages to
		// `handler` rather than touching views.
		client.newCall(request).enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				// A network failure or timeout (20 seconds for connect, read and write) becomes
				// message 0, the "upload failed" toast.
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onResponse(okhttp3.Call call, Response response) throws IOException {
				JSONArray jsonArray = null;
				try {
					// Expects a JSON array whose first object has "status", "message" and
					// "content". A status other than "success", or a JSONException, sends no
					// message, so `handler` never runs for that upload.
					jsonArray = new JSONArray(response.body().string());
					JSONObject jsonObject= jsonArray.getJSONObject(0);

					if ("success".equals(jsonObject.optString("status"))) {
						android.os.Message message = new android.os.Message();
						CreateActSuccRes result = new CreateActSuccRes();
						// The server's "message" field carries the new activity's id, which the
						// handler uses as the group id.
						result.setActId(jsonObject.optString("message"));
						result.setContent(jsonObject.optString("content"));
						message.what = 1;
						message.obj = result;
						handler.sendMessage(message);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Created when the activity is constructed, so it runs on the main thread. Each message first
	 * hides the loading dialog. A message with `what` 1 closes the screen after refreshing the
	 * chat group cache.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideLoadingDialog();
			if (msg.what == 0) {
				showToast("upload failed");
			} else if (msg.what == 1) {
				showToast("upload success");
				CreateActSuccRes result = (CreateActSuccRes) msg.obj;
				// Refreshes the RongIM group cache for the new activity. The id is the group id,
				// the returned content is the group name, and no portrait is given.
				RongIM.getInstance().refreshGroupInfoCache(new Group(result.getActId(),result.getContent(),null));
				finish();
			}
		}
	};

	/**
	 * Media type given to every image file part in `uploadImg`.
	 */
	private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
	private final OkHttpClient client = new OkHttpClient();

	/**
	 * Picks a decode sample size from the bounds-only pass. It takes the smaller of the rounded
	 * height and width ratios, so the image is shrunk no more than the looser side allows. For
	 * example, 3000 wide by 1000 high against 300×600 gives a width ratio of 10 and a height ratio
	 * of round(1.67)=2, so the result is 2. An image within both limits returns 1.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Deadline text in the "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" pattern. `onCreate` sets it and the Set
	 * button of `shownumberDialog` replaces it.
	 */
	private String dateupload;

	/**
	 * Dialog with an hour picker from 0 to 48 and a minute picker from 0 to 60. Set shows the
	 * hours in the time label and recomputes the deadline from the current time.
	 */
	private void shownumberDialog() {

		final Dialog d = new Dialog(this);
		d.setTitle("Number Picker");

		d.setContentView(R.layout.number_dialog);
		Button b1 = (Button) d.findViewById(R.id.set_number);

		final NumberPicker np = (NumberPicker) d.findViewById(R.id.number_picker);
		final NumberPicker np1 = (NumberPicker) d.findViewById(R.id.number_picker1);

		np.setMaxValue(48);
		np.setMinValue(0);


		np1.setMaxValue(60);
		np1.setMinValue(0);

		// The value listener only logs, so the pickers are read when Set is pressed, not as they
		// change.
		np.setOnValueChangedListener(this);
		np1.setOnValueChangedListener(this);

		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label shows the hour count alone, so the minutes chosen affect only
				// `dateupload`.
				int hours=np.getValue();
				String value=String.valueOf(np.getValue());
				if (hours>=99){
					value=">99";
				}
				tvTime.setText(value);


				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				String time2 = sdf.format(new Date());
				Date startDate = null;
				try {
					startDate = sdf.parse(time2); // now
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar cal=Calendar.getInstance();
				cal.setTime(startDate);
				// `Calendar.add` carries overflow into larger fields. From 10:00, 5 hours and 60
				// minutes gives 16:00. 48 hours lands two days later.
				cal.add(Calendar.HOUR, np.getValue());


				cal.add(Calendar.MINUTE, np1.getValue());

				dateupload = sdf.format(cal.getTime());

				d.dismiss();
			}
		});

		d.show();

	}

	/**
	 * Looks up the file-system path stored in the media DATA column for a content URI. It returns
	 * null when the query yields no cursor, no rows or no data column.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		String result=null;
		if (cursor == null) return result;
		if(cursor.moveToFirst()){
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			result = column_index < 0 ? null : cursor.getString(column_index);
		}

		cursor.close();
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave the images and slots unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMREA_REQUEST:
				// Reads the capture thumbnail from the "data" extra.
				bitMap = (Bitmap) data.getExtras().get("data");
				bitMap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitMap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
				
				// Fills the three slots in order: size 0 goes to imageView1, 1 to imageView2, 2 to
				// imageView3. A fourth image, with size 3, is neither shown nor stored, yet
				// `hasImage` is still set.
				if (selectedImages.size() == 0) {
					imageView1.setImageBitmap(bitMap);
					selectedImages.add(bitMap);
				} else if (selectedImages.size() == 1) {
					imageView2.setImageBitmap(bitMap);
					selectedImages.add(bitMap);
				} else if (selectedImages.size() == 2) {
					imageView3.setImageBitmap(bitMap);
					selectedImages.add(bitMap);
				}
				hasImage = true;
				break;
			case PHOTOS_REQUEST:
				if (bitMap != null && bitMap.isRecycled() == false) {
				}
				Uri uri = data.getData();
				path=getRealPathFromURI(uri);

				if (uri != null) {

					Bitmap bm2 = null;
					try {
						// First pass, with `inJustDecodeBounds`, reads only the size into `opts`.
						// The second pass decodes at the computed sample size. Each pass opens a
						// new stream because the first read consumes its stream.
						BitmapFactory.Options opts=new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						bitMap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, opts);
						// Target of 300 wide by 600 high. A 1200×2400 photo gives ratios of 4 and
						// 4, so it decodes at 300×600.
						opts.inSampleSize = calculateInSampleSize(opts, 300, 600);
						opts.inJustDecodeBounds = false;
						bitMap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, opts);

						ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
						// Re-encodes at JPEG quality 40 and decodes the bytes again. The kept
						// bitmap stays at the sampled size but carries JPEG compression artifacts.
						bitMap.compress(Bitmap.CompressFormat.JPEG, 40, baos1);
						byte[] farray = baos1.toByteArray();
						bm2= BitmapFactory.decodeStream(new ByteArrayInputStream(farray));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// Same three-slot rule as the camera result. selectedUris keeps the source
					// URI at the same index as each gallery bitmap.
					if (selectedImages.size() == 0) {
						imageView1.setImageBitmap(bm2);
						selectedImages.add(bm2);
						selectedUris.add(uri);
					} else if (selectedImages.size() == 1) {
						imageView2.setImageBitmap(bm2);
						selectedImages.add(bm2);
						selectedUris.add(uri);
					} else if (selectedImages.size() == 2) {
						imageView3.setImageBitmap(bm2);
						selectedImages.add(bm2);
						selectedUris.add(uri);
					}

					hasImage = true;

				}
				break;
			default:
				break;
			}
		}
	}

	public void languageChangeClick(View view) {
		int id = view.getId();
	}

	public void profileOnclick(View view) {
		int id = view.getId();
	}

	/**
	 * Logs each picker change under the tag "value is".
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		//Log the newly selected number from picker
		Log.i("value is",""+newVal);

	}
}
