/*
 * Collects the first step of creating a post or activity and hands it on to CreateSendToTypeAct.
 * The collected data is a title, a description, up to three picked photos, an optional time, and
 * the online, ticket, form and profile choices. onCreate uses the intent extras "type", "isChat",
 * "istestactivity" and "serialAllowPost" to decide which rows are shown and clickable.
 * onActivityResult receives three kinds of result: picked photos (request PHOTOS_REQUEST), ticket
 * settings from CreateTicketInfoAct (request 10) and tags (request 3). These results fill shared
 * fields such as imgPathList, listInfo, mixpayment, seatSelection, seatPicturePath and mTax. The
 * save button reads those fields, checks the form, passes everything as extras to the next screen
 * and then finishes this one.
 */
package com.brilevia.caoqing.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.create.CreateSendToTypeAct;
import com.brilevia.caoqing.ui.create.CreateTicketInfoAct;
import com.brilevia.caoqing.ui.view.DateTimePickDialogUtil;
import com.brilevia.caoqing.ui.view.MyImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the form state between clicks and activity results; the NumberPicker listener it
 * implements only logs the new value.
 */
public class campaign_create extends BaseActivity implements NumberPicker.OnValueChangeListener {
    private Button cameraPhoto_btn, chineseBtn, englishBtn, showProfile_btn, hideProfile_btn;
    TextView profileSave_btn;
    private EditText numberofpeople;
    /**
     * Request code that onActivityResult matches for the image picker; the ticket editor and tags
     * results use the literal codes 10 and 3 instead.
     */
    private final int CAMREA_REQUEST = 1;
    private final int PHOTOS_REQUEST = 2;
    private Bitmap bitMap;
    private boolean hasImage;
    /**
     * Starts true and is sent as the string "true" or "false" under "hideName"; it always changes
     * together with profileFlag.
     */
    private Boolean hideProf = true;
    EditText etLink;
    /**
     * Flipped by each tap on the online row and sent as the string "online"; it stays false when
     * the row has no listener (chat mode).
     */
    private boolean isOnline = false;
    ImageView ivOnline, ivNum, ivProfile;
    TextView tvNum, tvProfile,tvTags,tvTimeText,tvTestEvent;
    LinearLayout lyOnline, lyTicket, lyProfile;
    /**
     * Set only by the form dialog's two buttons and sent as "formRequired"; it stays false in chat
     * mode because the form row is hidden there.
     */
    private boolean mFormRequired = false;
    EditText etTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_create);
        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);
        Intent intentType = getIntent();
        // "1" hides the time row, "2" shows the link field, and "3" shows the online and ticket
        // rows and hides the profile row. Any other value leaves the layout defaults.
        final String type = intentType.getStringExtra("type");
        profileSave_btn = (TextView) findViewById(R.id.profile_save);
        cameraPhoto_btn = (Button) findViewById(R.id.campaign_camera);
        imageView1 = (MyImageView) findViewById(R.id.imageView1);
        imageView2 = (MyImageView) findViewById(R.id.imageView2);
        imageView3 = (MyImageView) findViewById(R.id.imageView3);
        description = (TextView) findViewById(R.id.description);
        numberTicketsSet = (TextView) findViewById(R.id.numberTicketsSet);
        tvTags=(TextView)findViewById(R.id.tv_tags);
        numberofpeople = (EditText) findViewById(R.id.numberofpeople);
        etTitle = (EditText) findViewById(R.id.et_title);
        etLink = (EditText) findViewById(R.id.et_link);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        tv7 = (TextView) findViewById(R.id.tv7);
        tv8 = (TextView) findViewById(R.id.tv8);
        lyOnline = (LinearLayout) findViewById(R.id.ly_online);
        ivOnline = (ImageView) findViewById(R.id.iv_online);
        lyTicket = (LinearLayout) findViewById(R.id.ly_ticket);
        ivNum = (ImageView) findViewById(R.id.iv_num);
        tvNum = (TextView) findViewById(R.id.tv_num);
        lyProfile = (LinearLayout) findViewById(R.id.ly_profile);
        ivProfile = (ImageView) findViewById(R.id.iv_profile);
        tvProfile = (TextView) findViewById(R.id.tv_profile);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTimeText = (TextView)findViewById(R.id.tv_time_text);
        tvTestEvent = (TextView) findViewById(R.id.tv_test_event_text);
        // Counts the photos already displayed; its size (0, 1 or 2) picks which of the three image
        // views the next photo fills.
        selectedImages = new ArrayList<>();

        if (type.equals("1")) {
            tvTime.setVisibility(View.GONE);
            tvTimeText.setVisibility(View.GONE);
        }
        if(type.equals("2")){
            etLink.setVisibility(View.VISIBLE);
        }
        if (type.equals("3")) {
            lyOnline.setVisibility(View.VISIBLE);
            lyTicket.setVisibility(View.VISIBLE);
            lyProfile.setVisibility(View.GONE);
        }
        boolean istestactivity = getIntent().getBooleanExtra("istestactivity", false);
       if(istestactivity){
           tvTestEvent.setVisibility(View.VISIBLE);
       }
        boolean isChat = getIntent().getBooleanExtra("isChat",false);
        // In chat mode the online, form and ticket rows are hidden and get no listeners, so
        // isOnline, mFormRequired and the ticket fields keep their defaults.
        if(!isChat) {
            // The icon is chosen from the old value before it is flipped. When isOnline is false,
            // the filled icon is shown and isOnline becomes true.
            lyOnline.setOnClickListener(view -> {
                if (isOnline) {
                    ivOnline.setImageResource(R.drawable.connection_status_on);
                } else {
                    ivOnline.setImageResource(R.drawable.connection_status_on_filled);
                }
                isOnline = !isOnline;

            });
            lyTicket.setOnClickListener(view -> {
                // A stored VIP level below 7 leads to AccountVerification instead of the ticket
                // editor. For example, level 6 goes to verification and level 7 opens
                // CreateTicketInfoAct.
                if (MyPreference.getInstance(getApplication()).getVip() < 7) {
                    Intent intent1 = new Intent(getApplication(), AccountVerification.class);
                    startActivity(intent1);
                } else {
                    // The current ticket state is sent back so the editor reopens with the earlier
                    // choices; its answer comes back under request code 10.
                    Intent intent = new Intent(getApplicationContext(), CreateTicketInfoAct.class);
                    if (listInfo != null) {
                        intent.putExtra("listInfo", (Serializable) listInfo);
                    }
                    intent.putExtra("mixpayment", mixpayment);
                    intent.putExtra("selection", seatSelection);
                    intent.putExtra("seatPicturePath", seatPicturePath);
                    intent.putExtra("tax", mTax);
                    startActivityForResult(intent, 10);

                }
            });
            findViewById(R.id.ll_form).setOnClickListener(view->{
                // "自定义" marks a custom sign-up form as required and updates the row label; the
                // cancel button clears the flag and restores the label.
                new AlertDialog.Builder(campaign_create.this)
                        .setTitle("需要自定义报名表单者让报名者填写信息吗？")
                        .setMessage("点击'自定义'后，表单会在创建活动最后一步进行设置")
                        .setPositiveButton("自定义", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mFormRequired = true;
                                ((TextView) findViewById(R.id.tv_form)).setText(R.string.add_form_selected);
                            }
                        })
                        //监听下方button点击事件
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mFormRequired = false;
                                ((TextView) findViewById(R.id.tv_form)).setText(R.string.add_form);
                            }
                        }).show();
            });
        } else {
            lyOnline.setVisibility(View.GONE);
            findViewById(R.id.ll_form).setVisibility(View.GONE);
            lyTicket.setVisibility(View.GONE);
        }
        // A missing extra becomes "" so that the isEmpty checks here and in the save handler never
        // meet null.
        serialAllowPost = getIntent().getStringExtra("serialAllowPost") == null ? "" : getIntent().getStringExtra("serialAllowPost");
        // The time row is clickable only when serialAllowPost is empty. Otherwise it is hidden,
        // and the time comes from the "startTime" extra and the end date from "endTime".
        if (serialAllowPost.isEmpty()) {
            tvTime.setOnClickListener(view -> {
                // Seeds the picker with the current time in a year/month/day hour:minute pattern
                // and hands it tvTime, whose text the save handler later reads as dateupload.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                Date currentTime = new Date();
                String HourTime = sdf.format(currentTime);
                DateTimePickDialogUtil temp = new DateTimePickDialogUtil(campaign_create.this, HourTime);
                temp.dateTimePicKDialog(tvTime);
            });
        } else {
            tvTime.setVisibility(View.GONE);
            tvTimeText.setVisibility(View.GONE);
        }
        lyProfile.setOnClickListener(view -> {
            // Toggles between two states. Flag 0 with hideProf true switches to flag 1 with
            // hideProf false, the locked icon and the theme colour; the next tap switches back.
            if (profileFlag == 0) {
                hideProf = false;
                profileFlag = 1;
                ivProfile.setImageResource(R.drawable.create_lock_select);
                tvProfile.setText(getResources().getString(R.string.add_activity_profile_hide));
                tvProfile.setTextColor(getResources().getColor(R.color.theme_bg));
            } else {
                hideProf = true;
                profileFlag = 0;
                ivProfile.setImageResource(R.drawable.create_lock_unselect);
                tvProfile.setText(getResources().getString(R.string.add_activity_profile_show));
                tvProfile.setTextColor(getResources().getColor(R.color.gray));
            }
        });
        profileSave_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = etTitle.getText().toString();
                boolean isactivity = getIntent().getBooleanExtra("isactivity", false);
                dateupload = tvTime.getText().toString();
                final String language;
                // languagetype 1 selects Chinese messages and any other value selects English; the
                // chosen word is also sent as "language".
                if (languagetype == 1) {
                    language = "Chinese";
                } else {
                    language = "English";
                }
                if (title.isEmpty()) {
                    if (language.equals("Chinese")) {
                        showToast("请输入标题");
                    } else {
                        showToast("Please input title");
                    }
                    return;
                }
                String content = description.getText().toString();
                if (content.isEmpty()) {
                    if (language.equals("Chinese")) {
                        showToast("请输入描述内容");
                    } else {
                        showToast("Please input content");
                    }
                    return;
                }
                if (isactivity) {
                    if (imgPathList.isEmpty()) {
                        if (language.equals("Chinese")) {
                            showToast("请选至少一张图片");
                        } else {
                            showToast("Please choose at least one photo");
                        }

                        return;
                    }
                }
                // A non-empty "startTime" extra overrides whatever time tvTime shows.
                if(getIntent().getStringExtra("startTime")!=null && !getIntent().getStringExtra("startTime").isEmpty()){
                    dateupload = getIntent().getStringExtra("startTime");
                }
                // dateupload was replaced by tvTime's text above, so "..." counts as no time only
                // when tvTime shows exactly that text. Posts that are not activities skip this
                // check.
                if (isactivity && (dateupload == null || dateupload.equals("...") || dateupload.isEmpty())) {
                    if (language.equals("Chinese")) {
                        showToast("请点左下角的蓝色按钮选择活动时间");
                    } else {
                        showToast("Please tap blue button at bottom left corner to pick time for your activity");
                    }
                    return;
                }
                // Coordinates are taken from values already stored in preferences; nothing is
                // located here.
                String latitude = MyPreference.getInstance(getApplicationContext()).getLat();
                String longitude = MyPreference.getInstance(getApplicationContext()).getLng();
                if (numFlag == 0) {
                }
                String link = etLink.getText().toString();
                Intent intent = new Intent(campaign_create.this, CreateSendToTypeAct.class);
                // The end date is forwarded only in the serialAllowPost case, where the time row
                // was hidden.
                if (!serialAllowPost.isEmpty()) {
                    intent.putExtra("endsDate", getIntent().getStringExtra("endTime"));
                }
                intent.putExtra("title", title);
                intent.putExtra("content", content);
                intent.putExtra("hideName", hideProf.toString());
                intent.putExtra("DeadTime", dateupload);
                intent.putExtra("latitudes", latitude);
                intent.putExtra("longitudes", longitude);
                intent.putExtra("language", language);
                intent.putExtra("isactivity", getIntent().getBooleanExtra("isactivity", false));
                intent.putExtra("istestactivity", getIntent().getBooleanExtra("istestactivity", false));
                // Percent-encodes the link except for the listed characters. A space becomes %20
                // while "/", "?" and "%" stay, so existing %XX sequences are not encoded a second
                // time.
                intent.putExtra("link",Uri.encode(link, "@#&=*+-_.,:!?()/~'%"));
                intent.putExtra("seatSelection", seatSelection);
                // The participant count is always sent as the constant "0".
                intent.putExtra("numberofPeople", "0");
                intent.putStringArrayListExtra("imgPathList", imgPathList);
                // listInfo is sent even when no tickets were set, in which case it is an empty
                // list.
                intent.putExtra("listInfo", (Serializable) listInfo);
                intent.putExtra("online", String.valueOf(isOnline));
                intent.putExtra("mixpayment", mixpayment);
                intent.putExtra("seatPicturePath", seatPicturePath);
                intent.putExtra("serialAllowPost", serialAllowPost);
                intent.putExtra("formRequired",mFormRequired);
                intent.putExtra("tax", mTax);
                // This screen finishes right after the next one starts, so going back from
                // CreateSendToTypeAct does not return to this form.
                startActivity(intent);
                finish();
            }
        });
        cameraPhoto_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTOS_REQUEST);
            }
        });

    }



    /**
     * Returns the file path stored in the MediaStore DATA column, or null when the query yields no
     * cursor, no rows or no data column.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String result = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
        // The cursor is closed on every path that obtained one before the result is returned.
        cursor.close();
        return result;
    }



    /**
     * "..." is the initial value; the save handler treats it as "no time chosen".
     */
    private String dateupload = "...";
    String type = "ac";
    private MyImageView imageView1, imageView2, imageView3;
    /**
     * profileFlag mirrors hideProf (0 with true, 1 with false); numFlag is only compared in the
     * save handler.
     */
    int numFlag = 0, profileFlag = 0;
    /**
     * Read once when the instance is created; the value 1 selects the Chinese toast texts and the
     * "Chinese" language extra.
     */
    int languagetype = MyPreference.getInstance(getApplication()).getLanguageChinese();
    private TextView description;
    TextView numberTicketsSet;
    private List<Bitmap> selectedImages;
    ArrayList<String> imgPathList = new ArrayList<>();
    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
    private String serialAllowPost;
    TextView tvTime;
    /**
     * Ticket state holds the strings "false" and "" until a request 10 result replaces it; it goes
     * to both the ticket editor and the next screen.
     */
    private String mixpayment = "false", seatPicturePath = "";
    private String mTax = "";
    List<TicketInfo> listInfo = new ArrayList<>();
    String seatSelection = "false";

    /**
     * Maps the EXIF orientation to a clockwise angle; for example, ORIENTATION_ROTATE_90 gives 90.
     * Mirrored or transposed orientations, a missing tag or an unreadable file (the IOException is
     * logged) all give 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;  //初始化旋转角度
        try {
            //得到图片旋转度
            ExifInterface exifInterface = new ExifInterface(path);
            //得到位置方向
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            //根据旋转角度填充旋转角度，如果图片是默认的则不进行选择
            switch (orientation) {
                //参数简析，是否旋转 以及旋转的角度
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        //捕获异常
        catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Rotates the whole bitmap into a new one with filtering; for example, 90 degrees turns a
     * 1500x1000 image into 1000x1500.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Each request code updates different state, and results with another resultCode are
        // ignored in every branch.
        switch (requestCode) {
            case PHOTOS_REQUEST:
                if (resultCode == RESULT_OK) {
                    Uri uri = imageReturnedIntent.getData();
                    if (uri != null) {
                        /*
                         *将获取到图片在内存中进行转化为Bitmap，并进
                         * 行缩放模式进行稀疏处理
                         * */
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // First pass reads only the dimensions. Those give a sample size aimed
                            // at about 1500x1500, so a large photo is never decoded at full size.
                            // For example, a sample size of 2 decodes a 4000x3000 image as
                            // 2000x1500.
                            options.inJustDecodeBounds = true;
                            // Each pass opens a fresh stream because the first decode consumes its
                            // stream.
                            BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
                            options.inSampleSize = ChumiUtils.calculateInSampleSize(options.outWidth, options.outHeight, 1500, 1500);
                            options.inJustDecodeBounds = false;
                            bitMap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // nothing was picked: the previous bitmap is not added again
                            break;
                        }
                        // When this insert returns null, DCIM/Camera is created on external
                        // storage before the insert is tried again.
                        String insertedUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitMap, null, null);
                        if (insertedUri == null) {
                            File cameraDir = null;
                            File storageDir = Environment.getExternalStorageDirectory();
                            if (storageDir != null) {
                                cameraDir = new File(storageDir, "DCIM/Camera");
                                if (!cameraDir.exists())
                                    cameraDir.mkdirs();
                            }
                            insertedUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitMap, null, null);
                        }
                        // The path comes from the MediaStore copy just inserted, so imgPathList
                        // holds file paths rather than content URIs. The EXIF data is read from
                        // the picked original, as the copy carries none.
                        String realPathFromURI = getRealPathFromURI(Uri.parse(insertedUri));
                        imgPathList.add(realPathFromURI);
                        // file: URIs give their path directly, while other URIs are resolved
                        // through MediaStore. When no path is found, the angle is 0 and the bitmap
                        // stays as decoded.
                        String original = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : getRealPathFromURI(uri);
                        int result = original == null ? 0 : readPictureDegree(original);
                        bitMap = rotaingImageView(result, bitMap);
                        // Once three photos are displayed, later picks are neither shown nor added
                        // to selectedImages, although their paths were already appended to
                        // imgPathList above.
                        if (selectedImages.size() == 0){
                            imageView1.setImageBitmap(bitMap);
                            selectedImages.add(bitMap);}
                        else if (selectedImages.size() == 1){
                            imageView2.setImageBitmap(bitMap);
                            selectedImages.add(bitMap);}
                        else if (selectedImages.size() == 2){
                            imageView3.setImageBitmap(bitMap);
                            selectedImages.add(bitMap);}
                        hasImage = true;
                    }
                }
                break;
            // The ticket editor's result replaces all ticket state; the label shows the count, so
            // three tickets read "3 " followed by the tickets string.
            case 10:
                if (resultCode == RESULT_OK) {
                    // A null "list" extra here would make the size call below throw, so the editor
                    // is expected to always return it with RESULT_OK.
                    listInfo = (List<TicketInfo>) imageReturnedIntent.getSerializableExtra("list");
                    mixpayment = imageReturnedIntent.getStringExtra("mixpayment");
                    numberTicketsSet.setText(listInfo.size() + " " + getString(R.string.tickets));
                    seatSelection = imageReturnedIntent.getStringExtra("selection");
                    seatPicturePath = imageReturnedIntent.getStringExtra("seatPicturePath");
                    mTax = imageReturnedIntent.getStringExtra("tax");
                }
                break;
            // Request code 3 returns a "tags" string, which is shown as-is in tvTags.
            case 3:
                if (resultCode == RESULT_OK) {
                    tvTags.setText(imageReturnedIntent.getStringExtra("tags"));
                }
                break;
        }
    }


    /**
     * Only logs the new value; no field changes.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Log.i("value is", "" + newVal);
    }


}
