/*
 * Displays one local photo, passed as a LocalFileItem parcel, in a PhotoView titled with its
 * last-modified time. The edit button opens an info dialog with the name, pixel size, file size
 * and path. The delete button asks for confirmation under a storage permission check, deletes the
 * file, and returns its path in the "tag_del" extra with RESULT_OK so the launching screen can
 * drop it from its list.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.LocalFileItem;
import com.qihoo.dr.sdk.huawei.dialog.WarningDialog;
import com.qihoo.dr.sdk.huawei.utils.PermissionHelper;
import com.qihoo.dr.sdk.huawei.weight.popup.DialogHelper;
import com.qihoo.dr.sdk.huawei.weight.photoview.PhotoView;
import com.qihoo.dr.utils.DrToast;
import com.qihoo.dr.utils.FileSizeValue;
import com.qihoo.dr.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityPhoto extends BaseActivity {
    PhotoView photoView;
    PermissionHelper permissionChecker;
    /**
     * Read from the "photo_source" extra in onCreate, which dereferences it right away, so the
     * extra must be present.
     */
    LocalFileItem photoInfo;
    WarningDialog deleteDialog;

    /**
     * Launched for a result under request code 35, so the caller can learn that the photo was
     * deleted.
     */
    public static void start(Activity context, LocalFileItem item) {
        Intent intent = new Intent(context, ActivityPhoto.class);
        intent.putExtra("photo_source", item);
        context.startActivityForResult(intent, 35);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_activity_photo);
        photoInfo = getIntent().getParcelableExtra("photo_source");
        setEditVisibility(View.VISIBLE);
        setEditImageResource(R.drawable.dr_ic_info);
        setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoView != null && photoInfo != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(photoInfo.name).append("\n");
                    // Read only the image bounds to get its resolution
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills
                    // outWidth and outHeight, so no pixel memory is allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photoInfo.path, options);
                    sb.append(options.outWidth + "x" + options.outHeight).append(" ");
                    // The formatted size is cached in description, so it is computed once and
                    // reused on later taps.
                    if (TextUtils.isEmpty(photoInfo.description)) {
                        photoInfo.description = new FileSizeValue(photoInfo.size).toString();
                    }
                    sb.append(photoInfo.description).append("\n");
                    sb.append(getResources().getString(R.string.dr_dvr_path)).append(photoInfo.path);
                    DialogHelper.showInfoDialog(ActivityPhoto.this, titleLayout, sb.toString());
                }
            }
        });
        photoView = findViewById(R.id.dr_iv_photo);
        String path = photoInfo.path;
        photoView.setImageURI(path == null ? null : Uri.parse("file://" + path));
        setTitle(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(photoInfo.lastModified));
        findViewById(R.id.dr_btn_del_port).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog is built inside the Runnable handed to
                // runWithStoragePermission. permissionChecker is assigned at the end of onCreate,
                // before any click can reach this listener.
                permissionChecker.runWithStoragePermission(new Runnable() {
                    @Override
                    public void run() {

                        deleteDialog = new WarningDialog(ActivityPhoto.this);
                        deleteDialog.setTitleVisible(false);
                        deleteDialog.setMessageVisible(true);
                        deleteDialog.setMessageCenter();
                        deleteDialog.setMessageText(R.string.dr_file_delete_photo);
                        deleteDialog.setOkVisible(true);
                        deleteDialog.setOkText(R.string.dr_delete);
                        deleteDialog.setCancelVisible(true);
                        deleteDialog.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only a successful delete reports back and finishes the screen. A
                                // failure shows a toast and leaves the photo on screen, and the
                                // dialog is dismissed in both cases.
                                if (ImageUtil.deleteMediaFile(false, photoInfo.path, ActivityPhoto.this)) {
                                    Intent result = new Intent();
                                    result.putExtra("tag_del", photoInfo.path);
                                    setResult(Activity.RESULT_OK, result);
                                    finish();
                                } else {
                                    DrToast.showToast(getResources().getString(R.string.dr_del_fail));
                                }
                                deleteDialog.dismiss();
                            }
                        });
                        deleteDialog.show();
                    }
                });
            }
        });
        photoView = findViewById(R.id.dr_iv_photo);

        permissionChecker = new PermissionHelper(this);
    }

}
