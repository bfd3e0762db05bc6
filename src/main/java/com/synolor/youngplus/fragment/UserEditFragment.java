/*
 * Shows the logged-in user's profile in a state view and lets the user edit it. The profile is
 * loaded from the user API shortly after the view is created. Name and email edits go to the host
 * activity through Nav. Sex, height and weight are picked in a dialog or a number-keyboard popup
 * and posted to the same API with an action parameter. Each row and its cached value change only
 * when the reply has rc 0. The avatar is chosen in a gallery picker started on the activity, and
 * the picked path comes back as a local broadcast. That image is rotated by its EXIF orientation,
 * scaled, written as a JPEG and uploaded.
 */
package com.synolor.youngplus.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.DialogSelectAdapter;
import com.synolor.youngplus.bean.DialogSelectBean;
import com.synolor.youngplus.custom.CustomNumberKeyBoard;
import com.synolor.youngplus.custom.CustomSettingStyle2;
import com.synolor.youngplus.custom.MyItemDecoration;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.MaxHeightRecyclerView;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditFragment extends BaseFragment {
    /**
     * Root view inflated in onCreateView. It stays null before then, which is what refresh checks.
     */
    private View view;
    private StateView stateView;
    private User user;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. Here
     * it only delays the first load.
     */
    private Handler mHandler = new Handler();

    private CustomSettingStyle2 userIcon;
    private CustomSettingStyle2 userSex;
    private CustomSettingStyle2 userHeight;
    private CustomSettingStyle2 userWeight;
    private CustomSettingStyle2 userName, userEmail, userPhone;

    /**
     * Raw server values without units, for example "170" rather than "170cm". They stay empty
     * until the first successful load and are handed to the editors as their starting values.
     */
    private String heightValue = "";
    private String weightValue = "";
    private String emailValue = "";
    private String nameValue = "";
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clicking base_retry shows loading again and reruns initData. After a failed load, this
        // is the way to try again.
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry( View view) {
                view.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v) {
                        stateView.showLoading();
                        initData();
                    }
                });
            }
        });
        stateView.showLoading();
        // The first load runs 200 ms after the view exists. initData also installs the row click
        // listeners, so the rows do not respond until it has run.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered in onCreate, before any view exists, and is unregistered in
        // onDestroy. The broadcast it waits for reports the image picked from the gallery.
        broadcastManager = LocalBroadcastManager.getInstance(mActivity);
        broadcastManager.registerReceiver(mMessageReceiver,
                new IntentFilter(API.ACTION_UPLOAD));
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // initView must run before initTopBar and initData, because both use the fields it assigns
        // from this root.
        view = inflater.inflate(R.layout.fragment_user_edit, container, false);
        initView();
        initTopBar();
        return view;
    }

    /**
     * Each call builds a fresh User. The request is sent only when that user is logged in, but the
     * click listeners below are set either way. Each call replaces the listeners from the previous
     * call.
     */
    private void initData() {
        user = new User(mActivity);
        if (user.isUserLoggedIn()) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", user.getUserId());
            map.put("debug", "1");
            Log.i(TAG, "initData: url = " + getFullUrl(API.API_USER, map));
            new JSONResponse(mActivity, API.API_USER, map, new JSONResponse.JSONResponseComplete() {
                @Override
                public void onComplete( JSONObject json, boolean error) {
                    Log.i(TAG, "onComplete: json = " + json);
                    // A transport error switches to the retry view. Otherwise content is shown
                    // before rc is checked. If rc is not 0, or parsing fails, the rows keep
                    // whatever they showed before.
                    if (error) {
                        stateView.showRetry();
                    } else {
                        stateView.showContent();

                        try {
                            if (json.getInt("rc") == 0) {
                                JSONObject data = json.getJSONObject("data");
                                // A missing key becomes an empty string. The equals checks below
                                // therefore work on strings that are never null.
                                String name = data.has("display_name") ? data.getString("display_name") : "";
                                String sex = data.has("user_sex") ? data.getString("user_sex") : "";
                                String phone = data.has("user_phone") ? data.getString("user_phone") : "";
                                String email = data.has("user_email") ? data.getString("user_email") : "";
                                String height = data.has("user_height") ? data.getString("user_height") : "";
                                String weight = data.has("user_weight") ? data.getString("user_weight") : "";
                                String icon = data.has("user_icon") ? data.getString("user_icon") : "";

                                if (icon != null && !icon.equals("")) {

                                    Picasso.get().load(icon).into(userIcon.getCircleImgView());
                                }
                                // The caches take the values before the units are added for
                                // display, so the keyboards and the Nav screens get the bare
                                // numbers and text.
                                heightValue = height;
                                weightValue = weight;
                                emailValue = email;
                                nameValue = name;
                                // "M" is shown as 男, and any other non-empty code as 女. An empty
                                // value stays empty.
                                if (!sex.equals("")) {
                                    sex = sex.equals("M") ? "男" : "女";
                                }
                                userName.setContent(name);
                                userSex.setContent(sex);
                                userPhone.setContent(phone);
                                userEmail.setContent(email);
                                // The unit is appended only to a non-empty value, for example
                                // "170" becomes "170cm". An empty height shows nothing rather than
                                // a bare "cm".
                                userHeight.setContent(!height.equals("") ? height + "cm" : height);
                                userWeight.setContent(!weight.equals("") ? weight + "kg" : weight);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

        }


        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // The cast needs the host activity to implement Nav. The null check only covers
                // mActivity itself being null.
                Nav nav = (Nav) mActivity;
                if (nav != null) {
                    nav.toModifyName(nameValue);
                }
            }
        });

        userEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                Nav nav = (Nav) mActivity;
                if (nav != null) {
                    nav.toModifyEmail(emailValue);
                }
            }
        });

        userSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                showSexDialog();

            }
        });
        userHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // The last argument selects the save path: 1 means height and 2 means weight, as
                // checked in showNumberKeyboard's confirm handler.
                showNumberKeyboard(userHeight, heightValue, "cm", mActivity.getResources().getColor(R.color.yp_pink), 1);

            }
        });
        userWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                showNumberKeyboard(userWeight, weightValue, "kg", mActivity.getResources().getColor(R.color.yp_pink), 2);

            }
        });

        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                // The chooser is started on the activity, so the result goes to the activity, not
                // to this fragment. It comes back here through mMessageReceiver, with the request
                // code as the broadcast's type.
                Intent mediaChooser = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (getActivity() != null) {
                    getActivity().startActivityForResult(Intent.createChooser(mediaChooser, "選擇圖片"), API.REQUEST_CODE_AVATAR_GALLERY);
                }
            }
        });

    }

    /**
     * Offers two fixed entries. Each entry's title is both the label shown and the text that
     * modifySex maps to the server code.
     */
    private void showSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View v = LayoutInflater.from(mActivity).inflate(R.layout.popup_select_recyclerview, null);
        MaxHeightRecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new MyItemDecoration(mActivity));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        List<DialogSelectBean> beanList = new ArrayList<>();
        beanList.add(new DialogSelectBean(R.color.yp_pink, "男"));
        beanList.add(new DialogSelectBean(R.color.yp_pink, "女"));
        final DialogSelectAdapter adapter = new DialogSelectAdapter(mActivity, beanList, R.layout.item_dialog_select);
        recyclerView.setAdapter(adapter);


        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
                // The tapped position indexes the same list the adapter was built from, so the
                // title matches the row that was tapped.
                final String title = beanList.get(position).getTitle();
                modifySex(title);


            }
        });
    }

    /**
     * 男 is sent as "M" and anything else as "F". On rc 0 the row shows the chosen title. Any other
     * rc shows an error message, while a JSON parse failure is only logged.
     */
    private void modifySex(final String title) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", new User(mActivity).getUserId());
        map.put("action", "update_sex");
        map.put("sex", title.equals("男") ? "M" : "F");
        new JSONResponse(mActivity, API.API_USER, map, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete( JSONObject json, boolean error) {
                if (error) {
                    showNetErr();
                } else {
                    try {
                        if (json.getInt("rc") == 0) {
                            showMsg("修改成功");
                            userSex.setContent(title);


                        } else {
                            showErr("修改失敗");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //更新頭像
    private void modifyAvatar(final File file, final Bitmap bitmap) {
        // The file is sent as a multipart part under the key "avatar". The already scaled bitmap
        // is shown in the circle view only after the server answers with rc 0.
        Map<String, String> map = new HashMap<>();
        map.put("uid", new User(mActivity).getUserId());
        map.put("action", "update_avatar");
        Map<String, File> fileMap = new HashMap<>();
        fileMap.put("avatar",file);
        new JSONResponse(mActivity, API.API_USER, map,fileMap, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete( JSONObject json, boolean error) {
                if (error) {
                    showNetErr();
                } else {
                    try {
                        if (json.getInt("rc") == 0) {
                            showMsg("修改成功");
                            userIcon.getCircleImgView().setImageBitmap(bitmap);
                        } else {
                            showErr("修改失敗");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The current value goes through formatDecimal and seeds the keyboard. The popup is focusable
     * and anchored to the bottom of this fragment's root. The window is dimmed to 0.6 while it is
     * open, and the dismiss listener restores full opacity on every dismiss path, including
     * confirm and cancel.
     */
    private void showNumberKeyboard(final CustomSettingStyle2 setting, String value, final String unit, int color, final int type) {
        String newValue = formatDecimal(value);

        View v = LayoutInflater.from(mActivity).inflate(R.layout.popup_number_keyboard, null, false);
        CustomNumberKeyBoard keyBoard = v.findViewById(R.id.keyboard);
        keyBoard.setValue(newValue);
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimStyle);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });


        keyBoard.setUnit(unit).setStyleColor(color).setPositive(new CustomNumberKeyBoard.onConfirm() {
            @Override
            public void onConfirm(String text) {
                popupWindow.dismiss();
                // Any type other than 1 or 2 just closes the popup without saving.
                if (type == 1) {
                    modifyHeight(setting, text, unit);
                } else if (type == 2) {
                    modifyWeight(setting, text, unit);
                }

            }
        }).setNegative(new CustomNumberKeyBoard.onCancel() {
            @Override
            public void onCancel() {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * The keyboard text is sent unchanged. The unit is used only for the row's display.
     */
    private void modifyWeight(final CustomSettingStyle2 setting, final String value, final String unit) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", new User(mActivity).getUserId());
        map.put("action", "update_weight");
        map.put("weight", value);
        new JSONResponse(mActivity, API.API_USER, map, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete( JSONObject json, boolean error) {
                if (error) {
                    showNetErr();
                } else {
                    try {
                        if (json.getInt("rc") == 0) {
                            showMsg("修改成功");
                            // The row and the cached value change only once the server has saved
                            // it. The row shows the value plus its unit, as initData does.
                            weightValue = value;
                            setting.setContent(value + unit);


                        } else {
                            showErr("修改失敗");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void modifyHeight(final CustomSettingStyle2 setting, final String value, final String unit) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", new User(mActivity).getUserId());
        map.put("action", "update_height");
        map.put("height", value);
        new JSONResponse(mActivity, API.API_USER, map, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete( JSONObject json, boolean error) {
                if (error) {
                    showNetErr();
                } else {
                    try {
                        if (json.getInt("rc") == 0) {
                            showMsg("修改成功");
                            // Updating the cache means the next keyboard opens with the value just
                            // saved, not the one loaded at start.
                            heightValue = value;
                            setting.setContent(value + unit);
                        } else {
                            showErr("修改失敗");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * matches() needs the whole string to be digits, and then group() returns the whole input. For
     * example "170" gives "170", and "170.5" fails the match and is returned as is.
     */
    private String formatDecimal(String data) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher m = pattern.matcher(data);
        if (m.matches()) {
            return m.group();
        }
        return data;
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        // The back arrow leaves the screen and then refreshes the home page, so edits made here
        // show there.
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                back();
                refreshFrontPage();
            }
        });
    }

    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        userIcon = view.findViewById(R.id.user_icon);
        userName = view.findViewById(R.id.user_name);
        userSex = view.findViewById(R.id.user_sex);
        userPhone = view.findViewById(R.id.user_phone);
        userEmail = view.findViewById(R.id.user_email);
        userHeight = view.findViewById(R.id.user_height);
        userWeight = view.findViewById(R.id.user_weight);
        // The icon and phone rows hide their right arrow. The phone row never gets a click
        // listener in this class.
        userIcon.hideRightIcon();
        userPhone.hideRightIcon();

    }

    /**
     * Public reload entry. It does nothing until onCreateView has set view and while there is no
     * activity, because initData touches both.
     */
    public void refresh() {
        if (view != null && mActivity != null) {
            initData();
        }
    }

    /**
     * 刷新首頁
     */
    private void refreshFrontPage() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // The home fragment is looked up by its class name as the tag. If no fragment has that
            // tag, nothing is refreshed.
            HomeFragment2 homeFragment2 = (HomeFragment2) fm.findFragmentByTag(HomeFragment2.class.getName());
            if (homeFragment2 != null) {
                homeFragment2.refreshPageMine();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Unlike the top bar arrow, this path does not call back() itself. It only refreshes the
        // home page and reports the press as handled.
        refreshFrontPage();
        return true;
    }

    /**
     * Type 1 gives a .jpeg path and type 3 an .mp4 path in the DCIM camera folder. Any other type,
     * or a folder that cannot be created, gives null. The name has one-second resolution, so two
     * calls within the same second return the same path.
     */
    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/camera/");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }

        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == 1) { // it's a picture
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpeg");

        } else if (type == 3) { //it's a video
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");

        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * 计算缩放比例缩放,尺寸正规化
     */
    private Bitmap scaleBitmap(Bitmap origin, float targetLength, int degreesToCorrect) {
        // A null input is returned as null, so callers must check the result before using it.
        if (origin == null) {
            return null;
        }
        float ratio;
        int width = origin.getWidth(); //bitmap的宽
        int height = origin.getHeight(); //bitmap的高
        int maxLength = Math.max(width, height);
        Matrix matrix = new Matrix();

        // The ratio maps the longer side to targetLength. For example, a 4000x3000 bitmap with
        // targetLength 544 gives ratio 0.136 and a 544x408 result. Inputs smaller than targetLength
        // are enlarged, because the ratio is then above 1.
        ratio = targetLength / (maxLength);
        // preScale is applied before the rotation, and createBitmap shifts the result into
        // positive bounds. For example, a 4000x3000 image at 90 degrees comes out 408x544.
        matrix.setRotate(degreesToCorrect);
        matrix.preScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the source object itself when the transform changes nothing,
        // such as ratio 1 with no rotation. Recycling it in that case would destroy the result, so
        // it returns early.
        if (newBM.equals(origin)) {
            return newBM;
        }
        // Otherwise the source is freed. Callers must not use origin after this call.
        origin.recycle();

        return newBM;
    }

    /**
     * Only the three pure rotation orientations map to a degree value. Mirrored orientations, a
     * missing tag, or a file that cannot be read all give 0, and an IOException is only logged.
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);

            int orien = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orien) {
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

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context,  Intent intent) {
            // A missing type defaults to 0, and a missing path is null. Either one makes the
            // broadcast be ignored.
            int type = intent.getIntExtra("type", 0);
            String path = intent.getStringExtra("path");
            Log.i(TAG, "onReceive: file type=" + type + " path=" + path);
            if (path != null && type != 0) {
                // The type is the request code passed when the picker is launched from the icon
                // row. The output file is requested as type 1 because getOutputMediaFile treats 3
                // as a video.
                if (type == API.REQUEST_CODE_AVATAR_GALLERY) {
                    // A file that does not decode as a picture gives no bitmap and is not sent.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    File outputfile = getOutputMediaFile(1);
                    if (bitmap != null && outputfile != null) {
                        try {
                            // The output stream is opened before scaling. An unwritable path
                            // raises FileNotFoundException and skips the upload.
                            FileOutputStream fos = new FileOutputStream(outputfile);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);

                            // the orientation is read from the picked source image
                            int bitmapDegree = getBitmapDegree(path);
                            // 544 is the length of the longer side after scaling, with the EXIF
                            // rotation applied in the same step.
                            bitmap = scaleBitmap(bitmap, 544, bitmapDegree);
                            try {
                                // The JPEG is written at quality 100, and compress's boolean
                                // result is not checked. The finally block closes the stream even
                                // if writing throws.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                            } finally {
                                bos.close();
                            }
                            // The upload starts only after the stream is closed, so the file is
                            // complete on disk. The same scaled bitmap is passed on for display.
                            modifyAvatar(outputfile, bitmap);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no broadcast reaches this fragment after it
        // is destroyed.
        broadcastManager.unregisterReceiver(mMessageReceiver);
    }
}
