/*
 * Profile screen fragment: an edit button opens profile_edit, and a camera label opens a popup to
 * take a photo or pick one from the device's images. Both choices start another activity for a
 * result, and onActivityResult tells them apart by request code, then shows the returned image in
 * imageView. The displayed Bitmap is kept in bitMap so the previous one can be recycled when a new
 * one replaces it.
 */
package com.brilevia.caoqing.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import co.chumi.cq.www.R;

import java.io.FileNotFoundException;

public class Fragment_me extends Fragment {
    /**
     * Request codes 1 and 2 route the returned result in onActivityResult to the camera branch or
     * the gallery branch.
     */
    private final int CAMREA_REQUEST=1;
    private final int PHOTOS_REQUEST=2;

    /**
     * The bitmap currently shown in imageView; replaced and recycled by onActivityResult.
     */
    private Bitmap bitMap;


    TextView description_tv;

    private TextView me_camera;
    private ImageView imageView;
    private Button setting,edit;
    private boolean hasImage;

    private String[] areas={"Take photo","Choose from photos"};

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.fragment_fragment_me,container,false);
        me_camera=(TextView)view.findViewById(R.id.camera);
        imageView=(ImageView) view.findViewById(R.id.imageView);
        edit=(Button)view.findViewById(R.id.me_edit);
        setting=(Button)view.findViewById(R.id.me_setting);
        description_tv=(TextView)view.findViewById(R.id.description);



        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent edit=new Intent(getActivity(),profile_edit.class);
                getActivity().startActivity(edit);
            }
        });


        me_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The popup is anchored to the camera label and built from the popup_camera menu
               // each time it is tapped.
               PopupMenu popupMenu=new PopupMenu(getActivity(),me_camera);
                MenuInflater menuInflater=popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.popup_camera,popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.camera:
                                // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small
                                // thumbnail in the "data" extra, which the camera branch of
                                // onActivityResult reads.
                                Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(cameraIntent,CAMREA_REQUEST);
                                return true;
                            case R.id.photos:
                    //选择图片库
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
                                startActivityForResult(wrapperIntent, PHOTOS_REQUEST);
                                return true;
                                default:
                                    // Returning false reports the item as unhandled.
                                    return false;

                        }
                    }
                });
                popupMenu.show();

            }

        });

        return  view;

    }

    @Override
    public void onActivityResult(int requestCode,int resultCode ,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled or failed result returns here, before data (which may then be null) is read.
        if(resultCode!=Activity.RESULT_OK){
            return;
        }
        switch (requestCode){
            case CAMREA_REQUEST:
                // The old bitmap is recycled before the field is replaced, since it is no longer
                // displayed after the next lines.
                if(bitMap!=null && !bitMap.isRecycled()){
                    bitMap.recycle();
                }
                bitMap =(Bitmap)data.getExtras().get("data" );
                imageView.setImageBitmap(bitMap);
                imageView.setVisibility(View.VISIBLE);
                hasImage=true;
                break;
            case PHOTOS_REQUEST:
                Uri uri = data.getData();
                // A null URI skips the branch, leaving the current image in place.
                if (uri != null) {
                    try {
                        // BitmapFactory.decodeStream returns null when the stream can't be
                        // decoded, in which case the image view is cleared below.
                        Bitmap picked = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(uri));
                        // The shown bitmap is recycled only once a new one replaces it.
                        if (bitMap != null && !bitMap.isRecycled()) {
                            bitMap.recycle();
                        }//回收图片
                        bitMap = picked;
                    } catch (FileNotFoundException e) {
                        // If the URI can't be opened, the exception is thrown before recycling, so
                        // the previous bitmap stays valid and is set on the view again.
                        e.printStackTrace();
                    }
                    imageView.setImageBitmap(bitMap);
                    imageView.setVisibility(View.VISIBLE);//显示
                    hasImage = true;
                }

                break;
                default:
                    break;
        }
    }

}
