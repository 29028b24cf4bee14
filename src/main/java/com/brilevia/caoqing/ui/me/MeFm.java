/*
 * Shows the signed-in user's profile page: avatar, name, follow and circle counts, a registration
 * count, the wallet balance, and rows that open related screens. One shared instance is kept, and
 * its inflated view is reused across onCreateView calls, so initView wires the listeners only
 * once. On each resume while logged in, getData fetches the user info and, when a connected
 * payment account is stored, its balance. The results are written to MyPreference, which initData
 * then reads to fill the text views and the RongIM current user. Tapping the avatar opens a
 * picture chooser; onActivityResult downsamples the image, turns it by its EXIF angle and uploads
 * it, and handler reports the outcome.
 */
package com.brilevia.caoqing.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.AddActivityUtils;
import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.models.StripeBalance;
import com.brilevia.caoqing.models.Transaction;
import com.brilevia.caoqing.models.User;
import com.brilevia.caoqing.ui.AccountVerification;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.campaign_profile_edit;
import com.brilevia.caoqing.ui.chumi.ChumiFm;
import com.brilevia.caoqing.ui.chumi.CreateAct;
import com.brilevia.caoqing.ui.events.EventHostFm;
import com.brilevia.caoqing.ui.notice.NoticeAct;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import retrofit.Callback;
import retrofit.Response;

import zhangphil.iosdialog.widget.ActionSheetDialog;

public class MeFm extends Fragment {

    /**
     * Shared instance handed out by getInstance. recreateInstance swaps in a fresh fragment, so a
     * caller that kept the old reference still holds the old fragment and its cached view.
     */
    private static MeFm instance = new MeFm();
    public static MeFm getInstance() {
        return instance;
    }
    public static void recreateInstance() {
        instance = new MeFm();
    }

    private Context mContext;
    RelativeLayout rlFollow;
    RelativeLayout rlFollowed;
    RelativeLayout rlJoin;
    RelativeLayout rlNotice;
    RelativeLayout rl_withdraw;
    RelativeLayout rlJoinGroup;
    RelativeLayout rlInvoice;
    RelativeLayout rlBalance;
    TextView tvSetting;

    TextView tvNumFollowers;
    TextView tvUsername;
    TextView tvHostMode;
    TextView tvMsg;

    private TextView meFollow;
    private TextView myCircles;
    private TextView registered;
    //我的钱包余额
    private TextView myBalance;

    View rootView;
    private ImageView imageView;

    private Bitmap bitMap;
    private boolean hasImage;
    private final int CAMREA_REQUEST = 1;
    private final int PHOTOS_REQUEST = 2;
    private User user;

    /**
     * The view is inflated and wired only the first time. Later calls detach the cached rootView
     * from its previous parent before returning it, because a view can have only one parent and
     * adding it again would throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }else {
            rootView = inflater.inflate(R.layout.fragment_campaign__fragment_me, null);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when logged in. The badge shows the stored notification count when it is
        // above zero (a count of 3 shows "3") and is hidden at 0 or below.
        if(MyPreference.getInstance(mContext).isLogin()){
            getData();
            if(MyPreference.getInstance(mContext).getNotification() > 0){
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setText(String.valueOf(MyPreference.getInstance(mContext).getNotification()));
            }else {
                tvMsg.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Looks up the views, sets the initial label and avatar, and attaches the click handlers. It
     * runs once per inflated rootView, so conditions checked here, such as the connected account,
     * are not checked again on later resumes.
     */
    void initView(View view){
        tvMsg = view.findViewById(R.id.tv_msg);
        imageView = view.findViewById(R.id.iv_head);
        rlFollow = view.findViewById(R.id.rl_follow);
        rlFollowed = view.findViewById(R.id.rl_followed);
        rlJoin = view.findViewById(R.id.rl_join);
        rlNotice = view.findViewById(R.id.rl_notice);
        rlJoinGroup = view.findViewById(R.id.rl_joingroup);
        tvSetting = view.findViewById(R.id.tv_setting);
        rlInvoice = view.findViewById(R.id.rl_invoices);
        rlBalance = view.findViewById(R.id.rl_mybalance);
        rl_withdraw = view.findViewById(R.id.rl_withdraw);
        tvUsername = view.findViewById(R.id.tv_username);
        meFollow = view.findViewById(R.id.me_follow);
        myCircles = view.findViewById(R.id.my_circles);
        myBalance = view.findViewById(R.id.me_balance);
        registered = view.findViewById(R.id.me_registered);
        tvHostMode = view.findViewById(R.id.tv_host_mode);

        // The label names the mode a tap would switch to: host mode offers attendee, and otherwise
        // organizer is offered.
        tvHostMode.setText(getString(MyPreference.getInstance(getActivity()).isHostMode() ? R.string.switch_to_attendee : R.string.switch_to_organizer));

        rlFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FollowPeopleAct.class);
                // The type extra chooses the list FollowPeopleAct shows: "0" here and "1" for the
                // followed row.
                intent.putExtra("type","0");
                getActivity().startActivity(intent);
            }
        });
        rlFollowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FollowPeopleAct.class);
                intent.putExtra("type","1");
                getActivity().startActivity(intent);
            }
        });

        rlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), NoticeAct.class));
            }
        });

        rlJoinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateAct.class);
                startActivity(intent);
            }
        });

        rlInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DisplayAccountActivities.class);
                startActivity(intent);
            }
        });

        // With no stored connected account, or an empty one, the balance row is hidden and gets no
        // click handler. Otherwise it opens the same activity as the invoices row, with the
        // balance flag set.
        if (MyPreference.getInstance(mContext).getConnectAccount() == null ||
                MyPreference.getInstance(mContext).getConnectAccount().isEmpty()) {
            rlBalance.setVisibility(View.GONE);
        } else {
            rlBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DisplayAccountActivities.class);
                    intent.putExtra("balance", true);
                    startActivity(intent);
                }
            });
        }

        rlJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), JoinActivityAct.class);
                getActivity().startActivity(intent);
            }
        });

        view.findViewById(R.id.ll_profile).setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), campaign_profile_edit.class);
            intent.putExtra("editProfile",true);
            getActivity().startActivity(intent);
        });

        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingAct.class);
                getActivity().startActivity(intent);
            }
        });

        rl_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored VIP level below 7 opens account verification; 7 or above opens the
                // payment dashboard in a browser.
                if (MyPreference.getInstance(getActivity()).getVip() < 7) {
                    Intent intent = new Intent(getActivity(), AccountVerification.class);
                    startActivity(intent);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dashboard.stripe.com"));
                    startActivity(browserIntent);
                }
            }
        });

        tvHostMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hostMode is the value before the toggle. The label set next belongs to the new
                // mode and follows the same rule as in initView. The saved flag is then inverted
                // before the layout is switched.
                boolean hostMode = MyPreference.getInstance(getActivity()).isHostMode();
                tvHostMode.setText(getString(hostMode ? R.string.switch_to_organizer : R.string.switch_to_attendee));
                MyPreference.getInstance(getActivity()).setHostMode(!hostMode);
                changeManagementMode(hostMode);
            }
        });

        // A stored head image name is shown when it is non-null and non-empty; otherwise the
        // bundled default name is passed.
        if (MyPreference.getInstance(getActivity()).getHeadImg() != null && !MyPreference.getInstance(getActivity()).getHeadImg().isEmpty()){
            ImageUtils.displayImage(MyPreference.getInstance(getActivity()).getHeadImg(), imageView);
        }else {
            ImageUtils.displayImage("user.png", imageView);
        }

        // The action sheet has a single item, picking from the gallery. The chooser's result comes
        // back to onActivityResult under PHOTOS_REQUEST.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder();
                dialog.setTitle(getString(R.string.update_photo)).setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.addSheetItem(getString(R.string.update_fromDir), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent();
                                // 开启Pictures画面Type设定为image
                                intent.setType("image/*");
                                // 使用Intent.ACTION_GET_CONTENT这个Action
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                // 取得相片后返回本画面
                                Intent wrapperIntent =Intent.createChooser(intent, getString(R.string.update_photo));
                                startActivityForResult(wrapperIntent, PHOTOS_REQUEST);
                            }
                        }).show();
            }
        });
    }

    /**
     * hostMode is the mode being left. true switches to the attendee menu, the chumi title and
     * ChumiFm; false switches to the host menu, the host title and EventHostFm.
     */
    private void changeManagementMode(boolean hostMode) {
        BottomNavigationView navigation = (BottomNavigationView) getActivity().findViewById(R.id.bottom_nav);
        // the events host has no mode tabs: the main host opens with the chosen mode's
        if (navigation == null) {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
            return;
        }
        // The old items are cleared first so the inflated menu replaces them rather than being
        // added to them; disableShiftMode is applied after the new menu is in place.
        navigation.getMenu().clear();
        navigation.inflateMenu(hostMode ? R.menu.bottom_navigation_main : R.menu.bottom_navigation_host);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getString(hostMode ? R.string.chumi : R.string.nearby_top_tab2));
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_layout, hostMode ? ChumiFm.getInstance() : EventHostFm.getInstance())
                .commit();
        MainActivity.disableShiftMode(navigation);
    }

    /**
     * Starts two independent asynchronous requests. The user-info fields are only stored in
     * preferences, while the balance path ends in initData on every outcome. initData therefore
     * shows whatever is stored at that moment, and user info arriving later appears on a later
     * refresh.
     */
    private void getData(){
        String uid = MyPreference.getInstance(mContext).getUid();
        API.get(mContext).getRetrofitService().getUserInfo(uid).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Response<User> response) {
                user = response.body();
                // A missing body, as with an error response, stops here with nothing stored.
                if (user == null) return;
                // Tags are joined with "#" and the trailing separator is cut: ["a","b"] builds
                // "a#b#", which is stored as "a#b". An empty array stores nothing and leaves the
                // previous value.
                String joinedTags="";
                for (int i=0;i<user.getTags().length;i++){
                    joinedTags+=user.getTags()[i]+"#";
                }
                if (!"".equals(joinedTags)){
                    MyPreference.getInstance(getActivity()).setUserTags(joinedTags.substring(0,joinedTags.length()-1));
                }
                // an empty first entry is not counted as a followed user
                if (user.getVipTags().length > 0 && user.getVipTags()[0].equals("")) {
                    // For ["", "u1", "u2"] this stores 2; for ["u1"] the else branch stores 1, and
                    // an empty array stores 0.
                    MyPreference.getInstance(getActivity()).setNumOfFollowing(user.getVipTags().length - 1);
                } else {
                    MyPreference.getInstance(getActivity()).setNumOfFollowing(user.getVipTags().length);
                }
                MyPreference.getInstance(getActivity()).setGetUserInfo(true);
                MyPreference.getInstance(getActivity()).setDesc(user.getDescription());
                MyPreference.getInstance(getActivity()).setSex(user.getGender());
                MyPreference.getInstance(getActivity()).setCity(user.getCityToLive());
                MyPreference.getInstance(getActivity()).setOccupation(user.getOccupation());
                MyPreference.getInstance(getActivity()).setBirthday(user.getBirthday());
                MyPreference.getInstance(getActivity()).setNumOfMyCircles(user.getMyVipChannel().length);

                // A null or empty count, or a negative one such as "-1", is stored as "0"; any
                // other text, such as "12", is stored unchanged.
                String registeredCount = user.getAcTotalNumberCount();
                if (registeredCount != null && !registeredCount.isEmpty() && !registeredCount.startsWith("-")) {
                    MyPreference.getInstance(getActivity()).setRegistered(registeredCount);
                }
                else{
                    MyPreference.getInstance(getActivity()).setRegistered("0");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The loading dialog is hidden only while the fragment is still attached, because
                // getActivity returns null after detach.
                if (getActivity() != null) ((BaseActivity) getActivity()).hideLoadingDialog();
                Log.d("ss", t.toString());
            }
        });

        if (MyPreference.getInstance(getActivity()).getConnectAccount() == null ||
                MyPreference.getInstance(getActivity()).getConnectAccount().isEmpty()) {
            // 没有连接的Stripe账户
            initData();
        } else {
            // The balance is requested for the stored connected account id. initData runs after a
            // success, an unsuccessful response or a failure, so the views are filled on every
            // outcome.
            API.get(mContext).getRetrofitService().getStripeBalance(MyPreference.getInstance(getActivity()).getConnectAccount()).enqueue(new Callback<StripeBalance>() {
                @Override
                public void onResponse(Response<StripeBalance> response) {
                    if (response.isSuccess()) {
                        double sum = 0;
                        for (Transaction transaction : response.body().getAvailable()) {
                            double amount = transaction.getAmount();
                            sum += amount;
                        }

                        for (Transaction transaction : response.body().getPending()) {
                            double amount = transaction.getAmount();
                            sum += amount;
                        }

                        // Available and pending amounts are summed, rounded to a whole number and
                        // divided by 100. For example, 1234.6 + 500 = 1734.6 rounds to 1735 and is
                        // stored as "17.35"; a sum of 5000 is stored as "50.0".
                        sum = Math.round(sum);
                        sum = sum / 100;

                        MyPreference.getInstance(getActivity()).setBalance(String.valueOf(sum));
                        initData();
                    } else {
                        initData();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.d("_DEBUG_", t.toString());
                    initData();
                }
            });
        }
    }

    /**
     * Copies stored values into the views. Each counter is set only when its stored value is not
     * the empty string, so the previously shown text otherwise stays. The balance is shown as the
     * stored default currency, a space and the amount.
     */
    void initData(){
        if(!"".equals((MyPreference.getInstance(getActivity()).getNumOfFollowing()))){
            meFollow.setText(String.valueOf(MyPreference.getInstance(getActivity()).getNumOfFollowing()));
        }
        if(!"".equals(MyPreference.getInstance(getActivity()).getNumOfMyCircles())){
            myCircles.setText(String.valueOf(MyPreference.getInstance(getActivity()).getNumOfMyCircles()));
        }
        if(!"".equals(MyPreference.getInstance(getActivity()).getRegistered())){
            registered.setText(MyPreference.getInstance(getActivity()).getRegistered());
        }
        if (!"".equals(MyPreference.getInstance(getActivity()).getBalance())) {
            myBalance.setText(MyPreference.getInstance(getActivity()).getDefaultCurrency() + " " + MyPreference.getInstance(getActivity()).getBalance());
        }
        // The username view takes the name as stored, while the chat user info below falls back to
        // "someone" when the name is null.
        tvUsername.setText(MyPreference.getInstance(getActivity()).getName());

        String name = MyPreference.getInstance(getActivity()).getName();
        if (name == null) {
            name = "someone";
        }

        // The chat library's current user is built from the stored uid, the name and an avatar URI
        // made by appending the stored head image name to a fixed host prefix.
        RongIM.getInstance().setCurrentUserInfo(new UserInfo(MyPreference.getInstance(getActivity()).getUid(),
                name, Uri.parse("http://images.example/" + MyPreference.getInstance(getActivity()).getHeadImg())));
        RongIM.getInstance().setMessageAttachedUserInfo(true);
    }

    /**
     * Asks the content resolver for the DATA column of the given URI and returns the first row's
     * value. The result supplies the file path whose EXIF orientation is read before upload.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String[] proj = { MediaStore.Images.Media.DATA };

        Cursor cursor = getActivity().getContentResolver().query(contentUri,

                proj, // Which columns to return

                null, // WHERE clause; which rows to return (all rows)

                null, // WHERE clause selection arguments (none)

                null); // Order-by clause (ascending by name)

        String path= null;
        // Returns null when there is no cursor, no row or no data column.
        if (cursor != null && cursor.moveToFirst()) {

            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

            path = column_index < 0 ? null : cursor.getString(column_index);

        }

        // The cursor is closed on every path that opened one, including when it has no rows.
        if (cursor != null) cursor.close();

        return path;

    }

    /**
     * Reads the bounds filled by a decode with inJustDecodeBounds. For an image 1000 wide and 900
     * high against 300 by 600, heightRatio = round(1.5) = 2 and widthRatio = round(3.33) = 3, so 2
     * is returned. An image within both limits returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,

                                            int reqWidth, int reqHeight) {

        // 原始图片的高宽

        final int height = options.outHeight;

        final int width = options.outWidth;

        int inSampleSize = 1;

        // Rounding can bring a ratio down. An image 200 wide and 650 high gives round(1.08) = 1
        // and round(0.67) = 1. An image 100 wide and 700 high gives round(0.33) = 0 for the width,
        // so 0 is returned.
        if (height > reqHeight || width > reqWidth) {

            // 计算出实际宽高和目标宽高的比率

            final int heightRatio = Math.round((float) height/ (float) reqHeight);

            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高

            // 一定都会大于等于目标的宽和高。

            inSampleSize = heightRatio< widthRatio ? heightRatio : widthRatio;

        }

        return inSampleSize;

    }

    /**
     * Content URI string of the last picked image, kept so that handler can display it once the
     * upload succeeds.
     */
    String path;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns without touching the current bitmap.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == PHOTOS_REQUEST) {

            // The previous bitmap is recycled to free its pixel memory before a new one is decoded
            // into the field.
            if (bitMap != null && !bitMap.isRecycled()) {

                bitMap.recycle();

            }

            Uri selectedImage = data.getData();

            // The file path is looked up before decoding. It is null for a missing URI or when the
            // provider has no data column, and that later means a rotation of 0.
            String realPath = selectedImage == null ? null : getRealPathFromURI(selectedImage);

            if (selectedImage != null) {

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // First pass: with inJustDecodeBounds set, only outWidth and outHeight are
                    // filled and no pixels are decoded. That is why the stream is opened a second
                    // time for the real decode.
                    options.inJustDecodeBounds = true;

                    bitMap = BitmapFactory.decodeStream(getActivity()

                            .getContentResolver().openInputStream(selectedImage),

                            null, options);

                    // 调用上面定义的方法计算inSampleSize值

                    options.inSampleSize = calculateInSampleSize(options,300,600);

                    // 使用获取到的inSampleSize值再次解析图片

                    options.inJustDecodeBounds = false;

                    // The second pass decodes at the computed sample size; a factor of 4, for
                    // example, keeps a quarter of each side.
                    bitMap = BitmapFactory.decodeStream(getActivity()

                            .getContentResolver().openInputStream(selectedImage),

                            null, options);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    bitMap.compress(Bitmap.CompressFormat.JPEG, 40, baos);

                    ByteArrayInputStream isBm = new ByteArrayInputStream(baos

                            .toByteArray());

                    Bitmap bitmap = BitmapFactory.decodeStream(isBm);

                } catch (FileNotFoundException e) {

                    // A URI that can't be opened shows a failure toast and returns before any
                    // upload starts.
                    e.printStackTrace();

                    ((BaseActivity) getActivity()).showToast("upload failed");

                    return;

                }

                path = selectedImage.toString();

                // The orientation angle is read from the picture's file before upload, and the
                // bitmap is turned by that angle so it is sent upright.
                int rotate = realPath == null ? 0 : readPictureDegree(realPath);

                // The rotated copy replaces bitMap, so the upload sends the upright image; at
                // angle 0 the matrix is the identity.
                bitMap = rotaingImageView(rotate, bitMap);

                hasImage = true;

                ((BaseActivity) getActivity()).showLoadingDialog();

                // The loading dialog shown just before this call is hidden in handler when the
                // upload reports back.
                AddActivityUtils.getInstance().uploadHeadImg(getActivity(), path, bitMap, handler);
            }
        }
    }

    /**
     * Receives the upload outcome: what 0 means failure, and 1 means success, which displays the
     * picked image from path. The loading dialog is hidden for every message; other codes show no
     * toast.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ((BaseActivity) getActivity()).hideLoadingDialog();
            if (msg.what == 0){
                ((BaseActivity) getActivity()).showToast("upload failed");
            }else if (msg.what == 1){
                ((BaseActivity) getActivity()).showToast("upload success");
                ImageUtils.displayImageFromUrl(path, imageView);
            }
        }
    };

    /**

     * 读取图片的旋转的角度

     * @param path
     *            图片路径
     * @return 图片的旋转角度
     */

    public static int readPictureDegree(String path) {

        // Maps the EXIF orientation tag to 90, 180 or 270. Normal orientation, a missing tag,
        // flipped or transposed values, and an unreadable file all give 0.
        int degree = 0;

        try {

            ExifInterface exifInterface = new ExifInterface(path);

            int orientation = exifInterface.getAttributeInt(

                    ExifInterface.TAG_ORIENTATION,

                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {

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

        } catch (IOException e) {

            e.printStackTrace();

        }

        return degree;

    }

    /**

     * 将图片按照某个角度进行旋转

     *

     * @param angle
     *            旋转角度

     * @param bitmap
     *            需要旋转的图片

     * @return 旋转后的图片

     */

    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {

        // 旋转图片 动作

        Matrix matrix = new Matrix();

        // The whole bitmap is copied through the rotation matrix with filtering on. At 90 or 270
        // the width and height swap, so 300x600 becomes 600x300.
        matrix.postRotate(angle);

        // 创建新的图片

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    }
}
