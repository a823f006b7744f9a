/*
 * Runs the photo editing screen. It loads one photo from the launching intent into a PhotoEditor
 * view and offers sticker, frame, text and flip/rotate tools, then saves or shares the result.
 * Each tool button opens a panel, swaps the top bar to Cancel/OK and records the panel in a
 * visibility flag; onBackPressed reads those flags to either close the open panel, discarding its
 * uncommitted stickers, or leave the screen. OK bakes the stickers into the bitmap held in the
 * static mainBitmap, which save and share then read. Saving first passes a storage-permission
 * check. When ads are on and this is not the first save, a rewarded video must be earned before
 * saveImage writes the file.
 */
package com.calviro.photofunnybaby;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calviro.photofunnybaby.frame.FramePGFragment;
import com.calviro.photofunnybaby.stickers.CategoriesModel;
import com.calviro.photofunnybaby.stickers.StickerCategoriesType;
import com.calviro.photofunnybaby.stickers.StickerClickListener;
import com.calviro.photofunnybaby.stickers.StickerPGAdapter;
import com.calviro.photofunnybaby.utils.Common;
import com.calviro.photofunnybaby.utils.FileUtil;
import com.calviro.photofunnybaby.utils.InterstitialManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.photoeditorlibrary.photoeditor.ColorFilterEnum;
import com.photoeditorlibrary.photoeditor.PhotoEditor;
import com.photoeditorlibrary.photoeditor.PhotoEditorView;
import com.photoeditorlibrary.photoeditor.TextStickerData;
import com.photoeditorlibrary.photoeditor.TransformEnum;
import com.photoeditorlibrary.stickerlib.OnTextClickListener;
import com.photoeditorlibrary.stickerlib.TextEditorDialogFragment;
import com.photoeditorlibrary.stickerlib.TextSticker;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        StickerClickListener, OnTextClickListener, RewardedVideoAdListener {

    /**
     * Passed to AppRate as the launch-count and install-day thresholds that showRateMe checks.
     */
    private static final int RATE_ME_LAUNCHES = 3;
    private static final int RATE_ME_DAYS = 3;

    /**
     * Four category ids handed to StickerPGAdapter together with the four categories built by
     * initStickersTabs.
     */
    private static final int[] CATEGORIES_STICKER_ARRAY = {21, 20, 25, 15};

    /**
     * Current edited image. It is static, so one bitmap is shared by every instance of this
     * activity. takeIntent fills it, saveBitmap replaces it with the committed result, and share
     * and saveImage read it.
     */
    private static Bitmap mainBitmap;
    /**
     * Photo source from the launching intent; the URI is used when both are present.
     */
    String mCurrentPhotoPath, mCurrentPhotoUri;
    private PhotoEditor mPhotoEditor;
    private PhotoEditorView mPhotoEditorView;
    private RelativeLayout mRvTransform, mRvFrameBrightnessControl;
    private LinearLayout rvConstraintTools;
    /**
     * Mirror of which panels are open. onBackPressed uses them to choose between closing a panel
     * and leaving the screen, and the OK path reads the transform and text flags to decide what to
     * commit.
     */
    private boolean mIsTransformVisible, mIsStickersCategoriesVisible, mIsStickersRVVisible,
            mIsHairsStickersRVVisible, mIsTextStickersVisible,
            mIsFramesRVVisible, mIsframeBrightnessControlVisible, mIsrvConstraintToolsVisible;
    /**
     * Number of edits committed with OK since the last successful save. Zero means nothing is
     * unsaved, so back exits without the save prompt.
     */
    private int actionCount;

    private SeekBar skBright;
    private SeekBar skSaturation;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private RelativeLayout rvTextView;
    private ImageView tbHome, tbShare, tbSave, tbCancel, tbOk;
    private TextView tbTitle;

    private FramePGFragment framePGFragment;
    private StickerPGAdapter stickerPGAdapter;
    private FrameLayout frameLayout;

    private AdView mAdView;

    private TextEditorDialogFragment textEditorDialogFragment;
    private TextSticker tSticker;

    /**
     * Index of the sticker tab last selected or unselected; showStickersRV(false) uses it to
     * unselect that tab's view when the pager hides.
     */
    private int tabPosition = 0;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Only created when ads are enabled. Every use sits behind a getShowAds check or inside a
     * callback registered by that creation.
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Set by onRewarded and cleared when a video starts; onRewardedVideoAdClosed saves only when
     * it is true.
     */
    private boolean isRewarded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initKeyboardListener();
        actionCount = 0;
        mPhotoEditorView = findViewById(R.id.photoEditorView);

        mPhotoEditor = new PhotoEditor.Builder(this, mPhotoEditorView)
                .build();  // build photo editor sdk

        // Tapping empty space deselects every sticker, and taps on text stickers come back through
        // onEditTextChangeListener.
        mPhotoEditor.setUnselectedAllStickersOnBackTouch(true);
        mPhotoEditor.setOnTextStickerListener(this);

        // initViews runs before initFramePager because it creates framePGFragment, which the
        // fragment transaction adds. It also looks up tabLayout and viewPager, which the click
        // handlers use.
        initViews();
        takeIntent();
        initTopBar();
        initFramePager();
        initSeekBar();
        initAds();
        initRateMe();
        showRateMe();
        showInterstitial();
    }

    private void initKeyboardListener() {
        // Brings the banner ad back when the soft keyboard closes, since the text tools hide it
        // while editing. mAdView is assigned later in initAds, but it is read only when the
        // callback fires, not at registration.
        KeyboardVisibilityEvent.setEventListener(this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (!isOpen) {
                            mAdView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void takeIntent() {
        Intent intent = getIntent();
        mCurrentPhotoPath = intent.getStringExtra("mCurrentPhotoPath");
        mCurrentPhotoUri = intent.getStringExtra("mCurrentPhotoUri");
        // Loading is posted to the view's queue so it runs after onCreate returns. The URI extra
        // is tried first and the file path only when no URI was passed. If both are missing or
        // loading returns null, the view gets no image and mainBitmap keeps whatever it already
        // held.
        mPhotoEditorView.post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentPhotoUri != null) {
                    mainBitmap = Common.loadBitmapUriFromFile(MainActivity.this,
                            Uri.parse(mCurrentPhotoUri));
                } else
                if (mCurrentPhotoPath != null) {
                    mainBitmap = Common.loadBitmapImageFromFile(mCurrentPhotoPath);
                }
                if (mainBitmap != null)
                    mPhotoEditorView.setImageBitmap(mainBitmap);
            }
        });
    }

    private void initSeekBar() {
        skBright = findViewById(R.id.sbBright_value);
        skSaturation = findViewById(R.id.sbSaturation_value);

        // Brightness runs 0..200 with 100 as neutral, and saturation runs 0..512 with 256 as
        // neutral, so both start unchanged.
        skBright.setMax(200);
        skBright.setProgress(100);
        skSaturation.setMax(512);
        skSaturation.setProgress(256);

        skBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps progress to a signed offset from -100 to 100. For example, 30 gives
                // (100-30)*-1 = -70, 100 gives 0 and 150 gives 50.
                if (progress <= 100)
                    progress = (100 - progress) * (-1);
                else
                    progress = progress - 100;
                mPhotoEditor.setColorFilter(0, progress, ColorFilterEnum.BRIGHTNESS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        skSaturation.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Scales progress to a factor from 0 to 2: 256 gives 1.0 (unchanged), 128
                        // gives 0.5 and 512 gives 2.0.
                        float progressFinal = progress / 256f;
                        mPhotoEditor.setColorFilter(progressFinal, 0, ColorFilterEnum.SATURATION);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
    }

    private void initAds() {
        mAdView = findViewById(R.id.adView);
        // Starts loading the first rewarded video here; saveWithRewarded offers it only once
        // isLoaded reports true.
        if (MyApplication.getInstance().getShowAds()) {
            mAdView.loadAd(MyApplication.getInstance().getAdRequest());
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();
        }
    }

    private void initRateMe() {
        // monitor records this launch and runs before showRateMe checks the thresholds later in
        // onCreate.
        AppRate.with(this)
                .setInstallDays(RATE_ME_DAYS)
                .setLaunchTimes(RATE_ME_LAUNCHES)
                .monitor();
    }

    private void showRateMe() {
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    private void showInterstitial() {
        // When ads are on, an interstitial is requested each time this screen is created.
        if (MyApplication.getInstance().getShowAds())
            InterstitialManager.getInstance().showInterstitial();
    }

    private void initFramePager() {
        frameLayout = findViewById(R.id.frameLayout);
        // Adds framePGFragment, created in initViews, into the frame container that showFrameRV
        // toggles.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameLayout, framePGFragment);
        transaction.commit();
    }

    private void initStickerPager(int[] categoriesIdArray,
                                  List<CategoriesModel> categories,
                                  String path) {
        // The sticker tabs are rebuilt from scratch on every sticker-tool click. The old adapter,
        // tabs and tab listeners are cleared first so that listeners do not pile up and tabs are
        // not duplicated.
        tabPosition = 0;
        stickerPGAdapter = new StickerPGAdapter(getSupportFragmentManager(),
                                                this, categoriesIdArray,
                                                categories, path);
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        tabLayout.setupWithViewPager(null);
        viewPager.setAdapter(stickerPGAdapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(stickerPGAdapter.getTabView(i));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab p) {
                // Picking any tab reopens the sticker grid after a sticker was chosen, because
                // onStickerClickTest hides the pager.
                if (viewPager.getVisibility() == View.GONE)
                    showStickersRV(true);
                tabPosition = p.getPosition();
                stickerPGAdapter.SetOnSelectView(tabLayout, tabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab p) {
                tabPosition = p.getPosition();
                stickerPGAdapter.SetUnSelectView(tabLayout, tabPosition);
            }

            @Override
            public void onTabReselected(TabLayout.Tab p) {
                // Reselecting the current tab does not fire onTabSelected, so this case is what
                // reopens the hidden pager on the same category.
                if (viewPager.getVisibility() == View.GONE) {
                    showStickersRV(true);
                    stickerPGAdapter.SetOnSelectView(tabLayout, tabPosition);
                }
            }
        });
        // Marks tab 0 as selected, matching the tabPosition reset above. The listener was added
        // after setupWithViewPager, so it did not fire for the initial tab.
        stickerPGAdapter.SetOnSelectView(tabLayout, 0);
    }

    private List<CategoriesModel> initStickersTabs() {
        List<CategoriesModel> categories = new ArrayList<CategoriesModel>();
        categories.add(new CategoriesModel(this.getString(R.string.sc_1), R.drawable.c_1,
                StickerCategoriesType.ONE));
        categories.add(new CategoriesModel(this.getString(R.string.sc_2), R.drawable.c_2,
                StickerCategoriesType.TWO));
        categories.add(new CategoriesModel(this.getString(R.string.sc_3), R.drawable.c_3,
                StickerCategoriesType.THREE));
        categories.add(new CategoriesModel(this.getString(R.string.sc_4), R.drawable.c_4,
                StickerCategoriesType.FOUR));
        return categories;
    }

    private void initViews() {
        framePGFragment = new FramePGFragment();
        tabLayout = findViewById(R.id.sliding_tabs);
        viewPager = findViewById(R.id.viewpager);
        mRvTransform = findViewById(R.id.rvTransformView);
        mRvFrameBrightnessControl = findViewById(R.id.frameBrightnessControl);
        rvConstraintTools = findViewById(R.id.rvConstraintTools);
        rvTextView = findViewById(R.id.rvTextView);

        findViewById(R.id.imgTlStickers).setOnClickListener(this);
        findViewById(R.id.imgTlTransform).setOnClickListener(this);
        findViewById(R.id.imgTlText).setOnClickListener(this);
        findViewById(R.id.imgTlPromo).setOnClickListener(this);
        findViewById(R.id.imgTlTextRVTextView).setOnClickListener(this);
        findViewById(R.id.imgTlMask).setOnClickListener(this);
        findViewById(R.id.imgTVFlipHorizontal).setOnClickListener(this);
        findViewById(R.id.imgTVFlipVertical).setOnClickListener(this);
        findViewById(R.id.imgTVRotateLeft).setOnClickListener(this);
        findViewById(R.id.imgTVRotateRight).setOnClickListener(this);
    }

    private void initTopBar() {
        tbTitle = findViewById(R.id.tbTitle);

        tbHome = findViewById(R.id.tbHome);
        tbShare = findViewById(R.id.tbShare);
        tbSave = findViewById(R.id.tbSave);
        tbCancel = findViewById(R.id.tbCancel);
        tbOk = findViewById(R.id.tbOk);

        tbHome.setOnClickListener(this);
        tbShare.setOnClickListener(this);
        tbSave.setOnClickListener(this);
        tbCancel.setOnClickListener(this);
        tbOk.setOnClickListener(this);

        tbTitle.setText(R.string.app_name);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Each tool case opens its panels, closes the text panel and switches the top bar to
            // Cancel/OK; both Cancel and OK later close the panel through onBackPressed.
            case R.id.imgTlStickers:
                FlurryAgent.logEvent("Stickers_Menu_Click");
                initStickerPager(CATEGORIES_STICKER_ARRAY, initStickersTabs(), "stickers");
                showStickersCategories(true);
                showHairsStickersRV(true);
                showTextStickers(false);
                hideMainTopBar();
                break;
            case R.id.imgTlTransform:
                FlurryAgent.logEvent("Transform_Menu_Click");
                // Snapshots the image matrix before any flips or rotations. OK later calls
                // saveTrasformation(true), and back calls saveTrasformation(false).
                mPhotoEditorView.getTouchImageView().saveMatrixBeforeTransform();
                showTransform(true);
                showHairsStickersRV(false);
                showTextStickers(false);
                hideMainTopBar();
                break;
            case R.id.imgTlMask:
                FlurryAgent.logEvent("Frame_Menu_Click");
                showFrameBrightnessControl(true);
                showFrameRV(true);
                showHairsStickersRV(false);
                showTextStickers(false);
                hideMainTopBar();
                break;
            case R.id.imgTlText:
                FlurryAgent.logEvent("Text_Menu_Click");
                // The banner is hidden while the text editor is open. It comes back through
                // onClose or when the keyboard closes.
                mAdView.setVisibility(View.INVISIBLE);
                tSticker = new TextSticker(this);
                textEditorDialogFragment = TextEditorDialogFragment
                        .show(this, getResources().getColor(R.color.cp_1), 24,
                                21, "Baby");
                textEditorDialogFragment
                        .setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
                            @Override
                            public void onDone(TextStickerData textStickerData) {
                                // Only a finished text opens the text panel and the Cancel/OK bar;
                                // closing the dialog without text leaves the screen as it was.
                                mPhotoEditor.addTextSticker(textStickerData);
                                showTextStickers(true);
                                hideMainTopBar();
                            }

                            @Override
                            public void onClose() {
                                mAdView.setVisibility(View.VISIBLE);
                            }

                        });
                break;
            // The add-text button inside the open text panel uses the same dialog. Since the panel
            // and top bar are already in place, onDone only adds the sticker.
            case R.id.imgTlTextRVTextView:
                mAdView.setVisibility(View.INVISIBLE);
                tSticker = new TextSticker(this);
                textEditorDialogFragment = TextEditorDialogFragment
                        .show(this, getResources().getColor(R.color.cp_1), 24,
                                21, "Baby");
                textEditorDialogFragment
                        .setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
                            @Override
                            public void onDone(TextStickerData textStickerData) {
                                mPhotoEditor.addTextSticker(textStickerData);
                            }

                            @Override
                            public void onClose() {
                                mAdView.setVisibility(View.VISIBLE);
                            }

                        });
                break;
            case R.id.imgTVFlipHorizontal:
                FlurryAgent.logEvent("Flip_Horizontal_Click");
                // Flips and rotations apply to the editor at once. They are kept by OK or handed
                // to saveTrasformation(false) by back, using the matrix saved when the panel
                // opened.
                mPhotoEditor.transformImage(TransformEnum.FLIP_HORIZONTAL);
                break;
            case R.id.imgTVFlipVertical:
                FlurryAgent.logEvent("Flip_Vertical_Click");
                mPhotoEditor.transformImage(TransformEnum.FLIP_VERTICAL);
                break;
            case R.id.imgTVRotateLeft:
                FlurryAgent.logEvent("Rotate_Left_Click");
                mPhotoEditor.transformImage(TransformEnum.ROTATE_LEFT);
                break;
            case R.id.imgTVRotateRight:
                FlurryAgent.logEvent("Rotate_Right_Click");
                mPhotoEditor.transformImage(TransformEnum.ROTATE_RIGHT);
                break;
            case R.id.imgTlPromo:
                FlurryAgent.logEvent("Promo_Menu_Click");
                showPromoDialog();
                break;
            case R.id.tbHome:
                onBackPressed();
                break;
            case R.id.tbShare:
                FlurryAgent.logEvent("Share_Image_Click");
                // Shares the last committed bitmap, so stickers still being placed in an open
                // panel are not included.
                share(mainBitmap);
                break;
            case R.id.tbSave:
                FlurryAgent.logEvent("Save_Image_Click");
                // Save goes through the permission check first; see initRequestPermission.
                initRequestPermission();
                break;
            case R.id.tbCancel:
                onBackPressed();
                break;
            case R.id.tbOk:
                // Transform changes are committed to the image before saveBitmap reads the
                // editor's bitmap.
                if (mIsTransformVisible)
                    mPhotoEditorView.getTouchImageView().saveTrasformation(true);
                saveBitmap();
                break;
            default:
                break;
        }
    }

    /**
     * Called when an existing text sticker is tapped. It reopens the editor pre-filled with that
     * sticker's text, color and font, and on done updates that sticker in place rather than adding
     * a new one.
     */
    @Override
    public void onEditTextChangeListener(TextSticker sticker) {
        mAdView.setVisibility(View.INVISIBLE);
        tSticker = sticker;
        textEditorDialogFragment = TextEditorDialogFragment
                .show(this, sticker.getText(), sticker.getColor(), sticker.getFontName(),
                        24, 21, "Baby");
        textEditorDialogFragment
                .setOnTextEditorListener(new TextEditorDialogFragment
                        .TextEditor() {
                    @Override
                    public void onDone(TextStickerData data) {
                        sticker.setText(data.getInputText())
                                .setTextColor(data.getColorCode())
                                .setTypeface(data.getTypeFace())
                                .setFontName(data.getFontName());
                        // Size is recomputed after the text and font change, then replaceSticker
                        // puts the updated sticker into the editor.
                        sticker.resizeText();
                        mPhotoEditor.replaceSticker(sticker);
                    }

                    @Override
                    public void onClose() {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Hides the grid and adds the chosen bitmap as a sticker over the photo; picking a tab again
     * reopens the grid.
     */
    @Override
    public void onStickerClickTest(Bitmap bitmap) {
        showStickersRV(false);
        showHairsStickersRV(false);
        tabLayout.clearFocus();
        mPhotoEditor.addImageSticker(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Commits the open panel: text stickers are drawn into the bitmap when the text panel is open,
     * and image stickers otherwise. mainBitmap then takes the result, and actionCount marks
     * unsaved work. The onBackPressed call closes the panel, and its removeAllStickers and
     * cleanFrameView run only after the stickers were drawn in, so the drawn copy stays.
     */
    private void saveBitmap() {
        if (mIsTextStickersVisible)
            mPhotoEditor.saveTextStickersToBitmap();
        else
            mPhotoEditor.saveStickersToBitmap();
        mainBitmap = mPhotoEditor.getBitmap();
        actionCount++;
        showSnackbar(getString(R.string.save_bitmap));
        onBackPressed();
    }

    /**
     * Lays the chosen frame over the photo and hides the frame list, while the brightness controls
     * stay open.
     */
    @Override
    public void onFrameClickTest(Bitmap bitmap) {
        mPhotoEditor.addFrame(bitmap);
        showFrameRV(false);
    }

    public void onPromoClick(View view) {
        showMarket(view.getTag().toString());
    }

    private void showMarket(String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + id));
        startActivity(intent);
    }

    private void share(Bitmap bitmap) {
        // The share text is the share message followed by a store link built from this app's
        // package name.
        String shareBody = getString(R.string.share_body) + " " +
                getString(R.string.market_url_details_prefix) + getPackageName();
        shareBitmap(bitmap, getString(R.string.app_name), shareBody);
    }

    private void shareBitmap(Bitmap bitmap, String fileNameToSave, String shareBody) {
        try {
            // Writes the bitmap as <app name>.png under the cache's images directory, replacing
            // the previous share file, then exposes it through FileProvider. The authority,
            // package name plus .fileprovider, has to match the provider the app declares.
            File file = new File(this.getCacheDir(), "images");
            file.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file + "/" + fileNameToSave +
                    ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            File imagePath = new File(getCacheDir(), "images");
            File newFile = new File(imagePath, fileNameToSave + ".png");
            Uri photoUri = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", newFile);
            if (photoUri != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Lets the receiving app read the content URI without holding any storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(photoUri, this.getContentResolver().getType(photoUri));
                intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                this.startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
            }
        } catch (IOException e) {
            // Only write failures are caught; they show the share error instead of opening the
            // chooser.
            e.printStackTrace();
            showSnackbar(getString(R.string.share_error));
        }
    }

    public void initRequestPermission() {
        boolean permissionCheckWriteExternalStorage =
                FileUtil.checkPermissionWRITE_EXTERNAL_STORAGE(this);
        // When the check returns false nothing is saved here. The result handler for request code
        // FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE below is the other path into saveWithRewarded.
        if (permissionCheckWriteExternalStorage) {
            // The flag is read later by saveImage, which refuses to write while it is false.
            FileUtil.setPermissionWriteGranted(true);
            saveWithRewarded();
        }
    }

    private void saveWithRewarded() {
        // The first save ever, tracked by first_save, never shows the video offer. Later saves
        // show the rewarded dialog only when ads are on and a video is already loaded; otherwise
        // they save directly.
        if (!MyApplication.getInstance().getShowAds()) {
            updateSaveFirstTime();
            saveImage(mainBitmap);
        } else {
            if (mRewardedVideoAd.isLoaded() && !isFirstTimeSave()) {
                showRewardedDialog();
            } else {
                updateSaveFirstTime();
                saveImage(mainBitmap);
            }
        }
    }

    /**
     * Writes bmp as a full-quality JPEG into a new file from FileUtil.getNewFile. It then
     * broadcasts a media-scanner request for that file so it gets indexed for other apps. A null
     * destination or an IOException shows the error snackbar, while a null bmp throws instead.
     */
    private void saveImage(Bitmap bmp) {
        if (FileUtil.isPermissionWriteGranted()) {
            File des = FileUtil.getNewFile(this.getApplicationContext(),
                    getString(R.string.saveFolderName));
            if (des != null) {
                if (bmp == null) {
                    throw new IllegalArgumentException("bmp should not be null");
                }
                try (FileOutputStream fos = new FileOutputStream(des)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile
                            (des)));
                    showSnackbar(getString(R.string.save_image_snackbar));
                    // A successful save resets the counter, so back no longer asks to save.
                    actionCount = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    showSnackbar(getString(R.string.save_image_error));
                }
            } else {
                showSnackbar(getString(R.string.save_image_error));
            }
        } else {
            showSnackbar(getString(R.string.permission_message));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // A grant continues to saveWithRewarded. A denial goes straight to saveImage, which
            // with the flag set to false only shows the permission message.
            case FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtil.setPermissionWriteGranted(true);
                    saveWithRewarded();
                } else {
                    FileUtil.setPermissionWriteGranted(false);
                    saveImage(mainBitmap);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Falls back to a Toast when the content view cannot be found.
     */
    protected void showSnackbar(@NonNull final String message) {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            Snackbar.make(content, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The main bar shows home, share and save; panel mode (hideMainTopBar) shows cancel and OK in
     * their place.
     */
    private void showMainTopBar() {
        tbHome.setVisibility(View.VISIBLE);
        tbShare.setVisibility(View.VISIBLE);
        tbSave.setVisibility(View.VISIBLE);
        tbCancel.setVisibility(View.GONE);
        tbOk.setVisibility(View.GONE);
        tbTitle.setText(R.string.app_name);
    }

    private void hideMainTopBar() {
        tbHome.setVisibility(View.GONE);
        tbShare.setVisibility(View.GONE);
        tbSave.setVisibility(View.GONE);
        tbCancel.setVisibility(View.VISIBLE);
        tbOk.setVisibility(View.VISIBLE);
    }

    void showStickersRV(boolean show) {
        mIsStickersRVVisible = show;
        if (show)
            viewPager.setVisibility(View.VISIBLE);
        else {
            viewPager.setVisibility(View.GONE);
            // Hiding the pager also unselects the view of tab tabPosition through the adapter.
            stickerPGAdapter.SetUnSelectView(tabLayout, tabPosition);
        }
    }

    void showHairsStickersRV(boolean show) {
        mIsHairsStickersRVVisible = true;
        if (show)
            viewPager.setVisibility(View.VISIBLE);
        else
            viewPager.setVisibility(View.GONE);
    }

    void showConstraintTools(boolean show) {
        mIsrvConstraintToolsVisible = show;
        // INVISIBLE rather than GONE keeps the tool bar's space in the layout while a panel
        // replaces it.
        if (show)
            rvConstraintTools.setVisibility(View.VISIBLE);
        else
            rvConstraintTools.setVisibility(View.INVISIBLE);
    }

    void showStickersCategories(boolean show) {
        mIsStickersCategoriesVisible = show;
        if (show)
            tabLayout.setVisibility(View.VISIBLE);
        else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    void showTransform(boolean show) {
        mIsTransformVisible = show;
        // The transform and frame-brightness panels each take the place of the constraint tools
        // bar. Showing either one hides the bar, and hiding either one brings it back.
        if (show) {
            showConstraintTools(false);
            mRvTransform.setVisibility(View.VISIBLE);
        } else {
            showConstraintTools(true);
            mRvTransform.setVisibility(View.GONE);
        }
    }

    void showTextStickers(boolean show) {
        mIsTextStickersVisible = show;
        if (show)
            rvTextView.setVisibility(View.VISIBLE);
        else
            rvTextView.setVisibility(View.GONE);
    }

    void showFrameRV(boolean show) {
        mIsFramesRVVisible = show;
        if (show)
            frameLayout.setVisibility(View.VISIBLE);
        else
            frameLayout.setVisibility(View.GONE);
    }

    void showFrameBrightnessControl(boolean show) {
        mIsframeBrightnessControlVisible = show;
        if (show) {
            showConstraintTools(false);
            mRvFrameBrightnessControl.setVisibility(View.VISIBLE);
        } else {
            showConstraintTools(true);
            mRvFrameBrightnessControl.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when leaving with unsaved edits. Save runs the permission and save flow and stays on
     * the screen; Discard finishes the activity.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.save_question);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                initRequestPermission();
            }
        });
        builder.setNeutralButton(R.string.discard, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showPromoDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_more_apps);
        dialog.show();
    }

    private boolean isCacheEmpty() {
        // True when no committed edit is waiting to be saved.
        return actionCount == 0;
    }

    @Override
    public void onBackPressed() {
        // Three cases are checked in order. If the sticker grid and tabs are open, back only hides
        // the grid. If no panel is open, back leaves the screen, first asking to save when
        // actionCount is non-zero. Otherwise every panel closes, the filter, stickers and frame
        // are cleared, and the main bar returns. For example, after OK in the stickers tool the
        // third case runs, and a second back reaches the save prompt.
        if (mIsStickersRVVisible && mIsStickersCategoriesVisible) {
            showStickersRV(false);
        } else if (!mIsStickersCategoriesVisible && !mIsTransformVisible &&
                !mIsframeBrightnessControlVisible && !mIsHairsStickersRVVisible &&
                !mIsTextStickersVisible) {
            if (!isCacheEmpty()) {
                showSaveDialog();
            } else
                super.onBackPressed();
        } else {
            if (mIsTransformVisible)
                mPhotoEditorView.getTouchImageView().saveTrasformation(false);
            showStickersCategories(false);
            showTransform(false);
            showFrameBrightnessControl(false);
            showFrameRV(false);
            showHairsStickersRV(false);
            showTextStickers(false);
            showMainTopBar();
            // Removes the brightness and saturation preview from the image view.
            mPhotoEditorView.getTouchImageView().setColorFilter(null);
            mPhotoEditor.removeAllStickers();
            mPhotoEditor.cleanFrameView();
            // Cleared last because the showHairsStickersRV call above sets it to true, and a true
            // value would keep later back presses out of the exit case.
            mIsHairsStickersRVVisible = false;
        }
    }

    private boolean isFirstTimeSave() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // first_save reads 0 until updateSaveFirstTime writes 1, which happens before the first
        // save attempt whether or not the write succeeds.
        return prefs.getInt("first_save", 0) == 0;
    }

    private void updateSaveFirstTime() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        prefsEditor.putInt("first_save", 1);
        prefsEditor.apply();
    }

    private void loadRewardedVideoAd() {
        // Skips the request when a video is already waiting. It is called after each close, reward
        // and load failure so that one stays ready.
        if (mRewardedVideoAd.isLoaded())
            return;
        mRewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id),
                MyApplication.getInstance().getAdRequest());
    }

    /**
     * No dismisses without saving. Yes plays the video, and the save happens later in
     * onRewardedVideoAdClosed if the reward was earned. If the video is no longer loaded, Yes
     * saves at once and starts a new load.
     */
    private void showRewardedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rewarded_dialog_text);

        builder.setNegativeButton(R.string.rewarded_dialog_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FlurryAgent.logEvent("Photo_Save_Rewarded_Dialog_No");
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.rewarded_dialog_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FlurryAgent.logEvent("Photo_Save_Rewarded_Dialog_Yes");
                        if (mRewardedVideoAd.isLoaded())
                            mRewardedVideoAd.show();
                        else {
                            saveImage(mainBitmap);
                            loadRewardedVideoAd();
                        }
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when the video closed without onRewarded firing; nothing is saved.
     */
    private void showCanceledRewardedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.cancel_rewarded_dialog_text);

        builder.setPositiveButton(R.string.cancel_rewarded_dialog_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
        // Cleared at start so a reward from an earlier video cannot unlock this save.
        isRewarded = false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reloads for the next save, then uses isRewarded to tell whether onRewarded fired during
        // this video: saves if it did, otherwise shows the canceled message.
        loadRewardedVideoAd();
        if (isRewarded)
            saveImage(mainBitmap);
        else
            showCanceledRewardedDialog();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        loadRewardedVideoAd();
        FlurryAgent.logEvent("Photo_Save_Rewarded");
        isRewarded = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Retries loading right after each failure.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
