/*
 * Drives the screen where the user picks where to publish an exported note: a "publish to blog"
 * checkbox, a description box with hashtag handling, a screenshot preview, and a list of share
 * destinations. Facebook, Twitter and Weibo come first, then other apps that accept text/plain.
 * onCreate reads the export extras, builds the destination list, inflates the header view and
 * starts a background load of the first screenshot, which cropBitmap later cuts into portrait and
 * landscape previews. When the user finishes, checkAccount runs an account check on a worker
 * thread. gotoNextPage then asks the upload service whether it is available, and doGotoNextPage
 * forwards the extras plus one PublishShareItem per selected destination to PublishActivity and
 * finishes. Social tokens live in LucyPreferences: they are cleared on create and filled by the
 * get*Token methods.
 */
package com.htc.lucy.blog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.config.util.ConfigChangeHelper;
import com.htc.lib1.cc.app.ProgressDialog;
import com.htc.lib1.cc.theme.ActionModeHelper;
import com.htc.lib1.cc.theme.ThemeChangeObserver;
import com.htc.lib1.cc.theme.ThemeColorResolver;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcEditText;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcOverlapLayout;
import com.htc.lib1.cc.widget.ResolveInfoAdapter;
import com.htc.lib1.cc.widget.setupwizard.SetupWizardActivity;
import com.htc.lucy.LucyApplication;
import com.htc.lucy.R;
import com.htc.lucy.ShareViaStyleables;
import com.htc.lucy.exporter.ExportItem;
import com.htc.lucy.exporter.ExportType;
import com.htc.lucy.publisher.PostEntry;
import com.htc.lucy.publisher.PreprocessStatus;
import com.htc.lucy.publisher.PublishShareItem;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;
import com.htc.lucy.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishMainActivity extends SetupWizardActivity {

    static final String TAG = PublishMainActivity.class.getSimpleName();

    private static final String HTC_FACEBOOK_PLUGIN_PACKAGE_NAME = "com.htc.sense.socialnetwork.facebook";
    private static final String HTC_TWITTER_PLUGIN_PACKAGE_NAME = "com.htc.sense.socialnetwork.twitter";
    private static final String HTC_WEIBO_PLUGIN_PACKAGE_NAME = "com.htc.sense.weiboplugin";

    /**
     * Keys for the SparseArray entries in mResultList; each entry holds one ResolveInfo under
     * TYPE_DEST_HTC for a preferred destination or TYPE_DEST_EXTRA for any other app.
     */
    private static final int TYPE_SEPARATOR = 1001;
    private static final int TYPE_DEST_HTC = 1002;
    private static final int TYPE_DEST_EXTRA = 1003;

    /**
     * Destination labels (package names) the user has chosen; being a set, a label selected twice
     * yields one PublishShareItem in doGotoNextPage, and iteration order is not fixed.
     */
    final HashSet<String> mSelectedDestList = new HashSet<String>();

    boolean[] mCheckedState;
    ArrayList<SparseArray<Object>> mResultList;
    private String mTitle;
    long _toastShownTime;
    String mExporterWorkspace;

    /**
     * True only when the export_ps_state extra names PreprocessStatus.NeedRequestPermission.
     */
    boolean mNeedRequestPermission = false;

    private String mAccountName = "";

    String mAuthToken = null;

    private int mNoteId = -1;
    final PostEntry mArticle = new PostEntry();

    /**
     * Smaller side of the display in pixels; the portrait preview is this wide and 9/16 of it
     * tall, so 1080 gives mPortImgScreenHeight 607.
     */
    private int mSmallerScreenSize = 0;
    private int mPortImgScreenHeight = 0;
    /**
     * Size of the landscape preview, measured from mLeftLayout only when cropBitmap is told the
     * orientation changed, otherwise the earlier values are reused.
     */
    private int mLand_W = 0;
    private int mLand_H = 0;
    private float mHtcFontScale = 0.0f;

    private HtcListView mShareDestListLayout;
    private HtcFooter mFooterBar;
    HtcCheckBox mFacebookCheckBox, mTwitterCheckBok, mWeiboCheckBox;

    boolean mIsPortrait;

    private static final int DELAY_UPDATE_VIEW = 300;
    private static final int DELAY_UPDATE_IME_VIEW = 500;

    private ViewGroup mTopView;
    private ArrayList<ExportItem> mExportItems;

    private Context mContext;
    private FacebookAccountHelper mFacebookAccHelper;
    private TwitterAccountHelper mTwitterAccHelper;
    private WeiboAccountHelper mWeiboAccHelper;

    public static final int REQUEST_FB_TOKEN = 1;

    private LinearLayout mLeftLayout;
    private ImageView mLeftView;

    // crop bitmap
    Bitmap mCropBitmap_P = null;
    Bitmap mCropBitmap_L = null;
    /**
     * Full screenshot bitmap that both crops are drawn from; cropBitmap recycles it once both
     * crops exist.
     */
    Bitmap mBmp = null;

    HtcCheckBox mPublishToBlogCheckBox;

    ActionBarExt mActionBarExt;

    LayoutInflater mInflater;
    Handler mHandler;

    ProgressDialog mProgressDialog;

    static final int REQUEST_ACCOUNT_PICKER = 201;
    static final int REQUEST_AUTHORIZATION = 202;
    static final int REQUEST_UPLOAD = 203;

    private ActionMode mActionMode = null;

    // Start and end positions of the tags found in the description
    ArrayList<Integer> mTagsIndexStart = new ArrayList<Integer>();
    ArrayList<Integer> mTagsIndexEnd = new ArrayList<Integer>();
    /**
     * A hashtag is '#' followed by a first character that is not a digit, whitespace or one of the
     * listed punctuation marks, then any run without whitespace or that punctuation; "#abc1 x"
     * matches "#abc1", "#foo.bar" matches "#foo", and "#1abc" does not match.
     */
    Pattern mPattern = Pattern.compile("#[^\\d~!@#$%^&*()_+{}|:\"<>?`=\\;',./\\s\\-\\[\\]]([^~!@#$%^&*()_+{}|:\"<>?`=\\;',./\\s\\-\\[\\]]*)");

    private View.OnClickListener mPublishClickListener = new PublishItemClickListener(this);

    /**
     * Set by updateServiceAvailabitliy; gotoNextPage reads it to decide whether the service check
     * must run again, and doGotoNextPage resets it to false so each publish rechecks.
     */
    private boolean mIsAvailableToUpload = false;

    final void updateServiceAvailabitliy(boolean ret) {
        mIsAvailableToUpload = ret;
    }

    /**
     * Sends an intent to the service in this app's package with a Messenger wrapping
     * ServiceCheckHandler, so the reply comes back on this activity's thread together with cb;
     * onCreate passes null, while gotoNextPage passes a TaskCheckListener that continues the flow.
     */
    private void callServiceCheckTask(TaskCheckCallback cb) {
        int taskId = 0;

        Messenger msg = new Messenger(new ServiceCheckHandler(this, cb));
        Intent intent = new Intent("com.htc.lucy.CHECK_TASK");
        intent.putExtra("taskId", taskId);
        intent.putExtra("messenger", msg);
        intent.setPackage("com.htc.lucy");
        this.startService(intent);
    }

    /**
     * Two observers: mInitialThemeObserver registered early for type 0, and mThemeChangeObserver
     * registered for types 0 and 1; onDestroy unregisters each registration, and onResume
     * recreates the screen when mIsThemeCahnged is set.
     */
    ThemeChangeObserver mThemeChangeObserver = new PublishMainThemeObserver(this);
    private final ThemeChangeObserver mInitialThemeObserver = new PublishMainThemeObserver(this);
    boolean mIsThemeCahnged = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigChangeHelper.applyFontScale(this);
        mHtcFontScale = getResources().getConfiguration().fontScale;
        ThemeColorResolver.initTheme(this, 0);
        NoteUtils.setupStatusBar(this.getWindow());

        Logger2.logDebug(TAG, "onCreate");
        mContext = this;
        mHandler = new Handler();
        // Clears all stored social tokens, so only tokens fetched by this screen's get*Token calls
        // reach the credentials built in doGotoNextPage.
        cleanFacebookToken();
        cleanTwitterToken();
        cleanWeiboToken();

        // Portrait means rotation 0 or 180 degrees; the same test is repeated in
        // onConfigurationChanged.
        Display dis = getWindowManager().getDefaultDisplay();
        int roattion = dis.getRotation();
        mIsPortrait = (roattion == Surface.ROTATION_0 || roattion == Surface.ROTATION_180);
        this.setSubContentView(R.layout.specific_blog_publish);

        HtcOverlapLayout rootLayout = (HtcOverlapLayout)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        rootLayout.setInsetStatusBar(true);
        rootLayout.setInsetActionBar(true);

        hideProgress(true);
        // Takes the smaller display side so the preview size does not depend on the starting
        // orientation; e.g. 1920x1080 in landscape still gives 1080.
        Rect size = new Rect();
        dis.getRectSize(size);
        if (size.height() > size.width()) {
            mSmallerScreenSize = size.width();
        } else {
            mSmallerScreenSize = size.height();
        }
        mPortImgScreenHeight = 9 * mSmallerScreenSize / 16;

        Intent intent = getIntent();
        // mExportItems must be set before setListView, whose updateScreenShot starts the
        // background screenshot load and whose later steps look up screenshots through
        // getFirstScreenShot.
        mExportItems = intent.getParcelableArrayListExtra("export_data");
        mFacebookAccHelper = new FacebookAccountHelper(mContext);
        mTwitterAccHelper = new TwitterAccountHelper(mContext);
        mWeiboAccHelper = new WeiboAccountHelper(mContext);

        initActionBar();

        ThemeColorResolver.registerThemeChangeObserver(this, 0, mInitialThemeObserver);
        // Fills mResultList before setListView creates the list adapter; setListView also needs
        // mPortImgScreenHeight, computed above.
        initShareDestinationList();
        setListView();
        setupFooter();

        // These extras are copied into fields and into mArticle, and doGotoNextPage forwards them
        // to PublishActivity under the same keys.
        mAccountName = getIntent().getStringExtra("export_account");
        mAuthToken = getIntent().getStringExtra("export_auth_token");
        mExportItems = getIntent().getParcelableArrayListExtra("export_data");
        mTitle = getIntent().getStringExtra("export_title");

        mNoteId = getIntent().getIntExtra("export_note_id", -1);

        mExporterWorkspace = getIntent().getStringExtra("exporter_workspace");
        mArticle.title = mTitle;
        mArticle.fileName = "open_graph_thumb.jpg";
        mArticle.content = getIntent().getStringExtra("export_index");
        mArticle.status = getIntent().getIntExtra("export_content_height", 0);
        mArticle.folderId = "article.html";

        String pstateValue = getIntent().getStringExtra("export_ps_state");
        // Reads the preprocess state name from the intent and keeps only whether it is
        // NeedRequestPermission.
        mNeedRequestPermission = PreprocessStatus.valueOf(pstateValue) == PreprocessStatus.NeedRequestPermission ? true : false;

        // Starts an availability check right away with no callback, so the service state can be
        // known before the user presses Done.
        callServiceCheckTask(null);

        ThemeColorResolver.registerThemeChangeObserver(this, 1, mThemeChangeObserver);
        ThemeColorResolver.registerThemeChangeObserver(this, 0, mThemeChangeObserver);

        // The footer style and portrait mode are changed only when the China Sense feature is
        // supported and a footer exists.
        mFooterBar = getFooter();
        if (NoteUtils.supportsChinaSenseFeature()) {
            if (mFooterBar != null) {
                mFooterBar.setBackgroundStyleMode(9);
            }
        }

        switchFooterBarPadding(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LucyApplication.enableDebugging();
        StorageUtils.checkStorage(this, false, true);
        Logger2.logDebug(TAG, "onResume");

        ThemeColorResolver.applyThemeResources((Context) this, 0);
        // A font scale that differs from the one saved in onCreate or onConfigurationChanged, or a
        // theme change flagged by an observer, triggers a posted recreate so it runs after
        // onResume returns.
        if (ConfigChangeHelper.isFontScaleChanged(this, mHtcFontScale)
                || mIsThemeCahnged) {
            Logger2.logDebug(TAG, "PublishManActivity, Fontscale Changed or Theme Changed");
            mHandler.post(new ThemeRecreateRunnable(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LucyApplication.disableDebugging();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters every observer registration made in onCreate, so no observer outlives the
        // activity.
        ThemeColorResolver.unregisterThemeChangeObserver(1, mThemeChangeObserver);
        ThemeColorResolver.unregisterThemeChangeObserver(0, mThemeChangeObserver);
        ThemeColorResolver.unregisterThemeChangeObserver(0, mInitialThemeObserver);
    }

    @Override
    protected void onStop() {
        Logger2.logDebug(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.logDebug(TAG, "onActivityResult:: requestCode: " + requestCode + " resultCode: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Any exception from a result branch is logged and swallowed, so a bad result never
        // crashes the activity.
        try {
            switch (requestCode) {
                // Facebook SSO result: on success the token is fetched again, at most
                // mFBretryTokenCount (5) times over the activity's life; on failure Facebook is
                // unchecked and dropped from the selected set.
                case REQUEST_FB_TOKEN:
                    if (RESULT_OK == resultCode) {
                        Logger2.logDebug(TAG, "get Facebook token");
                        if (mFBretryTokenCount > 0) {
                            mFBretryTokenCount--;
                            getFacebookToken();
                        }
                    } else {
                        mFacebookCheckBox.setChecked(false);
                        if (mSelectedDestList.contains("com.facebook.katana")) {
                            mSelectedDestList.remove("com.facebook.katana");
                        }
                        Logger2.logDebug(TAG, "get facebook token failed, result code:: " + resultCode);
                    }
                    break;
                case REQUEST_AUTHORIZATION:
                    // Drive authorization counts as passed only with RESULT_OK and non-empty
                    // extras; otherwise an error dialog replaces the progress dialog.
                    if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                        Logger2.logInfo(TAG, "gdrive auth passed");
                        gotoNextPage();
                    } else {
                        Logger2.logError(TAG, "failed to authorize account for cloud share");
                        showExportErrorDialog(R.string.export_signin_failed);
                        dismissProgressDialog();
                    }
                    break;
            }
        } catch (Exception ex) {
            Logger2.logDebug(TAG, "[Exception]::" + ex.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        ConfigChangeHelper.applyFontScale(this); //need to be called on configuration changed too..
        mHtcFontScale = getResources().getConfiguration().fontScale;
        Display dis = getWindowManager().getDefaultDisplay();

        int rotation = dis.getRotation();
        mIsPortrait = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
        // mTopView exists only after setListView; the keyboard is hidden and the preview reloaded
        // because the header layout differs between orientations.
        if (mTopView != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mTopView.getWindowToken(), 0);
            }
            updateScreenShot();
        }
        super.onConfigurationChanged(newConfig);
        updateThemeBackground(newConfig);
        // Keeps a running action mode's background in step with the new orientation; mActionMode
        // is tracked by onActionModeStarted and onActionModeFinished.
        if (mActionMode != null) {
            ActionModeHelper.setBackground(this, mActionMode, NoteUtils.getActivityBackground(this, newConfig.orientation));
        }
        switchFooterBarPadding(newConfig.orientation);
    }

    @Override
    public void onMultiWindowModeChanged(final boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        updateThemeBackground(getResources().getConfiguration());
    }

    /**
     * Reapplies theme resources, the status bar and the action bar background for the given
     * orientation; also used when multi-window mode changes.
     */
    private void updateThemeBackground(final Configuration configuration) {
        ThemeColorResolver.updateCommonResources(PublishMainActivity.this);
        NoteUtils.updateStatusBarBackground(getWindow(), configuration.orientation);
        if (mActionBarExt != null) {
            mActionBarExt.setBackground(NoteUtils.getActivityBackground(PublishMainActivity.this, configuration.orientation));
        }
    }

    /**
     * Does nothing unless the China Sense feature is on and the footer exists; otherwise switches
     * the footer between portrait and landscape modes.
     */
    void switchFooterBarPadding(int orientation) {
        if (!NoteUtils.supportsChinaSenseFeature() || mFooterBar == null) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mFooterBar.setPortraitMode(true);
        } else {
            mFooterBar.setPortraitMode(false);
        }
    }

    private void updateScreenShot() {
        // Skips all view work once the activity is finishing, since a background load would only
        // touch views being torn down.
        if (isFinishing()) {
            return;
        }
        setNextBtnEnabled(true);
        ImageView screenshot = (ImageView)mTopView.findViewById(R.id.imageview_screenshot);
        ImageView divider = (ImageView)findViewById(R.id.ver_divider);
        // Portrait shows the screenshot inside the list header; landscape hides it and shows the
        // left-side image pane and its divider instead.
        screenshot.setVisibility(mIsPortrait ? View.VISIBLE : View.GONE);
        if (mLeftLayout != null) {
            mLeftLayout.setVisibility(!mIsPortrait ? View.VISIBLE : View.GONE);
        }
        if (divider != null) {
            divider.setVisibility(!mIsPortrait ? View.VISIBLE : View.GONE);
        }

        // Loads the first screenshot in the background
        new Thread(new ScreenshotTask(this)).start();
    }

    // 1. mCropBitmap_P
    // 2. mLand_W, mLand_H, mCropBitmap_L
    // 3. mBmp copy to mCropBitmap_P, mCropBitmap_L or release
    // 4. set bitmap to ImageView
    final void cropBitmap(boolean orientationChanged) {
        // Needs the full screenshot; once mBmp has been recycled after both crops were made, later
        // calls stop here and the views keep their current crops.
        if (mBmp == null) {
            Logger2.logError("Lucy", "[cropBitmap]mBmp is NULL");
            return;
        }

        // Portrait   1. mCropBitmap_P
        // Landscape  2. mLand_W, mLand_H, mCropBitmap_L
        ImageView portrait = (ImageView)mTopView.findViewById(R.id.imageview_screenshot);
        // The portrait crop is built only once, at the smaller screen side by 9/16 of it, and
        // reused for later calls.
        int port_W = mSmallerScreenSize;
        int port_H = mPortImgScreenHeight;
        if (mCropBitmap_P == null) {
            // Portrait : Smaller side & 16:9
            try {
                // Bitmap creation can run out of memory; the error is logged and the method stops
                // without setting any image.
                mCropBitmap_P = Bitmap.createBitmap(port_W, port_H, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError oom) {
                Logger2.logErrorThrowable(TAG, "Unable to create crop bitmap. OutOfMemoryError.", oom);
            }
            if (mCropBitmap_P == null) {
                Logger2.logError("Lucy", "[cropBitmap]mCropBitmap_P is NULL");
                return;
            }

            drawBitmap(mCropBitmap_P, port_W, port_H);
        }

        if (!mIsPortrait) {
            // The left pane's measured size is taken only when the orientation changed; the
            // landscape crop is then built once at that size.
            if (orientationChanged && mLeftLayout != null) {
                mLand_W = mLeftLayout.getWidth();
                mLand_H = mLeftLayout.getHeight();
            }

            int land_W = mLand_W;
            int land_H = mLand_H;

            if (mCropBitmap_L == null) {
                try {
                    mCropBitmap_L = Bitmap.createBitmap(land_W, land_H, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError oom) {
                    Logger2.logErrorThrowable(TAG, "Unable to create crop bitmap. OutOfMemoryError.", oom);
                }
                if (mCropBitmap_L == null) {
                    Logger2.logError("Lucy", "[cropBitmap]mCropBitmap_L is NULL");
                    return;
                }

                drawBitmap(mCropBitmap_L, land_W, land_H);
            }
        }

        // mBmp is kept until both crops exist, so after a single crop the other orientation can
        // still be cut from it later.
        if (mBmp != null && mCropBitmap_P != null && mCropBitmap_L != null) {
            mBmp.recycle();
            mBmp = null;
        }

        // Sets whichever crops exist; visibility was already chosen by updateScreenShot.
        if (portrait != null && mCropBitmap_P != null) {
            portrait.setImageBitmap(mCropBitmap_P);
        }
        if (mLeftView != null && mCropBitmap_L != null) {
            mLeftView.setImageBitmap(mCropBitmap_L);
        }
    }

    /**
     * Draws the top-left part of mBmp into the target bitmap, scaled to fill it; if mBmp is
     * shorter than the target, the source is cut to mBmp's height and a width with the target's
     * aspect ratio. For a 1080x607 target and a 400-pixel-high mBmp, the source is 711x400
     * (1080*400/607), stretched to 1080x607.
     */
    private void drawBitmap(final Bitmap bitmap, final int width, final int height) {
        if (null != bitmap) {
            Canvas canvas = new Canvas(bitmap);
            Rect dstRect = new Rect();
            dstRect.top = 0;
            dstRect.left = 0;
            dstRect.right = width;
            dstRect.bottom = height;

            // by which part of original bitmap to cvert to
            Rect srcRect = new Rect(dstRect);
            if (mBmp.getHeight() < height) {
                srcRect.bottom = mBmp.getHeight();
                srcRect.right = width * srcRect.bottom / height;
            }

            canvas.drawBitmap(mBmp, srcRect, dstRect, new Paint());
        }
    }

    /**
     * Returns the path of the first SCREENSHOT export item, or an empty string when there are no
     * items or no screenshot.
     */
    final String getFirstScreenShot() {
        if (mExportItems != null) {
            for (ExportItem item : mExportItems) {
                if (item.type == ExportType.SCREENSHOT) {
                    return item.path;
                }
            }
        }

        return "";
    }

    /**
     * Wires the description box in mTopView, so it must run after mTopView is inflated.
     */
    private void setupDescription() {
        if (mTopView == null) {
            Logger2.logError(TAG, "setupDescription(), mTopView is null");
            return;
        }

        final HtcEditText desc = (HtcEditText)mTopView.findViewById(R.id.description);
        if (desc == null) {
            Logger2.logError(TAG, "setupDescription(), description is null");
            return;
        }

        // The watcher is given the field itself; the filter array below replaces any filters the
        // view already had.
        desc.addTextChangedListener(new TagHighlightWatcher(this, desc));
        // Set character length filter
        final int maxLength = 64;
        // Limits the description to 64 characters through DescriptionLengthFilter.
        desc.setFilters(new InputFilter[] {
            new DescriptionLengthFilter(this, maxLength)
        });
    }

    /**
     * Inflates the header (screenshot, description, blog checkbox, "share to" separator) and adds
     * it to the destination list, then attaches the adapter and click listener.
     */
    private void setListView() {
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTopView = (ViewGroup)mInflater.inflate(R.layout.specific_blog_top, null);
        if (mTopView == null) {
            return;
        }

        ImageView imageView = (ImageView)mTopView.findViewById(R.id.imageview_screenshot);
        // The header screenshot is given the portrait crop height, mPortImgScreenHeight, so the
        // image fits the 16:9 crop.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mPortImgScreenHeight));

        setupDescription();

        mShareDestListLayout = (HtcListView)findViewById(R.id.layout_share_dest);
        mLeftView = (ImageView)findViewById(R.id.image);
        mLeftLayout = (LinearLayout)findViewById(R.id.image_layout);
        HtcListItem blogItm = (HtcListItem)mTopView.findViewById(R.id.publish);
        HtcListItem2LineText text = (HtcListItem2LineText)mTopView.findViewById(R.id.publish_text);
        text.setPrimaryText(R.string.publish_description_check_title);
        text.setSecondaryText(R.string.publish_description_check_content);
        text.setSecondaryTextSingleLine(false);
        mPublishToBlogCheckBox = (HtcCheckBox)mTopView.findViewById(R.id.publish_check);
        // Publishing to the blog starts checked; doGotoNextPage forwards the checkbox state as
        // flag_publish_to_blog.
        mPublishToBlogCheckBox.setChecked(true);
        blogItm.setLastComponentAlign(true);
        blogItm.setOnClickListener(mPublishClickListener);

        HtcListItemSeparator separatorItm = (HtcListItemSeparator)mTopView.findViewById(R.id.share_to);
        separatorItm.setText(0, R.string.btn_shareto);
        // The header is added as a non-selectable item, so list clicks reach only destination
        // rows.
        mShareDestListLayout.addHeaderView(mTopView, null, false);
        mShareDestListLayout.setVisibility(View.VISIBLE);
        mShareDestListLayout.invalidate();

        DestListAdapter adapter = new DestListAdapter(this);
        mShareDestListLayout.setAdapter(adapter);
        mShareDestListLayout.setOnItemClickListener(new ShareDestItemClickListener(this));

        // Starts the first screenshot load now that mTopView and the left pane views have been
        // found.
        updateScreenShot();
        setDividerControll();
    }

    // Override theme drawable
    private void setDividerControll() {
        mShareDestListLayout.setDividerController(new ActivityResourceProvider(this));
    }

    /**
     * Preferred destinations in display order; each SelectableItem keeps its position, which
     * initShareDestinationList uses as a slot index.
     */
    private ArrayList<SelectableItem> getDefaultShareDestinationList() {
        ArrayList<SelectableItem> preferItems = new ArrayList<SelectableItem>();
        int prefer_idx = 0;
        preferItems.add(new SelectableItem(this, "com.facebook.katana", prefer_idx++, true));
        preferItems.add(new SelectableItem(this, "com.twitter.android", prefer_idx++, true));
        preferItems.add(new SelectableItem(this, "com.sina.weibo", prefer_idx++, true));
        return preferItems;
    }

    /**
     * Uses the share module's ResolveInfoAdapter for apps that handle the intent; if it yields
     * nothing, falls back to querying the PackageManager directly.
     */
    private List<ResolveInfo> getShareIntentList(Intent intent) {
        List<Intent> intentList = new ArrayList<Intent>(1);
        intentList.add(intent);
        List<ResolveInfo> resolveInfo = null;
        TypedArray styleObtain = getTheme().obtainStyledAttributes(null, ShareViaStyleables.HtcShareVia,
                                 R.attr.htcShareViaStyle, R.style.HtcShareVia_Light);
        final int listItemStyleId = styleObtain.getResourceId(2, R.style.list_body_primary_xs);
        styleObtain.recycle();
        ResolveInfoAdapter htcShareInfoAdapter = new ResolveInfoAdapter(intentList, null, null, this, listItemStyleId, true);

        if (htcShareInfoAdapter.getCount() <= 0) {
            Logger2.logError(TAG, "getShareIntentList ==> Can't get share intent list from HTC share module.");

            // Get from package manager.
            PackageManager packageManager = getPackageManager();
            resolveInfo = packageManager.queryIntentActivities(intent, 1);
        } else {
            resolveInfo = new ArrayList<ResolveInfo>(htcShareInfoAdapter.getCount());

            // Copies the adapter's entries in adapter order.
            for (int idx = 0; idx < htcShareInfoAdapter.getCount(); idx++) {
                resolveInfo.add(htcShareInfoAdapter.getResolveInfo(idx));
            }
        }

        return resolveInfo;
    }

    /**
     * Builds mResultList: preferred destinations in their fixed order, then other apps in resolver
     * order, with unfilled slots dropped.
     */
    private void initShareDestinationList() {
        Logger2.logDebug(TAG, "initShareDestinationList()");

        long startTime = System.currentTimeMillis();
        // Only apps that accept plain text via ACTION_SEND are offered as destinations.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setType("text/plain");

        List<ResolveInfo> resolveInfo = getShareIntentList(sendIntent);
        Logger2.logDebug(TAG, "resolveInfo.size::" + resolveInfo.size());

        ArrayList<SparseArray<Object>> resultList1;
        ArrayList<SparseArray<Object>> resultList2;
        ArrayList<SelectableItem> preferItems = getDefaultShareDestinationList();
        Logger2.logDebug(TAG, "preferItems.size:" + preferItems.size());

        // Pre-sized with one more null slot than there are preferred items, so each preferred
        // match can be placed by index + 1 whatever order the resolver returns.
        resultList1 = new ArrayList<SparseArray<Object>>(preferItems.size());
        resultList2 = new ArrayList<SparseArray<Object>>();

        // Prepare resultList for adapter. A separator at 0th position, others in follwoing possitions.
        for (int index = 0; index < (preferItems.size() + 1); index++) {
            resultList1.add(null);
        }

        SparseArray<Object> targetItem;

        // Example: the resolver returns Weibo, Facebook, then a mail app; the slots become [null,
        // Facebook, null, Weibo], the extras [mail], and mResultList ends as [Facebook, Weibo,
        // mail].
        for (ResolveInfo ri : resolveInfo) {
            targetItem = new SparseArray<Object>();
            boolean isPrefered = false;

            SelectableItem selItem = null;
            // Matching is a substring test on the package name; the first preferred label found
            // wins.
            for (SelectableItem item : preferItems) {
                if (ri.activityInfo.packageName.contains(item.label)) {
                    isPrefered = true;
                    selItem = item;
                    break;
                }
            }
            if (isPrefered) {
                if (selItem.label.contains("com.google.android.gm")) {
                    // Gmail
                    targetItem.put(TYPE_DEST_EXTRA, ri);
                } else {
                    // HTC SNS
                    targetItem.put(TYPE_DEST_HTC, ri);
                }

                // Places the entry at the preferred item's fixed position, shifted past slot 0.
                resultList1.set(selItem.index + 1, targetItem);
            } else {
                // Apps that are not preferred are kept as extras, except Google Drive and the
                // Weibo plugin, which are left out.
                if (ri.activityInfo.packageName.contains("com.google.android.apps.docs")
                        || ri.activityInfo.packageName.contains(HTC_WEIBO_PLUGIN_PACKAGE_NAME)) {
                    // Skip Google Drive and the HTC Weibo plugin
                } else {
                    // Extra for unknown destination
                    targetItem.put(TYPE_DEST_EXTRA, ri);
                    resultList2.add(targetItem);
                }
            }
            // Removing the matched item means a second app matching the same label falls through
            // to the extras; for non-preferred apps selItem is null and the list is unchanged.
            preferItems.remove(selItem);
        }

        // Append extra
        for (SparseArray<Object> item : resultList2) {
            resultList1.add(item);
        }

        // Some item is null, remove it.
        mResultList = new ArrayList<SparseArray<Object>>();
        // Slots left null by missing preferred apps, and slot 0, are dropped here.
        for (SparseArray<Object> item : resultList1) {
            if (item != null) {
                mResultList.add(item);
            }
        }

        Logger2.logDebug(TAG, "mResultList.size::" + resultList1.size() + ", spent time::" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Sets up the action bar with a back button and a title; the title shows the Drive share
     * string when Drive is in use, otherwise the other share string.
     */
    private void initActionBar() {

        mActionBarExt = new ActionBarExt(getWindow(), getActionBar());
        mActionBarExt.getCustomContainer().setBackUpEnabled(true);
        mActionBarExt.setBackground(NoteUtils.getActivityBackground(this, getResources().getConfiguration().orientation));

        String name = getString(LucyPreferences.isUseGDrive(this) ? R.string.title_share : R.string.title_share_htcshare);
        setTitleText(name);

        mActionBarExt.getCustomContainer().setBackUpOnClickListener(new BackClickListener(PublishMainActivity.this));
    }

    @Override
    public void onActionModeStarted(android.view.ActionMode mode) {
        // Kept so onConfigurationChanged can repaint the action mode background.
        mActionMode = mode;
        ActionModeHelper.setBackground(this, mode, NoteUtils.getActivityBackground(this, getResources().getConfiguration().orientation));
    }

    @Override
    public void onActionModeFinished(android.view.ActionMode mode) {
        mActionMode = null;
    }

    /**
     * Footer buttons: Done runs NextBtnListener, Cancel runs ExportClickListener.
     */
    private void setupFooter() {
        setNextBtnText(R.string.operation_done);

        setBackBtnText(R.string.select_cancel);
        setBackBtnOnClickListener(new ExportClickListener(PublishMainActivity.this));
        setNextBtnOnClickListener(new NextBtnListener(PublishMainActivity.this));
    }

    /**
     * Stops when no account name arrived in the intent; otherwise picks the Drive or the
     * share-service path, each run on its own thread.
     */
    final void checkAccount() {
        if (mAccountName == null) {
            Logger2.logError("Lucy", "null google account, failed to continue ... ");
            return;
        }

        if (LucyPreferences.isUseGDrive(this)) {
            tryGoogleAPI(mAccountName);
        } else {
            tryHtcShareAPI(mAccountName);
        }

    }

    /**
     * Closes any progress dialog, then continues only when the service has reported it is
     * available; otherwise the check runs again and TaskCheckListener decides whether to continue.
     */
    final void gotoNextPage() {
        dismissProgressDialog();
        // If the service has not yet confirmed availability, the check runs again and
        // TaskCheckListener decides whether to continue.
        if (!mIsAvailableToUpload) {
            callServiceCheckTask(new TaskCheckListener(this));
        } else {
            doGotoNextPage();
        }
    }

    /**
     * Rewrites target.content around each recorded hashtag span; mSharpMarkLenght counts
     * characters already inserted, so later spans shift by that amount to stay aligned.
     */
    private void addTagsToContent(PublishShareItem target, boolean shouldAddSharpMark) {
        int startIdx;
        int endIdx;
        int mSharpMarkLenght = 0;

        try {
            for (int i = 0; i < mTagsIndexEnd.size(); i ++) {
                startIdx = mTagsIndexStart.get(i) + mSharpMarkLenght;
                endIdx = mTagsIndexEnd.get(i) + mSharpMarkLenght;

                // Weibo closes each tag with a trailing '#': "a #foo b #bar" with ends at 6 and 13
                // becomes "a #foo#" after the first insert, and the second end moves to 14, giving
                // "a #foo# b #bar#".
                if (shouldAddSharpMark) { // For Sina weibo
                    target.content = new StringBuilder(target.content)
                               .insert(endIdx, "#").toString();
                    mSharpMarkLenght += 1;
                } else {
                    // For other services a tag not at the start gets a space before it when none
                    // is there: "see#foo bar" with the tag from 3 to 7 becomes "see #foo bar", and
                    // the end moves to 8.
                    if (startIdx != 0 && !(String.valueOf(target.content.charAt(startIdx - 1))).equals(" ")) {
                        target.content = new StringBuilder(target.content)
                                   .insert(startIdx, " ").toString();
                        mSharpMarkLenght += 1;
                        startIdx += 1;
                        endIdx += 1;
                    }

                    // Then makes sure a space follows the tag; an existing space adds nothing.
                    if (!(String.valueOf(target.content.charAt(endIdx))).equals(" ")) {
                        target.content = new StringBuilder(target.content)
                                   .insert(endIdx, " ").toString();
                        mSharpMarkLenght += 1;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as an index past the end of the text, is caught and ends the
            // loop, leaving the content as padded so far.
            e.printStackTrace();
        }

    }

    // Call content list and selected list, then start activity
    final void doGotoNextPage() {
        // Nothing is started once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // Resets availability so the next publish attempt must pass the service check again.
        updateServiceAvailabitliy(false);
        dismissProgressDialog();

        HtcEditText descriptionEditText = (HtcEditText)findViewById(R.id.description);
        String content = descriptionEditText.getText().toString();

        // The portrait crop must exist before publishing; without it the method returns and no
        // next screen opens.
        if (mCropBitmap_P == null) {
            Logger2.logError("Lucy", "doGotoNextPage, mCropBitmap_P is null");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, PublishActivity.class);

        intent.putParcelableArrayListExtra("export_data", mExportItems);
        intent.putExtra("export_account", mAccountName);
        intent.putExtra("export_auth_token", mAuthToken);
        intent.putExtra("export_title", mTitle);
        intent.putExtra("export_note_id", mNoteId);
        // mArticle carries the title, thumbnail name, index content and the other fields filled in
        // onCreate.
        intent.putExtra("export_article", mArticle);

        intent.putExtra("exporter_workspace", mExporterWorkspace);
        intent.putExtra("flag_publish_to_blog", mPublishToBlogCheckBox.isChecked());
        ArrayList<PublishShareItem> publishList = new ArrayList<PublishShareItem>();

        // One PublishShareItem per selected destination, all sharing the description text and
        // title; destinations other than the three social services get no credentials and no tag
        // changes.
        for (String destName : mSelectedDestList) {
            try {
                PublishShareItem item = new PublishShareItem();
                item.destination = destName;
                item.content = content;
                item.title = mTitle;
                item.description = "HTC Scribble Blog";

                // Facebook credentials are the stored token and user id as JSON; these are empty
                // unless getFacebookToken succeeded on this screen.
                if (item.destination.equals("com.facebook.katana")) {
                    JSONObject fbObject = new JSONObject();
                    fbObject.put("token", LucyPreferences.getFacebookToken(this));
                    fbObject.put("userId", LucyPreferences.getFacebookUid(this));
                    item.credentials = fbObject.toString();
                    addTagsToContent(item, false);
                } else if (item.destination.equals("com.twitter.android")) {
                    JSONObject twObject = new JSONObject();
                    twObject.put("key", LucyPreferences.getTwitterKey(this));
                    twObject.put("secret", LucyPreferences.getTwitterSecret(this));
                    twObject.put("token", LucyPreferences.getTwitterToken(this));
                    twObject.put("tokensecret", LucyPreferences.getTwitterTokenSecret(this));
                    item.credentials = twObject.toString();
                    // Twitter and Weibo attach an image: the first thumbnail whose path with
                    // ".export" replaced by ".file_share" names an existing file.
                    for (ExportItem ei : mExportItems) {
                        if (ei.type != ExportType.THUMBNAIL || TextUtils.isEmpty(ei.path)) {
                            continue;
                        }
                        String thumb = ei.path.replace(".export", ".file_share");
                        if (new File(thumb).exists()) {
                            item.imagePath = thumb;
                            break;
                        }
                    }
                    addTagsToContent(item, false);
                } else if (item.destination.contains("com.sina.weibo")) {
                    JSONObject weiboObject = new JSONObject();
                    weiboObject.put("token", LucyPreferences.getWeiboToken(this));
                    item.credentials = weiboObject.toString();
                    for (ExportItem ei : mExportItems) {
                        if (ei.type != ExportType.THUMBNAIL || TextUtils.isEmpty(ei.path)) {
                            continue;
                        }
                        String thumb = ei.path.replace(".export", ".file_share");
                        if (new File(thumb).exists()) {
                            item.imagePath = thumb;
                            break;
                        }
                    }

                    addTagsToContent(item, true);
                }

                // An item is added only when its JSON was built without a JSONException.
                publishList.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        intent.putParcelableArrayListExtra("export_share_list", publishList);
        startActivity(intent);

        setNextBtnEnabled(true);
        // The picker closes after handing off, so going back from the publish screen skips it.
        finish();
    }

    /**
     * Runs GoogleApiTask on a new thread so the account check stays off the UI thread.
     */
    private void tryGoogleAPI(String account) {
        Thread thread = new Thread(new GoogleApiTask(this, account));
        thread.start();
    }

    /**
     * Runs PermissionCheckRunnable on a new thread for the share-service account.
     */
    private void tryHtcShareAPI(String account) {
        Thread thread = new Thread(new PermissionCheckRunnable(this, account));
        thread.start();
    }

    /**
     * Drops any progress dialog and builds an error dialog titled with the share title; the last
     * step goes through runOnUiThread, so callers off the main thread can use it.
     */
    final void showExportErrorDialog(final int resid) {
        dismissProgressDialog();

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.share_note_progress_title);
        builder.setMessage(resid);

        builder.setPositiveButton(R.string.select_ok, null);
        runOnUiThread(new DismissAndEnableRunnable(this, builder));
    }

    /**
     * Only the dialog stored in mProgressDialog is closed; the field is cleared so repeated calls
     * do nothing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Shows a 0..100 progress dialog that neither back nor outside touches can cancel; callers
     * must store it in mProgressDialog for dismissProgressDialog to close it.
     */
    final ProgressDialog buildExportProgressDialog() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(0);
        pd.setMax(100);
        pd.setProgress(0);
        pd.setTitle(getResources().getString(R.string.export_dialog_title));
        pd.setMessage(getResources().getString(R.string.export_dialog_msg));
        pd.show();

        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);

        return pd;
    }

    /**
     * Limits how many times a successful SSO result triggers another token fetch.
     */
    private int mFBretryTokenCount = 5;

    /**
     * Stores the Facebook token and user id when the account helper has a token; otherwise, or
     * when the lookup throws IOException or IllegalStateException, launches the SSO activity for
     * REQUEST_FB_TOKEN, and opens the plugin's store page when no activity handles it.
     */
    void getFacebookToken() {
        Intent facebookIntent = new Intent("com.htc.socialnetwork.facebook.sso");
        try {
            FacebookAccount fbAccount = mFacebookAccHelper.getAccount();
            if ("" != fbAccount.getToken()) {
                LucyPreferences.setFacebookToken(this, fbAccount.getToken());
                LucyPreferences.setFacebookUid(this ,fbAccount.getUserId());
            } else {
                Logger2.logDebug(TAG, "No Facebook account exist!");
                try {
                    startActivityForResult(facebookIntent, REQUEST_FB_TOKEN);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // Just open market page
                    NoteUtils.openMarketPage(this, HTC_FACEBOOK_PLUGIN_PACKAGE_NAME);
                    return;
                }
            }
        } catch (IOException e) {
            Logger2.logError(TAG, "IOException:: " + e.getMessage());
            try {
                startActivityForResult(facebookIntent, REQUEST_FB_TOKEN);
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
                NoteUtils.openMarketPage(this, HTC_FACEBOOK_PLUGIN_PACKAGE_NAME);
            }
        } catch (IllegalStateException e) {
            Logger2.logError(TAG, "IOException:: " + e.getMessage());
            try {
                startActivityForResult(facebookIntent, REQUEST_FB_TOKEN);
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
                NoteUtils.openMarketPage(this, HTC_FACEBOOK_PLUGIN_PACKAGE_NAME);
            }
        }

    }

    /**
     * Empties the stored Facebook token and user id; run in onCreate before any fetch.
     */
    private void cleanFacebookToken() {
        LucyPreferences.setFacebookToken(this, "");
        LucyPreferences.setFacebookUid(this ,"");
    }

    /**
     * Copies the four Twitter values from the account helper; if that throws IOException, clears
     * them and starts the plugin's login screen, or opens its store page when the plugin is not
     * installed.
     */
    void getTwitterToken() {
        Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
        twitterIntent.setClassName(HTC_TWITTER_PLUGIN_PACKAGE_NAME,
                                   "com.htc.htctwitter.sso.LoginActivity");
        try {
            setTwitterToken();
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.logWarn(TAG, "start twitter login/auth flow");
            cleanTwitterToken();
            try {
                startActivity(twitterIntent);
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
                NoteUtils.openMarketPage(this, HTC_TWITTER_PLUGIN_PACKAGE_NAME);
            }
        }
    }

    /**
     * Empties all four Twitter values, so a failed fetch never leaves a partial set behind.
     */
    private void cleanTwitterToken() {
        LucyPreferences.setTwitterKey(this, "");
        LucyPreferences.setTwitterSecret(this ,"");
        LucyPreferences.setTwitterToken(this, "");
        LucyPreferences.setTwitterTokenSecret(this ,"");
    }

    /**
     * Any IOException from the helper leaves the preferences as they were before the call.
     */
    private void setTwitterToken() throws IOException {
        TwitterToken twitterToken = mTwitterAccHelper.getToken();
        LucyPreferences.setTwitterKey(this, twitterToken.getKey());
        LucyPreferences.setTwitterSecret(this, twitterToken.getSecret());
        LucyPreferences.setTwitterToken(this, twitterToken.getToken());
        LucyPreferences.setTwitterTokenSecret(this, twitterToken.getTokenSecret());
    }

    /**
     * Copies the Weibo token from the account helper; on IOException clears it and starts the
     * plugin's SSO screen, or opens the plugin's store page when it is missing.
     */
    void getWeiboToken() {
        Intent WeiboIntent = new Intent(Intent.ACTION_VIEW);
        WeiboIntent.setClassName(HTC_WEIBO_PLUGIN_PACKAGE_NAME,
                                 "com.htc.sense.weiboplugin.sso.WeiboSSOActivity");
        try {
            setWeiboToken();
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.logWarn(TAG, "token is not available, start weibo login/auth flow");
            cleanWeiboToken();
            try {
                startActivity(WeiboIntent);
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
                NoteUtils.openMarketPage(this, HTC_WEIBO_PLUGIN_PACKAGE_NAME);
            }
        }
    }

    /**
     * Empties the stored Weibo token; run in onCreate and when a token fetch fails.
     */
    private void cleanWeiboToken() {
        LucyPreferences.setWeiboToken(this, "");
    }

    private void setWeiboToken() throws IOException {
        AccessToken weiboToken = mWeiboAccHelper.getToken();
        LucyPreferences.setWeiboToken(this, weiboToken.getToken());
    }
}
