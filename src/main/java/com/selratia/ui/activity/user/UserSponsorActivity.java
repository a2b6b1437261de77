/*
 * Builds the screen where a user creates or edits an event post of type "2" or "3": title, cover
 * picture, start and end date-time, city, address, text, head count and price. These fields are
 * checked and sent to a save endpoint. The cover goes through ClipPhoto (camera or album, cropped
 * to 4:3) and is uploaded by uploadPicture, which keeps the returned id in uploadedPics for the
 * later save and the local path for the zoom view and for deletion in onDestroy. Each time field
 * is filled in two steps, a date dialog then a time dialog. Both write the visible text and the
 * begin/end integer fields that submitActivity turns into timestamps. With no existing post passed
 * in, a location request fills the city field, and tapping the cover zooms it into a full-screen
 * PhotoView that a tap or Back animates back.
 */
package com.selratia.ui.activity.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHelper;
import com.app.http.RequestHttp;
import com.app.utils.ClipPhoto;
import com.app.utils.DipPxUtil;
import com.app.utils.DiskUser;
import com.app.utils.FullTimeUtils;
import com.app.utils.OnClipFileListener;
import com.app.utils.SystemHelper;
import com.app.view.CascadingMenuPopWindow;
import com.app.view.CascadingMenuViewOnSelectListener;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.ResultBase;
import com.selratia.data.entity.UserPublishActivity;
import com.selratia.db.Area;
import com.selratia.db.DBhelper;
import com.selratia.ui.utils.MaterialDialogsHelp;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

/**
 * @desc 点映/约吧 上传页面
 */
public class UserSponsorActivity extends BaseTopBarDelayActivity implements View.OnClickListener, AMapLocationListener {
    /**
     * Formats a price for display with at most two decimals and no trailing zeros. For example,
     * fillActivity turns a stored 1250 into 12.5, which shows as "12.5", and 1200 into 12.0, which
     * shows as "12".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##.##");
    /**
     * Crops the chosen picture to a 4:3 file at screen width and hands the file path to the
     * listener set in initView.
     */
    private ClipPhoto clipPhoto;

    private RelativeLayout rootView;
    /**
     * Its alpha doubles as state: below 1 means the cover is zoomed into photoView, which
     * onBackPressed checks.
     */
    ScrollView scrollView;
    /**
     * Dim overlay behind the picture-source panel; an alpha above 0 means the panel is open.
     */
    private View alphaView;
    private EditText titleEdit;
    private ImageView coverButton;
    ImageView coverImage;
    TextView infoText;
    TextView startTimeText;
    TextView endTimeText;
    private TextView cityText;

    private EditText addressEdit;
    EditText detailEdit;
    EditText numberEdit;
    EditText priceEdit;

    //	photo
    private LinearLayout picLayout;
    private TextView cameraText;
    private TextView photoLibraryText;
    private Button cancelButton;

    /**
     * Full-screen view the cover zooms into. uploadPicture clears its drawable so the next zoom
     * decodes the new file.
     */
    PhotoView photoView;

    //	zoomin
    Animator currentAnimator;
    private int animDuration = 300;
    /**
     * Ratio of the cover's on-screen size to the root's size along the axis that fits, used as the
     * start scale when zooming in.
     */
    private float scale;
    /**
     * Cover bounds in root coordinates, widened on one axis to the root's aspect ratio; the zoom
     * animations start or end at its left/top.
     */
    private Rect imageRect;
    /**
     * Scale the photo view shrinks back to when zooming out.
     */
    private float savedScale;

    //	area
    private ArrayList<Area> areas;

    private DBhelper dbHelper;

    /**
     * Null until the city field is first tapped; after that it is reused and toggled.
     */
    private CascadingMenuPopWindow cascadingMenu = null;

    /**
     * Id ("fid") returned by the last successful picture upload, null until then; sent as the pics
     * parameter.
     */
    String uploadedPics;

    /**
     * Post type from the TYPE extra. It picks the screen title and is sent as the type parameter.
     */
    private String type;

    /**
     * Existing post passed as DATA. When non-null the screen edits it: fields are prefilled, no
     * location is requested, a picture is optional and its id is sent.
     */
    UserPublishActivity activityData;
    /**
     * Date and time parts of start and end, with months zero-based as Calendar returns them. They
     * stay 0 until filled by initView or by the pickers.
     */
    int beginYear, endYear, beginMonth, endMonth, beginDay, endDay, beginHour, endHour, beginMinute, endMinute;

    /**
     * Local cropped file of the last successful upload. It is decoded for the zoom view and
     * deleted in onDestroy.
     */
    String imagePath;

    /**
     * Both picker dialogs are built on first use and reused for the start field and the end field.
     */
    private DialogFragment datePickerDialog;
    private DialogFragment timePickerDialog;

    /**
     * Which of the two time texts the pickers write to; onClick sets it before opening the date
     * dialog.
     */
    View clickedTimeView;

    int retryCount;

    /**
     * Created on the first request and released in onDestroy.
     */
    private LocationManagerProxy locationManager;

    /**
     * Id returned by a preview save. A new post sends it as id; it starts empty.
     */
    String activityId = "";

    @Override
    protected void initView() {
        // getExtras() is dereferenced unchecked, so the launching intent must carry extras.
        // onCreate reads type and activityData right after super.onCreate, so these must be set by
        // then.
        type = getIntent().getExtras().getString("TYPE");
        activityData = (UserPublishActivity) getIntent().getExtras().getSerializable("DATA");
        if (activityData != null) {
            // Splits both stored timestamps into the begin/end fields in the device time zone. An
            // edited post that keeps its times therefore rebuilds the same instants in
            // submitActivity.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(activityData.beginDate);
            beginYear = c.get(Calendar.YEAR);
            beginMonth = c.get(Calendar.MONTH);
            beginDay = c.get(Calendar.DAY_OF_MONTH);
            beginHour = c.get(Calendar.HOUR_OF_DAY);
            beginMinute = c.get(Calendar.MINUTE);
            c.setTimeInMillis(activityData.endDate);
            endYear = c.get(Calendar.YEAR);
            endMonth = c.get(Calendar.MONTH);
            endDay = c.get(Calendar.DAY_OF_MONTH);
            endHour = c.get(Calendar.HOUR_OF_DAY);
            endMinute = c.get(Calendar.MINUTE);
        }
        int screenWidth = SystemHelper.getScreenWidth(this);
        // The crop target is the screen width by three quarters of it, for example 1080 px wide
        // giving 1080×810.
        clipPhoto = new ClipPhoto(this, "activity_img", 4, 3, screenWidth, (int) (screenWidth * 3 * 1f / 4f));
        clipPhoto.setOnClipFileListener(new OnClipFileListener() {
            @Override
            public void onSuccess(Object object) {
                // The cropped file path arrives as an Object and is uploaded at once.
                uploadPicture((String) object);
            }

            @Override
            public void onFialure(Object object) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sponsor);
        // Only "2" and "3" set a title; any other type keeps the base title.
        if ("2".equals(type)) {
            setCenterTitle("点映");
        } else if ("3".equals(type)) {
            setCenterTitle("约吧");
        }
        // fillActivity writes to the views assigned in onContentSet, so those must already be
        // bound here. loadAreas must precede any city-menu tap.
        loadAreas();
        fillActivity(activityData);
        requestLocation();
    }

    private void requestLocation() {
        if (activityData == null) {
            if (locationManager == null) {
                locationManager = LocationManagerProxy.getInstance(this);
                locationManager.setGpsEnable(false);
            }
            // Requests a location only for a new post, with GPS turned off. The result arrives in
            // onLocationChanged(AMapLocation), which writes the city text.
            locationManager.requestLocationData("lbs", -1, 15, this);
        }
    }

    private void loadAreas() {
        dbHelper = new DBhelper(this);
        areas = dbHelper.getProvinces();
    }

    private void fillActivity(UserPublishActivity data) {
        if (data != null) {
            titleEdit.setText(data.title);
            coverImage.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
            // The cover is loaded from the stored URL, and the placeholder text is hidden because
            // a picture now exists.
            Picasso.with(this).load(data.pics).placeholder(R.drawable.default_image).error(R.drawable.default_image).config(Bitmap.Config.RGB_565).into(coverImage);
            startTimeText.setText(data.beginDateStr);
            endTimeText.setText(data.endDateStr);
            cityText.setText(data.city);
            addressEdit.setText(data.address);
            // Parsed as HTML, which undoes submitActivity turning each newline into "<br></br>".
            detailEdit.setText(Html.fromHtml(data.content));
            numberEdit.setText(data.totalCount + "");
            // The stored price is divided by 100 for display, so 1250 shows as "12.5".
            priceEdit.setText(priceFormat.format(data.price / 100.00));
        }
    }

    @Override
    protected void onContentSet() {
        rootView = (RelativeLayout) findViewById(R.id.rootview);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        alphaView = findViewById(R.id.alphaView);
        titleEdit = (EditText) findViewById(R.id.edtTheme);
        coverButton = (ImageView) findViewById(R.id.btnImagCover);
        coverImage = (ImageView) findViewById(R.id.imagCover);
        infoText = (TextView) findViewById(R.id.txtInfo);
        startTimeText = (TextView) findViewById(R.id.txtTimeStart);
        endTimeText = (TextView) findViewById(R.id.txtTimeEnd);
        cityText = (TextView) findViewById(R.id.txtCity);
        addressEdit = (EditText) findViewById(R.id.edtAddres);
        detailEdit = (EditText) findViewById(R.id.edtDetail);
        numberEdit = (EditText) findViewById(R.id.edtNum);
        // Only a certified user sets a price; for the others it stays at "0" (free).
        priceEdit = (EditText) findViewById(R.id.edtPrice);
        // Any certificate value other than 0 or 1 leaves the field as the layout defines it.
        int certificate = DiskUser.getInt(this, "certificate");
        if (certificate == 0) {
            priceEdit.setEnabled(false);
            // The watcher is attached later in bindListeners, so it does not act on this text.
            priceEdit.setText("0");
        } else if (certificate == 1) {
            priceEdit.setEnabled(true);
        }
        picLayout = (LinearLayout) findViewById(R.id.picLayout);
        cameraText = (TextView) findViewById(R.id.camera);
        photoLibraryText = (TextView) findViewById(R.id.photo_library);
        cancelButton = (Button) findViewById(R.id.cancel_pop);
        photoView = (PhotoView) findViewById(R.id.photoview);

        bindListeners();
    }

    /**
     * Every tappable view shares onClick, which dispatches by view id.
     */
    private void bindListeners() {
        alphaView.setOnClickListener(this);
        cityText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        coverButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        cameraText.setOnClickListener(this);
        photoLibraryText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        numberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Removes one leading zero per edit. Editing the Editable inside afterTextChanged
                // runs the watcher again, so "005" loses both zeros and a lone "0" becomes empty,
                // which means a count of zero cannot stay typed.
                if (!TextUtils.isEmpty(text) && text.startsWith("0")) {
                    s.replace(0, 1, "");
                }
            }
        });
        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Values containing "." are left alone so "0.5" survives; "05" becomes "5" and a
                // lone "0" stays.
                if (!text.contains(".")) {
                    // Because the replace re-enters this watcher, "007" becomes "07" and then "7".
                    if (text.length() > 1 && text.startsWith("0")) {
                        s.replace(0, 1, "");
                    }
                }
            }
        });
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Any tap on the zoomed picture starts the zoom-out.
                restoreImageView();
            }
        });
        // Posted so it runs after layout, once detailEdit has a real width and height; it scrolls
        // the field fully into view.
        detailEdit.post(new Runnable() {
            public void run() {
                scrollView.requestChildRectangleOnScreen(detailEdit, new Rect(0, 0, detailEdit.getWidth(), detailEdit.getHeight()), false);
            }
        });
        // Repeats that scroll each time the detail field gains focus.
        detailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollView.requestChildRectangleOnScreen(detailEdit, new Rect(0, 0, detailEdit.getWidth(), detailEdit.getHeight()), false);
                }
            }
        });
    }

    /**
     * Which field the date dialog updates is decided by clickedTimeView when OK is pressed, not
     * when the dialog is built.
     */
    private void showDatePicker() {
        if (datePickerDialog == null) {
            DatePickerDialog.Builder builder = new DatePickerDialog.Builder(R.style.Material_App_Dialog_DatePicker_Light) {

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                    int year = dialog.getYear();
                    int month = dialog.getMonth();
                    int day = dialog.getDay();
                    // The Calendar starts from now and only year, month and day are replaced. The
                    // timestamp serves only to format the date text.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, month);
                    c.set(Calendar.DAY_OF_MONTH, day);
                    String date = FullTimeUtils.getDay(c.getTimeInMillis());
                    // The date text is rewritten here, which clears any time appended earlier
                    // before the time dialog appends a new one.
                    if (clickedTimeView == startTimeText) {
                        beginYear = year;
                        beginMonth = month;
                        beginDay = day;
                        startTimeText.setText(date);
                    } else if (clickedTimeView == endTimeText) {
                        endYear = year;
                        endMonth = month;
                        endDay = day;
                        endTimeText.setText(date);
                    }
                    super.onPositiveActionClicked(fragment);
                    // The time dialog always follows a confirmed date. If it is cancelled, the
                    // text shows only the date and the hour and minute fields keep their earlier
                    // values (0 for a new post).
                    showTimePicker();
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            builder.positiveAction("确定").negativeAction("取消");
            datePickerDialog = DialogFragment.newInstance(builder);
        }
        datePickerDialog.show(getSupportFragmentManager(), "DATE");
    }

    final void showTimePicker() {
        if (timePickerDialog == null) {
            TimePickerDialog.Builder builder = new TimePickerDialog.Builder(R.style.Material_App_Dialog_TimePicker_Light, 24, 0) {

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    // Writes to the same field the preceding date dialog chose, since
                    // clickedTimeView is unchanged in between.
                    TimePickerDialog d = (TimePickerDialog) fragment.getDialog();
                    int hour = d.getHour();
                    int minute = d.getMinute();
                    if (clickedTimeView == startTimeText) {
                        beginHour = hour;
                        beginMinute = minute;
                        // Appends " HH:mm" with zero padding to the date text, for example hour 9
                        // and minute 5 add " 09:05". This combined text is what submitActivity
                        // sends as beginDate.
                        startTimeText.setText(startTimeText.getText() + " " + (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute));
                    } else if (clickedTimeView == endTimeText) {
                        endHour = hour;
                        endMinute = minute;
                        endTimeText.setText(endTimeText.getText() + " " + (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute));
                    }
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            builder.positiveAction("确定").negativeAction("取消");
            timePickerDialog = DialogFragment.newInstance(builder);
        }
        timePickerDialog.show(getSupportFragmentManager(), "TIME");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCity:
                showCityMenu();
                break;
            case R.id.btnImagCover:
                // The keyboard is hidden first. Then the picture-source panel slides up while the
                // overlay fades in, both over 300 ms.
                SystemHelper.hideSoftInput(this);
                showPanel(picLayout);
                fadeInView(alphaView);
                break;
            case R.id.imagCover:
                SystemHelper.hideSoftInput(this);
                // Hides the keyboard and zooms the cover to full screen over the form.
                zoomImageIn(coverImage, photoView, scrollView);
                break;
            case R.id.txtTimeStart:
                // Set before the dialog opens so its confirm writes to the start fields.
                clickedTimeView = startTimeText;
                showDatePicker();
                break;
            case R.id.txtTimeEnd:
                clickedTimeView = endTimeText;
                showDatePicker();
                break;
            case R.id.alphaView:
                hidePanel(picLayout);
                fadeOutView(alphaView);
                break;
            case R.id.camera:// 拍照
                // The panel is closed right after launching. The picture returns through
                // onActivityResult to clipPhoto.
                clipPhoto.openCamera();
                hidePanel(picLayout);
                fadeOutView(alphaView);
                break;
            case R.id.photo_library:// 从相册选择
                clipPhoto.openAlbum();
                hidePanel(picLayout);
                fadeOutView(alphaView);
                break;
            case R.id.cancel_pop:
                hidePanel(picLayout);
                hidePanel(picLayout);
                fadeOutView(alphaView);
                break;
            default:
                break;
        }
    }

    /**
     * Sizes each NumberPicker to a quarter of the screen minus the margin, and a DatePicker's
     * pickers also get half the margin on each side. If the margin came out as 60 px on a 1080 px
     * screen, each picker would be 210 px wide with 30 px on each side. One LayoutParams object is
     * shared by all pickers.
     */
    private void adjustPickerWidth(FrameLayout pickLayout) {
        int margin = DipPxUtil.dip2px(this, 20);
        int screenWidth = SystemHelper.getScreenWidth(this);
        List<NumberPicker> numberPickers = findNumberPickers(pickLayout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 4 - margin, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (pickLayout instanceof DatePicker) {
            for (NumberPicker picker : numberPickers) {
                layoutParams.setMargins(margin / 2, 0, margin / 2, 0);
                picker.setLayoutParams(layoutParams);
            }
        } else if (pickLayout instanceof TimePicker) {
            for (NumberPicker picker : numberPickers) {
                picker.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Searches depth first. NumberPicker children of this group are collected, but the first
     * nested LinearLayout that yields any pickers returns its list at once, and pickers gathered
     * so far at this level are dropped. Only LinearLayout children are searched, and a null group
     * gives an empty list.
     */
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        if (viewGroup != null) {
            View child;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    /**
     * Slides the panel back to its resting place. It is made visible when the animation starts, so
     * it shows while it moves.
     */
    private void showPanel(final View panel) {
        panel.animate()
                .translationY(0)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        panel.setVisibility(View.VISIBLE);
                    }
                })
                .start();
    }

    private void fadeInView(final View view) {
        view.animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }
                })
                .start();
    }

    /**
     * Moves the panel down by its own height over 300 ms; its visibility is not changed.
     */
    private void hidePanel(final View panel) {
        panel.animate()
                .translationY(panel.getHeight())
                .setDuration(300)
                .start();
    }

    /**
     * Sets GONE only when the fade ends. Until then the alpha is above 0, so onBackPressed still
     * treats the overlay as open.
     */
    private void fadeOutView(final View view) {
        view.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sponsor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * While the city menu is open, any item only closes it and the event is consumed. Otherwise
     * preview saves without the auditing flag, and post saves with it and closes on success.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (cascadingMenu != null && cascadingMenu.isShowing()) {
            cascadingMenu.dismiss();
        } else {
            int id = item.getItemId();
            switch (id) {
                case R.id.menu_preview:
                    submitActivity(true);
                    break;
                case R.id.menu_post:
                    submitActivity(false);
                    break;
                default:
                    break;
            }
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Back closes the innermost layer first: the city menu, then the picture panel (overlay alpha
     * above 0), then the zoom view (scroll alpha below 1). Only with none of these open does it
     * ask before finishing without a result.
     */
    @Override
    public void onBackPressed() {
        if (cascadingMenu != null && cascadingMenu.isShowing()) {
            cascadingMenu.dismiss();
        } else if (alphaView.getAlpha() > 0f) {
            hidePanel(picLayout);
            fadeOutView(alphaView);
        } else if (scrollView.getAlpha() < 1f) {
            restoreImageView();
        } else {
            MaterialDialogsHelp.showMessageWithCallback(this, "确认退出编辑吗?", R.string.dialog_positive_text,
                    R.string.dialog_negative_text, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            UserSponsorActivity.this.finish();
                        }
                    });
        }
    }

    /**
     * Built on the first tap and shown under the top bar at a 5,5 offset; later taps toggle it.
     */
    private void showCityMenu() {
        if (cascadingMenu == null) {
            cascadingMenu = new CascadingMenuPopWindow(getApplicationContext(), areas);
            cascadingMenu.setSelectListener(new NMCascadingMenuViewOnSelectListener());
            cascadingMenu.showAsDropDown(findViewById(R.id.topbar), 5, 5);
        } else if (cascadingMenu != null && cascadingMenu.isShowing()) {
            cascadingMenu.dismiss();
        } else {
            cascadingMenu.showAsDropDown(findViewById(R.id.topbar), 5, 5);
        }
    }

    class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {
        @Override
        public void onSelect(Area province, Area city, Area streetAddress) {
            String cityStr = city.getName();
            String streetAddressStr = streetAddress.getName();
            cityText.setText(cityStr + " " + streetAddressStr);
        }
    }

    /**
     * Stops location updates and deletes the local cropped file. Only the path of the last
     * successful upload is tracked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        if (imagePath != null) {
            File tmp = new File(imagePath);
            if (tmp.exists()) {
                tmp.delete();
            }
        }
        SystemHelper.hideSoftInput(this);
    }

    /**
     * Checks fields in a fixed order and reports only the first failure. Then it checks that the
     * start is not before now and the end is not before the start, and only then posts. preview
     * chooses between a draft save and posting.
     */
    private void submitActivity(final boolean preview) {
        String theme = titleEdit.getText().toString();
        String startTime = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();
        // Keeps the first space-separated token, so a city text "A B" sends "A". Both the menu and
        // the location callback write city first.
        String city = cityText.getText().toString().split(" ")[0].trim();
        String address = addressEdit.getText().toString();
        // Each newline becomes "<br></br>" so fillActivity's Html.fromHtml restores the line
        // breaks on edit.
        String detail = detailEdit.getText().toString().replaceAll("\n", "<br></br>");
        String number = numberEdit.getText().toString();
        String price = priceEdit.getText().toString();
        if (TextUtils.isEmpty(theme)) {
            titleEdit.setError("请填写活动标题!");
        } else if (TextUtils.isEmpty(uploadedPics) && activityData == null) {
            MaterialDialogsHelp.showMessage(this, "请上传图片!", R.string.dialog_positive_text, 0);
        } else if (TextUtils.isEmpty(startTime)) {
            startTimeText.setError("请填写活动开始时间!");
        } else if (TextUtils.isEmpty(endTime)) {
            endTimeText.setError("请填写活动结束时间!");
        } else if (TextUtils.isEmpty(city) || "定位失败".equals(city)) {
            MaterialDialogsHelp.showMessage(this, "请选择城市(区)!", R.string.dialog_positive_text, 0);
        } else if (TextUtils.isEmpty(address)) {
            addressEdit.setError("请填写具体地址!");
        } else if (TextUtils.isEmpty(detail)) {
            detailEdit.setError("请填写活动内容!");
        } else if (TextUtils.isEmpty(number)) {
            numberEdit.setError("请填写活动最大人数!");
        } else if (TextUtils.isEmpty(price)) {
            priceEdit.setError("请填写活动参与费用!");
        } else {
            long now = System.currentTimeMillis();
            GregorianCalendar gc = new GregorianCalendar();
            // Month is zero-based. Seconds and milliseconds keep the values from when gc was
            // created, so only the minute-level fields come from the pickers.
            gc.set(beginYear, beginMonth, beginDay, beginHour, beginMinute);
            long desBeginDate = gc.getTimeInMillis();
            if (desBeginDate < now) {
                MaterialDialogsHelp.showMessage(this, "开始时间要大于当前时间!", R.string.dialog_positive_text, 0);
            } else {
                gc.set(endYear, endMonth, endDay, endHour, endMinute);
                long desEndDate = gc.getTimeInMillis();
                // Only an end strictly earlier than the start is rejected; equal times pass.
                if (desEndDate < desBeginDate) {
                    MaterialDialogsHelp.showMessage(this, "结束时间要大于开始时间!", R.string.dialog_positive_text, 0);
                } else {
                    // Shows a progress dialog that both listeners dismiss before acting on the
                    // result.
                    showDialog("");
                    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject content) {
                            retryCount = 0;
                            dismissDialog();
                            ResultBase result = ResultBase.parse(content.toString());
                            if (result == null) {
                                MaterialDialogsHelp.showMessage(UserSponsorActivity.this, "网络请求失败!", R.string.dialog_positive_text, 0);
                            } else if (result.error == 0) {
                                // A preview keeps the returned id in activityId and leaves the
                                // screen open, so a later save of a new post sends that id.
                                // Posting returns RESULT_OK and finishes.
                                if (preview) {//预览
                                    if (result.result != null) {
                                        activityId = result.result.getString("id");
                                    }
                                } else {//发布
                                    setResult(RESULT_OK);
                                    UserSponsorActivity.this.finish();
                                }
                            } else {
                                MaterialDialogsHelp.showMessage(UserSponsorActivity.this, "发帖失败!", R.string.dialog_positive_text, 0);
                            }
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissDialog();
                            MaterialDialogsHelp.showMessage(UserSponsorActivity.this, "网络请求失败!", R.string.dialog_positive_text, 0);
                        }
                    };
                    HashMap<String, String> params = new HashMap<String, String>(16);
                    params.put("beginDate", startTime);
                    params.put("endDate", endTime);
                    params.put("city", city.replace("市", ""));
                    params.put("address", address);
                    params.put("content", detail);
                    params.put("totalCount", number);
                    // With an upload in edit mode, the new pics and the existing id are sent. In
                    // edit mode without an upload, the stored pics and id are sent. For a new
                    // post, the uploaded pics and activityId are sent, the latter empty unless a
                    // preview returned one.
                    if (uploadedPics != null && activityData != null) {
                        params.put("pics", uploadedPics);
                        params.put("id", activityData.id);
                    } else if (activityData != null) {
                        params.put("pics", activityData.pics);
                        params.put("id", activityData.id);
                    } else {
                        params.put("pics", uploadedPics);
                        params.put("id", activityId);
                    }
                    if (!preview) {//发布
                        // Only posting sends auditing "3"; previews omit the key.
                        params.put("auditing", "3");
                    }
                    params.put("price", price);
                    params.put("title", theme);
                    params.put("type", type);

                    HashMap<String, String> headers = new HashMap<String, String>(2);
                    // The saved token from user storage is sent as a header on the save request.
                    headers.put("token", DiskUser.getString(this, "token"));
                    RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.SAVE_ACTIVITY_URL,
                            headers, params, listener, errorListener);
                }
            }
        }
    }

    /**
     * Uploads the cropped file as the multipart field "pics". On success it stores the returned
     * fid, shows the cover from the server, and records the local path for the zoom view.
     */
    private void uploadPicture(final String filePath) {
        showDialog("图片上传中...");
        File file = new File(filePath);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String content) {
                retryCount = 0;
                dismissDialog();
                ResultBase result = ResultBase.parse(content);
                if (result == null) {
                    MaterialDialogsHelp.showMessage(UserSponsorActivity.this, "图片上传失败!", R.string.dialog_positive_text, 0);
                } else if (result.error == 0) {
                    if (result.result != null) {
                        uploadedPics = result.result.getString("fid");
                        // The cover URL is built from the fid, for example fid "abc" gives
                        // RequestHelper.getImageUrl("image/abc.jpg").
                        Picasso.with(UserSponsorActivity.this).load(RequestHelper.getImageUrl("image/" + uploadedPics + ".jpg"))
                                .placeholder(R.drawable.default_image).error(R.drawable.default_image).config(Bitmap.Config.RGB_565).into(coverImage);
                        infoText.setVisibility(View.GONE);
                        coverImage.setVisibility(View.VISIBLE);
                        // Recorded so the zoom view can decode the local file and onDestroy can
                        // delete it; the zoom view's old picture goes, so the next zoom decodes this one.
                        UserSponsorActivity.this.imagePath = filePath;
                        photoView.setImageDrawable(null);
                    }
                } else {
                    MaterialDialogsHelp.showMessage(UserSponsorActivity.this, "图片上传失败!", R.string.dialog_positive_text, 0);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                MaterialDialogsHelp.showMessage(UserSponsorActivity.this, "网络请求失败!", R.string.dialog_positive_text, 0);
            }
        };
        HashMap<String, String> headers = new HashMap<String, String>(2);
        headers.put("token", DiskUser.getString(this, "token"));
        RequestHttp.uploadMultipart(getApplicationContext(), this, ConstantUrl.UPLOAD_PIC_URL
                , headers, "pics", file, null, listener, errorListener, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to clipPhoto, which handles the camera, album and crop steps and ends
        // in the onSuccess listener set in initView.
        if (clipPhoto != null) {
            clipPhoto.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the same geometry as zoomImageIn for the way back. The cover's visible rect is moved
     * into root coordinates and widened on one axis to the root's aspect ratio. For example, with
     * a 1080×1920 root and a 1080×810 cover at top 200, the else branch gives scale 1 and a hidden
     * difference of (1920 - 810) / 2 = 555, so the rect spans top -355 to bottom 1565.
     */
    private boolean computeImageBounds(View imageView) {
        imageRect = new Rect();
        Rect containerRect = new Rect();
        Point containerOffset = new Point();
        if (imageView != null) {
            imageView.getGlobalVisibleRect(imageRect);
        }
        rootView.getGlobalVisibleRect(containerRect, containerOffset);
        imageRect.offset(-containerOffset.x, -containerOffset.y);
        containerRect.offset(-containerOffset.x, -containerOffset.y);

        if ((float) containerRect.width() / containerRect.height() >
                (float) imageRect.width() / imageRect.height()) {
            scale = (float) imageRect.height() / containerRect.height();
            float hiddenDifference = (containerRect.width() * scale - imageRect.width()) / 2;
            imageRect.left -= hiddenDifference;
            imageRect.right += hiddenDifference;
        } else {
            scale = (float) imageRect.width() / containerRect.width();
            float hiddenDifference = (containerRect.height() * scale - imageRect.height()) / 2;
            imageRect.top -= hiddenDifference;
            imageRect.bottom += hiddenDifference;
        }
        // Updates the return scale to the cover's current on-screen size.
        savedScale = scale;
        return true;
    }

    /**
     * Cancels any running zoom and resets the pinch zoom to 1 so the animated scale applies to the
     * unzoomed picture. It recomputes the cover bounds, moves and shrinks the photo view onto them
     * while the form fades back in, and hides the photo view at the end.
     */
    final void restoreImageView() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        photoView.setScale(1f);
        boolean success = computeImageBounds(coverImage);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scrollAnim = ObjectAnimator.ofFloat(scrollView, "alpha", 0f, 1f);
        if (success) {
            ObjectAnimator xAnim = ObjectAnimator.ofFloat(photoView, "x", imageRect.left);
            ObjectAnimator yAnim = ObjectAnimator.ofFloat(photoView, "y", imageRect.top);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(photoView, "scaleX", savedScale);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(photoView, "scaleY", savedScale);
            animatorSet.play(scrollAnim).with(xAnim)
                    .with(yAnim).with(scaleXAnim).with(scaleYAnim);
        } else {
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(photoView, "alpha", 0f);
            animatorSet.play(alphaAnim).with(scrollAnim);
        }
        animatorSet.setDuration(animDuration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
                photoView.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
        // Stored so a later zoom or tap can cancel it partway.
        currentAnimator = animatorSet;
    }

    /**
     * The parameters shadow the photoView and scrollView fields. The picture comes from the local
     * file when the view is empty and a path exists, or from the stored URL in edit mode without a
     * local file. In edit mode with a local file, the file is decoded on every zoom.
     */
    private void zoomImageIn(ImageView imageView, ImageView photoView, View scrollView) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        imageRect = new Rect();
        Rect containerRect = new Rect();
        Point containerOffset = new Point();
        if (photoView.getDrawable() == null && imagePath != null) {
            photoView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        } else if (activityData != null && imagePath == null) {
            Picasso.with(this).load(activityData.pics).placeholder(R.drawable.default_image).error(R.drawable.default_image).config(Bitmap.Config.RGB_565).into(photoView);
        } else if (activityData != null && imagePath != null) {
            photoView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        imageView.getGlobalVisibleRect(imageRect);
        rootView.getGlobalVisibleRect(containerRect, containerOffset);
        imageRect.offset(-containerOffset.x, -containerOffset.y);
        containerRect.offset(-containerOffset.x, -containerOffset.y);
        // Same widening as computeImageBounds, giving the start rect and scale.
        if ((float) containerRect.width() / containerRect.height() >
                (float) imageRect.width() / imageRect.height()) {
            scale = (float) imageRect.height() / containerRect.height();
            float hiddenDifference = (containerRect.width() * scale - imageRect.width()) / 2;
            imageRect.left -= hiddenDifference;
            imageRect.right += hiddenDifference;
        } else {
            scale = (float) imageRect.width() / containerRect.width();
            float hiddenDifference = (containerRect.height() * scale - imageRect.height()) / 2;
            imageRect.top -= hiddenDifference;
            imageRect.bottom += hiddenDifference;
        }
        photoView.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        // A 1 ms set that moves the pivot to the top-left corner and restores full alpha. With
        // that pivot, scaling grows from the point placed at imageRect's left/top, which keeps the
        // x/y and scale animations aligned.
        set.setDuration(1);
        set.play(ObjectAnimator.ofFloat(photoView, "pivotX", 0f))
                .with(ObjectAnimator.ofFloat(photoView, "pivotY", 0f))
                .with(ObjectAnimator.ofFloat(photoView, "alpha", 1f));
        set.start();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scrollAnim = ObjectAnimator.ofFloat(scrollView, "alpha", 1f, 0f);
        // Moves from the widened cover rect at its small scale to the root's origin at scale 1
        // while the form fades out. A form alpha of 0 is what onBackPressed reads as zoom mode.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(photoView, "x", imageRect.left, containerRect.left);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(photoView, "y", imageRect.top, containerRect.top);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(photoView, "scaleX", scale, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(photoView, "scaleY", scale, 1f);
        animatorSet.play(scrollAnim).with(xAnim)
                .with(yAnim).with(scaleXAnim).with(scaleYAnim);
        animatorSet.setDuration(animDuration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }
        });
        animatorSet.start();
        currentAnimator = animatorSet;
        savedScale = scale;
    }

    /**
     * These overrides show that AMapLocationListener carries the platform listener methods; here
     * they do nothing, and only the AMapLocation overload is used.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // The null check short-circuits before getAMapException is called. An error code of 0
        // counts as success.
        if (location != null && location.getAMapException().getErrorCode() == 0) {
            String city = location.getCity();
            String district = location.getDistrict();
            // Writes "city district" so that submitActivity's first-token rule picks out the city.
            cityText.setText(city + " " + district);
        } else {
            // Submit rejects this exact text as a missing city.
            cityText.setText("定位失败");
        }
    }

}
