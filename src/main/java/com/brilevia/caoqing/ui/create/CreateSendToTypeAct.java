/*
 * Lets the user pick tags for a new post, then uploads the post with its images, tickets and tags
 * as one multipart form. getData fills the list with VIP tags, adding the language presets only
 * for activities, and keeps check state in listCb by row; each tap asks the handler to rebuild
 * listSelect. The menu action calls uploadImg, which reads the post's fields from the intent and
 * posts them with OkHttp. The reply comes back through the handler as code 0 for failure or code 1
 * with a CreateActSuccRes for success. On success the group cache in RongIM is refreshed, and
 * activities move on to a form screen or a created screen.
 */
package com.brilevia.caoqing.ui.create;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.CreateSelectTagsAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.AddActivityUtils;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.models.CreateActSuccRes;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.base.BaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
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

public class CreateSendToTypeAct extends BaseActivity {

    private ListView createListview;
    EditText etSearch;
    /**
     * Check state per tag row, in the same order as the list built in getData; each map holds one
     * "boolean" entry.
     */
    final List<HashMap<String, Object>> listCb = new ArrayList<>();
    //被勾选上的实例
    List<String> listSelect = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_sendtotags);
        initAppBar(getString(R.string.sendto), R.id.top_toolbar);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.one_item, menu);
        // The title is replaced only when the inflated menu has exactly one item.
        if (menu.size() == 1) {
            menu.getItem(0).setTitle(getString(R.string.add_activity_post));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.one_item:
                // The result is set before the upload starts, so the caller receives RESULT_OK
                // whatever the upload later returns.
                setResult(RESULT_OK);
                showLoadingDialog();
                uploadImg();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    private void init() {
        createListview = (ListView) findViewById(R.id.create_listView);
        etSearch = (EditText) findViewById(R.id.et_search);

        getData();

    }

    /**
     * 获取数据
     */
    private void getData() {

        //动态标签型数据
        List<String> list = new ArrayList<>();
        // VIP tags come first, so their positions in listCb are the same whether or not presets
        // follow.
        list.addAll(Arrays.asList(MyPreference.getInstance(getApplication()).getVipTags()));

        //如果是活动，则按语言添加预设标签
        if (getIntent().getBooleanExtra("isactivity", false)) {
            if (MyPreference.getInstance(getApplication()).getLanguageChinese() == 1) {
                list.addAll(Arrays.asList(ChumiUtils.ctags));
            } else {
                list.addAll(Arrays.asList(ChumiUtils.etags));
            }
        }

        // One unchecked entry per tag, so listCb.size() equals the number of rows shown.
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("boolean", false);
            listCb.add(map);
        }

        final CreateSelectTagsAdapter adapter = new CreateSelectTagsAdapter(this, list, listCb);
        createListview.setAdapter(adapter);

        createListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The tapped row's CheckBox is toggled and its new state is stored at the same
                // position in listCb, so recycled views do not lose it.
                CreateSelectTagsAdapter.ViewHolder viewholder = (CreateSelectTagsAdapter.ViewHolder) arg1.getTag();
                // 改变CheckBox的状态
                viewholder.cb.toggle();
                // 将CheckBox的选中状况记录下来
                listCb.get(arg2).put("boolean", viewholder.cb.isChecked());

                // 调整选定条目
                adapter.notifyDataSetChanged();
                // Message 10 reaches only the tag branch of the handler, which maps checked
                // positions back to tag text.
                handler.sendEmptyMessage(10);
            }
        });
    }


    //处理上传结果以及标签选中状态的改变
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 0 and 1 come from the upload callback on the OkHttp thread; sending them
            // through this handler moves the dialog, toast and navigation work onto the thread
            // that created the activity.
            switch (msg.what) {
                case 0:
                    hideLoadingDialog();
                    showToast("upload failed");
                    break;
                case 1:
                    hideLoadingDialog();
                    CreateActSuccRes createActSuccRes = (CreateActSuccRes) msg.obj;

                    // The group uses the activity id as its id and the returned content as its
                    // name, with no portrait.
                    Group rcGroup = new Group(createActSuccRes.getActId(), createActSuccRes.getContent(), null);
                    //更新融云的信息
                    RongIM.getInstance().refreshGroupInfoCache(rcGroup);

                    if (getIntent().getBooleanExtra("isactivity", false)) {
                        Intent intent;
                        // The formRequired extra picks the next screen; both screens receive the
                        // same title, content, id and link.
                        if (getIntent().getBooleanExtra("formRequired", false)) {
                            intent = new Intent(CreateSendToTypeAct.this, CreateForm.class);
                        } else {
                            intent = new Intent(CreateSendToTypeAct.this, ActivityCreated.class);
                        }

                        intent.putExtra("title", getIntent().getStringExtra("title"));
                        intent.putExtra("content", createActSuccRes.getContent());
                        intent.putExtra("acid", createActSuccRes.getActId());
                        intent.putExtra("link", getIntent().getStringExtra("link"));


                        startActivity(intent);

                    } else {

                        showToast("upload success");
                    }
                    finish();

                    break;
            }
            // Checked positions are mapped to tag text through a rebuilt list of VIP tags followed
            // by the presets of the language preference, as getData lists them.
            if (msg.what == 10) {
                listSelect.clear();
                List<String> list = new ArrayList<>();
                list.addAll(Arrays.asList(MyPreference.getInstance(getApplication()).getVipTags()));
                list.addAll(Arrays.asList(MyPreference.getInstance(getApplication()).getLanguageChinese() == 1 ? ChumiUtils.ctags : ChumiUtils.etags));
                for (int j = 0; j < listCb.size(); j++) {
                    if ((boolean) listCb.get(j).get("boolean"))
                        listSelect.add(list.get(j));
                }
            }
        }
    };


    private void uploadImg() {

        //获取创建活动所需的参数
        String title = getIntent().getStringExtra("title");
        String hideName = getIntent().getStringExtra("hideName");
        String deadTime = getIntent().getStringExtra("DeadTime");
        String latitudes = getIntent().getStringExtra("latitudes");
        String longitudes = getIntent().getStringExtra("longitudes");
        String language = getIntent().getStringExtra("language");
        String link = getIntent().getStringExtra("link");
        String online = getIntent().getStringExtra("online");
        String content = getIntent().getStringExtra("content");
        String seatSelection = getIntent().getStringExtra("seatSelection");
        String serialAllowPost = getIntent().getStringExtra("serialAllowPost");
        String tax = getIntent().getStringExtra("tax");
        String seatPicturePath = getIntent().getStringExtra("seatPicturePath");

        Bitmap bitmapSeat = null;
        List<Bitmap> listBitmap = new ArrayList<>();

        if (null != seatPicturePath) {
            if (!seatPicturePath.isEmpty()) {
                bitmapSeat = convertToBitmap(seatPicturePath);
            }
        }

        List<File> listImgs = null;
        ArrayList<String> list = getIntent().getStringArrayListExtra("imgPathList");

        List<TicketInfo> listInfo = (List<TicketInfo>) getIntent().getSerializableExtra("listInfo");

        // Paths that fail to decode give null and are left out, so image order follows the path
        // list minus any failures.
        for (int i = 0; i < list.size(); i++) {
            Bitmap bitmap = convertToBitmap(list.get(i));
            if (bitmap != null) {
                listBitmap.add(bitmap);
            }
        }

        //将给定的Bitmap写入缓存当中并返回File实例
        listImgs = AddActivityUtils.writeBitmapToCache1(this, listBitmap);

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The first image is sent as "cover" and every later one as "activityPictures"; with three
        // images that gives one cover and two pictures.
        for (int i = 0; i < listImgs.size(); i++) {
            if (i == 0) {
                builder.addFormDataPart("cover", listImgs.get(i).getName(), RequestBody.create(MEDIA_TYPE_PNG, listImgs.get(i)));
            } else {
                builder.addFormDataPart("activityPictures", listImgs.get(i).getName(), RequestBody.create(MEDIA_TYPE_PNG, listImgs.get(i)));
            }
        }

        // A missing, empty or "0" tax sends "0"; any other value is treated as a percentage, so
        // "15" becomes 15 / 100 = 0.15 and is sent as "0.15".
        if (null != tax && !tax.isEmpty() && !tax.equals("0")) {
            Double bigNumber = Double.valueOf(tax);
            Double tax100 = bigNumber / 100;
            builder.addFormDataPart("taxNeeded", String.valueOf(tax100));
        } else {
            builder.addFormDataPart("taxNeeded", "0");
        }

        //必须有的
        builder.addFormDataPart("title", title);
        builder.addFormDataPart("hideName", hideName);
        builder.addFormDataPart("DeadTime", deadTime);
        builder.addFormDataPart("online", online);
        builder.addFormDataPart("mixPayment", "false");
        builder.addFormDataPart("default_currency", MyPreference.getInstance(getApplicationContext()).getDefaultCurrency());
        builder.addFormDataPart("connectAccount", MyPreference.getInstance(getApplicationContext()).getConnectAccount());

        // The serialAllowPost extra must be present, because isEmpty is called on it; only a
        // non-empty value is added to the form.
        if (!serialAllowPost.isEmpty()) {
            builder.addFormDataPart("serialAllowPost", serialAllowPost);
        }

        //如果没有经纬度
        if (latitudes == null) {
            builder.addFormDataPart("latitudes", "0");
        } else {
            builder.addFormDataPart("latitudes", latitudes);
        }
        if (longitudes == null) {
            builder.addFormDataPart("longitudes", "0");
        } else {
            builder.addFormDataPart("longitudes", longitudes);
        }


        if (getIntent().getBooleanExtra("formRequired", false)) {
            builder.addFormDataPart("uploadExtraInfo", "formadd");
        }

        builder.addFormDataPart("language", language);
        builder.addFormDataPart("link", link);

        //如果list集合是空的，表明是免费活动，费用应该为0
        if (listInfo.size() == 0) {
            builder.addFormDataPart("priceTicket", "0");
            builder.addFormDataPart("priceMax", "0");
            builder.addFormDataPart("ticketName", "");
            builder.addFormDataPart("ticketPrice", "");
            builder.addFormDataPart("ticketQuantity", "");
            builder.addFormDataPart("seatSelection", "false");
        } else {

            String name = "";
            String price = "";
            String quantity = "";

            // Both bounds start at the first ticket's price and are narrowed as the tickets are
            // scanned, so every price must parse as a double. With prices 10 and 20, priceTicket
            // ends at "10" and priceMax at "20".
            String priceTicket = listInfo.get(0).getPrice();
            String priceMax = listInfo.get(0).getPrice();

            //拼接票务信息，并取得最低和最高价格
            for (TicketInfo info : listInfo) {
                // Fields are joined with ",," and the trailing pair is cut off below, so tickets A
                // and B give "A,,B".
                name = name + info.getName() + ",,";
                price = price + info.getPrice() + ",,";
                quantity = quantity + info.getQuantity() + ",,";
                if (Double.valueOf(priceTicket) > Double.valueOf(info.getPrice())) {
                    priceTicket = info.getPrice();
                }
                if (Double.valueOf(priceMax) < Double.valueOf(info.getPrice())) {
                    priceMax = info.getPrice();
                }
            }

            builder.addFormDataPart("priceTicket", priceTicket);
            builder.addFormDataPart("priceMax", priceMax);
            builder.addFormDataPart("ticketName", name.substring(0, name.length() - 2));
            builder.addFormDataPart("ticketPrice", price.substring(0, price.length() - 2));
            builder.addFormDataPart("ticketQuantity", quantity.substring(0, quantity.length() - 2));
            builder.addFormDataPart("seatSelection", seatSelection);

            //是否需要选座
            if (null != bitmapSeat && seatSelection.equals("true")) {
                File file = AddActivityUtils.writeBitmapToCache(this, bitmapSeat);
                builder.addFormDataPart("ticketPicture", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
            }
        }

        if (getIntent().getStringExtra("endsDate") != null) {
            builder.addFormDataPart("endsDate", getIntent().getStringExtra("endsDate"));
        }

        // A test activity sends the fixed tag "testEvent" and ignores both the checked tags and
        // the typed text.
        if (getIntent().getBooleanExtra("istestactivity", false)) {
            builder.addFormDataPart("tags", "testEvent");
        } else {
            //标签
            String tag = etSearch.getText().toString();
            if (!tag.isEmpty()) {
                // Typed text is split on "@" and blank pieces are dropped, but kept pieces are not
                // trimmed. With checked tag "x" and text "@y@ @z", listSelect becomes x, y, z and
                // the tags field is "x,y,z".
                String[] array = tag.split("@");
                for (int j = 0; j < array.length; j++) {
                    if (!"".equals(array[j].trim())) {
                        listSelect.add(array[j]);
                    }
                }
            }

            String tags = "";
            for (int j = 0; j < listSelect.size(); j++) {
                tags = tags + listSelect.get(j) + ",";
            }
            //如果没有标签，则传空值
            if (tags.isEmpty()) {
                builder.addFormDataPart("tags", "");
            } else {
                builder.addFormDataPart("tags", tags.substring(0, tags.length() - 1));
            }
        }
        //主要内容
        builder.addFormDataPart("content", content);

        // The interceptor adds the cookie stored under "cookie" to the request header, or an empty
        // value when none is saved.
        final SharedPreferences sharedPreferences = getSharedPreferences("cookie", MODE_PRIVATE);
        RequestBody requestBody = builder.build();
        // The form is posted to the Activity/uploadActivity path under the base address that
        // API.endpoint returns.
        Request request = new Request.Builder()
                .url(API.endpoint("https://uploads.example/") + "Activity/uploadActivity")
                .post(requestBody)
                .build();
        // Connect, read and write each time out after 20 seconds; a timeout reaches onFailure and
        // shows the failure toast.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request r = chain.request()
                                .newBuilder()
                                .addHeader("Cookie", sharedPreferences.getString("cookie", ""))
                                .build();
                        return chain.proceed(r);
                    }
                })
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The reply must be a JSON array whose first object has "status". Only a
                    // "success" status posts code 1, carrying "message" as the activity id; any
                    // other reply posts code 0.
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    // getJSONObject throws JSONException when the array is empty, and that
                    // exception is handled like a failed reply.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String status = jsonObject.optString("status");
                    if ("success".equals(status)) {
                        String actId = jsonObject.optString("message");

                        Message message = new Message();
                        CreateActSuccRes createActSuccRes = new CreateActSuccRes();
                        createActSuccRes.setActId(actId);
                        createActSuccRes.setContent(jsonObject.optString("content"));
                        message.what = 1;
                        message.obj = createActSuccRes;
                        handler.sendMessage(message);

                        // Activity uploads also set the new-activity flag in preferences.
                        if (getIntent().getBooleanExtra("isactivity", false)) {
                            MyPreference.getInstance(getApplication()).setNewActivity(true);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Every image part, including the cover and the seat picture, is labelled image/png.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    //将图片路径转换为Bitmap
    public Bitmap convertToBitmap(String path) {
        // Decodes the file as ARGB_8888; BitmapFactory.decodeFile returns null when the file
        // cannot be decoded, and the callers check for that.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false; // 设为 false
        return BitmapFactory.decodeFile(path, opts);
    }
}
