/*
 * Collects an event's title, description, optional location, time, up to three photos and ticket
 * settings, then hands them all as extras to CreateSendToTypeAct. onCreate sets which rows are
 * visible from the "type", "isChat" and "serialAllowPost" extras and wires the listeners. Photo
 * picks and ticket settings return through onActivityResult under request codes 2 and 10, and they
 * update fields that onOptionsItemSelected reads when the post item is tapped. When
 * CreateSendToTypeAct returns RESULT_OK under request 3, this screen finishes. readPictureDegree
 * and rotaingImageView turn a picked photo upright before it is previewed.
 */
package com.brilevia.caoqing.ui.create;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.AccountVerification;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.view.DateTimePickDialogUtil;
import com.brilevia.caoqing.ui.view.MyImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateEvent extends BaseActivity implements NumberPicker.OnValueChangeListener {
    private final int CAMREA_REQUEST = 1;
    /**
     * Request code for the gallery pick. onActivityResult matches it against the literal codes 3
     * and 10, so it must stay distinct from both.
     */
    private final int PHOTOS_REQUEST = 2;

    private EditText etTitle;
    private EditText etLocation;
    private TextView description;
    TextView numberTicketsSet;

    private MyImageView imageView1;
    private MyImageView imageView2;
    private MyImageView imageView3;
    /**
     * Holds the most recently decoded photo and is overwritten on every pick.
     */
    private Bitmap bitMap;

    /**
     * Its size picks the preview slot for the next photo: 0 goes to imageView1, 1 to imageView2
     * and 2 to imageView3. From the fourth pick on, the photo is not previewed, but its path is
     * still added to imgPathList.
     */
    private List<Bitmap> selectedImages ;
    private boolean mFormRequired=false;
    TextView tvTime,tvTimeText;
    int numFlag=0;
    /**
     * Paths of the saved copies, sent as "imgPathList". An entry can be null when
     * getRealPathFromURI finds no path.
     */
    ArrayList<String> imgPathList=new ArrayList<>();
    /**
     * These ticket settings are kept as the strings "true" or "false". The result of the ticket
     * screen replaces them and they are forwarded unchanged.
     */
    private String mixpayment="false";
    private String seatPicturePath="";
    private String mTax="";

    String seatSelection="false";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        initAppBar(getString(R.string.add_activity), R.id.top_toolbar);
        String type = getIntent().getStringExtra("type");
         imageView1 = (MyImageView) findViewById(R.id.imageView1);
         imageView2 = (MyImageView) findViewById(R.id.imageView2);
         imageView3 = (MyImageView) findViewById(R.id.imageView3);
        description = (TextView) findViewById(R.id.description);
        numberTicketsSet = (TextView) findViewById(R.id.numberTicketsSet);
        etTitle = (EditText) findViewById(R.id.et_title);
        etLocation = (EditText) findViewById(R.id.et_event_location);
        RelativeLayout rlTicket=(RelativeLayout)findViewById(R.id.rl_ticket);
        Switch swFrom=(Switch)findViewById(R.id.sw_form);
        ivNum=(ImageView)findViewById(R.id.iv_num);
        tvNum=(TextView)findViewById(R.id.tv_num);
        ivProfile=(ImageView)findViewById(R.id.iv_profile);
        tvProfile=(TextView)findViewById(R.id.tv_profile);
        tvTime=(TextView)findViewById(R.id.tv_time);
        tvTimeText=(TextView)findViewById(R.id.tv_time_text);
         selectedImages = new ArrayList<>();

        // A type of "1" hides the time row and "3" shows the ticket row. Any other value leaves
        // the layout defaults.
        if(type.equals("1")){
            tvTime.setVisibility(View.GONE);
            tvTimeText.setVisibility(View.GONE);
        }
        if(type.equals("3")){
            rlTicket.setVisibility(View.VISIBLE);
        }
        // In chat, the ticket row is hidden even when type "3" showed it. The ticket and
        // form-switch listeners are then never set, so mFormRequired stays false.
        if(getIntent().getBooleanExtra("isChat",false)){
            rlTicket.setVisibility(View.GONE);
        }else{
            rlTicket.setOnClickListener(v -> {
                // Users with a vip level below 7 go to AccountVerification instead. Level 7 or
                // higher opens the ticket editor with the current settings, and its result comes
                // back under request 10.
                if(MyPreference.getInstance(getApplication()).getVip()<7) {
                    startActivity(new Intent(getApplication(), AccountVerification.class));
                }else{
                    Intent intent=new Intent(getApplicationContext(),CreateTicketInfoAct.class);
                    if (listInfo!=null){
                        intent.putExtra("listInfo", (Serializable) listInfo);
                    }
                    intent.putExtra("mixpayment",mixpayment);
                    intent.putExtra("selection",seatSelection);
                    intent.putExtra("seatPicturePath",seatPicturePath);
                    intent.putExtra("tax",mTax);

                    startActivityForResult(intent,10);
                }

            });

            swFrom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        mFormRequired=true;
                    }else {
                        mFormRequired=false;

                    }
                }
            });

        }
        // A missing extra becomes "". A non-empty value hides the time row and later adds
        // "endsDate", taken from the "endTime" extra.
        serialAllowPost=getIntent().getStringExtra("serialAllowPost")==null?"":getIntent().getStringExtra("serialAllowPost");
        if(!serialAllowPost.isEmpty()){
            tvTime.setVisibility(View.GONE);
            tvTimeText.setVisibility(View.GONE);

        }else{
            tvTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");//设置日期格式
                    // The picker starts at the current time in this pattern and writes the chosen
                    // time into tvTime, which is later read as the deadline.
                    DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(CreateEvent.this,df.format(new Date()));
                    dateTimePicKDialog.dateTimePicKDialog(tvTime);
                }
            });
        }
        findViewById(R.id.campaign_camera).setOnClickListener(v -> {
            // Any image content can be picked; the result is handled under PHOTOS_REQUEST.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PHOTOS_REQUEST);


        });


    }
    private String serialAllowPost="";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.one_item, menu);
        // The item is retitled only when the one_item menu inflated exactly one item.
        if (menu.size() == 1) {
            menu.getItem(0).setTitle(getString(R.string.add_activity_post));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.one_item) {
            return super.onOptionsItemSelected(item);
        }
            String title = etTitle.getText().toString().trim();
            boolean isactivity = getIntent().getBooleanExtra("isactivity", false);
            // An empty location marks the event as online; this is sent as the string "true" or
            // "false".
            boolean online=etLocation.getText().toString().trim().isEmpty();
            String end=tvTime.getText().toString();
            String lang = null;
            // A language preference of 1 means Chinese and anything else means English. This picks
            // the toast language and is forwarded as "language".
            if (MyPreference.getInstance(getApplication()).getLanguageChinese() == 1) {
                lang= "Chinese";
            } else {
                lang = "English";
            }
            // Checks run in this order: title, description, at least one photo (activities only),
            // then time (activities only). The first failure shows a toast and returns true, which
            // keeps the user on this screen.
            if (title.isEmpty()) {
                if(lang.equals("Chinese")) {
                    showToast("请输入标题");

                } else {
                    showToast("Please input title");

                }
                return true;
            }
            String content = description.getText().toString();
            if (content.isEmpty()) {
                if(lang.equals("Chinese")) {
                    showToast("请输入描述内容");
                } else {
                    showToast("Please input content");
                }
                return true;
            }
            if (isactivity) {
                if (imgPathList.isEmpty()) {

                    if(lang.equals("Chinese")) {
                        showToast("请选至少一张图片");
                    } else {
                        showToast("Please choose at least one photo");
                    }
                    return true;
                }
            }
            // A non-empty "startTime" extra replaces whatever tvTime shows. In that case the time
            // check passes even if the user never picked a time.
            if(getIntent().getStringExtra("startTime")!=null&&!getIntent().getStringExtra("startTime").isEmpty()){
                end=getIntent().getStringExtra("startTime");
            }
            if (isactivity) {
                if (end==null||end.isEmpty()){
                    if(lang.equals("Chinese")) {
                        showToast("请选择活动时间");
                    } else {
                        showToast("Please pick time for your activity");
                    }
                    return true;
                }
            }
            String latitudes = MyPreference.getInstance(getApplicationContext()).getLat();
            String longitudes = MyPreference.getInstance(getApplicationContext()).getLng();
            if(numFlag==0) {
            }

            Intent intent = new Intent(CreateEvent.this, CreateSendToTypeAct.class);


            // "endsDate" is added only for a serial post, so the next screen sees it only in that
            // case.
            if(!serialAllowPost.isEmpty()){
                intent.putExtra("endsDate", getIntent().getStringExtra("endTime"));

            }
        intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("hideName", "true");
            intent.putExtra("DeadTime", end);
            intent.putExtra("latitudes", latitudes);
            intent.putExtra("longitudes",longitudes );
            intent.putExtra("language", lang);
        intent.putExtra("isactivity", getIntent().getBooleanExtra("isactivity", false));
        intent.putExtra("istestactivity", getIntent().getBooleanExtra("istestactivity", false));
        intent.putExtra("link", "");
        intent.putExtra("seatSelection", seatSelection);
        intent.putExtra("numberofPeople", "0");
        intent.putStringArrayListExtra("imgPathList", imgPathList);
        intent.putExtra("listInfo", (Serializable) listInfo);
        intent.putExtra("online", String.valueOf(online));
        intent.putExtra("mixpayment", mixpayment);
        intent.putExtra("seatPicturePath", seatPicturePath);
        intent.putExtra("serialAllowPost", serialAllowPost);
        intent.putExtra("formRequired", mFormRequired);
        intent.putExtra("tax", mTax);

        // Request 3: a RESULT_OK reply makes onActivityResult finish this screen.
        startActivityForResult(intent, 3);

        return true;
    }

    /**
     * Returns null when the query yields no cursor, no row or no data column.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String [] proj={MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String imagePath = null;
        if (cursor == null) return imagePath;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            imagePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
        }
        cursor.close();
        return imagePath;
    }
    ImageView ivNum,ivProfile;
    TextView tvNum,tvProfile;
    List<TicketInfo> listInfo=new ArrayList<>();
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK) {
            return;
        }
        // Cancelled or failed results have already returned above, so each case here handles a
        // RESULT_OK reply.
        switch (requestCode) {
            case PHOTOS_REQUEST:
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the dimensions, which set the sample size
                        // against a 1500 by 1500 target. The second decode reopens the stream
                        // because the first one consumed it.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
                        options.inSampleSize = ChumiUtils.calculateInSampleSize(options.outWidth, options.outHeight, 1500, 1500);
                        options.inJustDecodeBounds = false;
                        bitMap = (BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        break;
                    }

                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                        // Inserting into MediaStore gives a file path for imgPathList; a bitmap
                        // that did not decode or a failed insert gives none. The path is recorded
                        // before rotation; only the bitmap is rotated, by the EXIF of the picked
                        // original, as the saved copy carries none.
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitMap, null, null);
                        if (path == null) break;
                        path = getRealPathFromURI(Uri.parse(path));
                        imgPathList.add(path);
                        // File URIs give their path directly, and other URIs go through a
                        // MediaStore lookup. When no path is found, the rotation is 0 degrees.
                        String original = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : getRealPathFromURI(uri);
                        int degree=original==null?0:readPictureDegree(original);
                        bitMap=rotaingImageView(degree,bitMap);
                        if(selectedImages.size()==0 ) {
                            imageView1.setImageBitmap(bitMap);
                            selectedImages.add(bitMap);
                        }else if(selectedImages.size()==1){
                            imageView2.setImageBitmap(bitMap);
                            selectedImages.add(bitMap);
                        }else if(selectedImages.size()==2){
                            imageView3.setImageBitmap(bitMap);
                            selectedImages.add(bitMap);

                        }

                    }else{
                        // Without the permission, the picked photo is discarded after the request.
                        // The user has to pick again once permission is granted.
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);

                    }


                }
                break;
            case 3:
                finish();
                break;
                case 10:
            // Every ticket setting is replaced from the result. Two returned tickets show as "2 "
            // followed by the tickets string.
            listInfo= (List<TicketInfo>) data.getSerializableExtra("list");
            mixpayment=data.getStringExtra("mixpayment");
            numberTicketsSet.setText(listInfo.size()+" "+getString(R.string.tickets));
            seatSelection=data.getStringExtra("selection");
            seatPicturePath=data.getStringExtra("seatPicturePath");
            mTax=data.getStringExtra("tax");

       }

    }






    //旋转图片
    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();;
        // The rotation is about the origin, and createBitmap sizes the new bitmap to fit it, so 90
        // or 270 degrees swaps width and height. An angle of 0 still returns a bitmap built with
        // the identity matrix.
        matrix.postRotate(angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270. Every other value, including a missing tag or a
     * flipped orientation, gives 0, and an IOException is logged and also gives 0.
     */
    public static int readPictureDegree(String path){
        int degree=0;
        try{
            ExifInterface exifInterface=new ExifInterface(path);
            int orientation=exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree=90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree=180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree=270;
                    break;
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        return degree;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        // Only logs the new picker value; nothing else reacts to it.
        Log.i("value is",""+newVal);


    }
}
