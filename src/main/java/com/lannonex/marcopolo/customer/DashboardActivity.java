/*
 * Runs the app's home screen: it shows a pager of teaser images, a row of navigation buttons, and
 * the signed-in state of the customer. On creation it first fetches the current web URLs and
 * stores them in the shared Constants fields, then logs in again with saved credentials if there
 * are any, while a separate request fetches the teaser list. Each teaser image is loaded from the
 * local cache or downloaded, scaled and cached; a shared counter detects when every image has
 * settled, and only teasers with a cached file are shown. Button visibility follows the stored
 * customer and loyalty IDs and is refreshed on start, after a login response and on each login
 * broadcast.
 */
package com.lannonex.marcopolo.customer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lannonex.marcopolo.customer.adapter.TeasersAdapter;
import com.lannonex.marcopolo.customer.apiclient.GetTeasersRequest;
import com.lannonex.marcopolo.customer.apiclient.GetUpToDateUrlsRequest;
import com.lannonex.marcopolo.customer.apiclient.MarcoPoloSpiceService;
import com.lannonex.marcopolo.customer.apiclient.TeasersResponse;
import com.lannonex.marcopolo.customer.model.Teaser;
import com.lannonex.marcopolo.customer.ui.CustomProgressDialog;
import com.lannonex.marcopolo.customer.util.CommonUtils;
import com.lannonex.marcopolo.customer.util.Constants;
import com.lannonex.marcopolo.customer.util.LogInUtils;
import com.lannonex.marcopolo.customer.util.TeaserUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = DashboardActivity.class.getSimpleName();

    //List of app Teasers
    private List<Teaser> mTeasers = new ArrayList<Teaser>();
    /**
     * Pager adapter that reads mTeasers directly, so the list must be pruned before
     * notifyDataSetChanged is called.
     */
    private TeasersAdapter mAdapter;
    /**
     * Created in updateAppUrls and dismissed either by logInIfNeeded when no credentials are saved
     * or by CustomerRequestListener once the login request finishes.
     */
    private Dialog mProgressDialog;

    private ImageView mDefaultTeaser;
    private View mTeaserProgress;
    private ImageView mTeaserProgressImage;

    /**
     * Must be started in onCreate before any execute call; it is stopped again in onDestroy.
     */
    protected SpiceManager spiceManager = new SpiceManager(MarcoPoloSpiceService.class);
    /**
     * Holds strong references to pending Picasso targets, because Picasso keeps only a weak
     * reference to a Target and an unreferenced one could be collected before its callback runs.
     */
    private List<Target> mTargets = new ArrayList<Target>(3);
    /**
     * Number of teaser images still pending; each teaser decrements it exactly once, whether the
     * image came from the cache, finished downloading or failed.
     */
    private int mTeaserLeftCounter;

    /**
     * Registered in onStart and unregistered in onStop, so login broadcasts are only handled while
     * the activity is visible.
     */
    protected LogInEventReceiver mLogInEventReceiver;

    // dashboard buttons
    private Button mRegisterButton;
    private Button mLoginButton;
    private Button mCardButton;
    private Button mIssuesButton;
    private Button mAccountButton;

    private ViewPager pager;

    private RadioGroup rgCircles;

    /**
     * Image loader backed by an OkHttp client limited to HTTP/1.1; getPicasso shares it outside
     * this class.
     */
    private Picasso mPicasso;

    private Typeface newsGothic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        //enable Crashlytics unless we're running in debug mode
        if (!CommonUtils.isDebug(this)) {
            // Crash reporting starts only in non-debug builds.
            Crashlytics.start(this);
        }

        setContentView(R.layout.dashboard_activity);

        // use HTTP/1.1 only for image loading
        OkHttpClient client = getOkHttpClient();
        client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
        mPicasso = new Picasso.Builder(this)
                .downloader(new OkHttpDownloader(client)).build();
        // Started before updateAppUrls and performTeasersRequest below, which both queue requests
        // on this manager.
        spiceManager.start(this);

        newsGothic = Typeface.createFromAsset(getAssets(), "fonts/NewsGothic-DemiBold.otf");

        // initUI needs newsGothic, so the typeface must be loaded first.
        initUI();

        rgCircles = (RadioGroup) findViewById(R.id.rg_circles);

        mAdapter = new TeasersAdapter(this, getSupportFragmentManager(), mTeasers);
        mDefaultTeaser = (ImageView) findViewById(R.id.default_teaser);
        final View teasersContainer = findViewById(R.id.teasers_container);
        pager = (ViewPager) findViewById(R.id.teasers_pager);
        pager.setAdapter(mAdapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positionIndex, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // switching radio buttons
                RadioButton button = (RadioButton) rgCircles.getChildAt(position);
                // The circle at index position exists because onAllTeasersLoaded adds one circle
                // per shown teaser, in the same order as the pager pages.
                button.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        float screenWidth = CommonUtils.getScreenWidth(this);
        // using size of the background image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the image dimensions, so no bitmap memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.default_teaser_bg, options);
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The container keeps the background image's aspect ratio at full screen width; a 640x320
        // image on a 1080-pixel-wide screen gives round(320 * 1080 / 640) = 540.
        int calculatedHeight = Math.round(height * screenWidth / width);
        teasersContainer.getLayoutParams().height = calculatedHeight;

        mLogInEventReceiver = new LogInEventReceiver();

        // Shows the progress dialog and starts the URL request; login, if any, follows from its
        // listener.
        updateAppUrls();

        if (mTeasers.size() == 0) {
            performTeasersRequest();
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mLogInEventReceiver,
                new IntentFilter("LOG_IN_EVENT_ACTION"));
        // Rechecks the stored IDs each time the activity becomes visible, for example after
        // returning from the login screen.
        setupButtons();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mLogInEventReceiver);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        spiceManager.shouldStop();
        // Stops scheduled re-login along with the activity; the activity also calls the scheduling
        // methods on every login response.
        LogInUtils.disableReLogIn();
    }

    private void updateAppUrls() {
        // The dialog stays up until logInIfNeeded or CustomerRequestListener dismisses it.
        mProgressDialog = new CustomProgressDialog(this, getString(R.string.please_wait));
        mProgressDialog.show();

        spiceManager.execute(new GetUpToDateUrlsRequest(),
                new UpdateAppUrlsListener());
    }

    private void initUI() {
        mTeaserProgress = findViewById(R.id.teasers_progress);
        mTeaserProgressImage = (ImageView) findViewById(R.id.teasers_progress_image);

        mRegisterButton = (Button) findViewById(R.id.dashboard_button_register);
        mLoginButton = (Button) findViewById(R.id.dashboard_button_login);
        Button shopButton = (Button) findViewById(R.id.dashboard_button_shop);
        mCardButton = (Button) findViewById(R.id.dashboard_button_card);
        Button finderButton = (Button) findViewById(R.id.dashboard_button_finder);
        Button exclusiveButton = (Button) findViewById(R.id.dashboard_button_exclusive);
        Button barcodeButton = (Button) findViewById(R.id.dashboard_button_barcode);
        mIssuesButton = (Button) findViewById(R.id.dashboard_button_issues);
        mAccountButton = (Button) findViewById(R.id.dashboard_button_account);
        Button settingsButton = (Button) findViewById(R.id.dashboard_button_settings);

        mRegisterButton.setTypeface(newsGothic);
        mAccountButton.setTypeface(newsGothic);
        mIssuesButton.setTypeface(newsGothic);
        mLoginButton.setTypeface(newsGothic);
        shopButton.setTypeface(newsGothic);
        finderButton.setTypeface(newsGothic);
        exclusiveButton.setTypeface(newsGothic);
        barcodeButton.setTypeface(newsGothic);
        settingsButton.setTypeface(newsGothic);
        mCardButton.setTypeface(newsGothic);

        mRegisterButton.setOnClickListener(this);
        mCardButton.setOnClickListener(this);
        mAccountButton.setOnClickListener(this);
        mIssuesButton.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        finderButton.setOnClickListener(this);
        exclusiveButton.setOnClickListener(this);
        barcodeButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // Sets initial visibility once the button fields are assigned; onStart runs it again.
        setupButtons();
    }

    private void setupButtons() {
        // Four cases follow: a customer with a loyalty account, and a loyalty account alone, both
        // show card, issues and account; a customer without loyalty hides the card; with neither
        // ID only register and login are shown.
        boolean isLogged = LogInUtils.hasCustomerId(getApplicationContext());
        boolean isLoyalty = LogInUtils.hasLoyaltyAccountId(getApplicationContext());

        if (isLogged && isLoyalty) {
            mRegisterButton.setVisibility(View.GONE);
            mLoginButton.setVisibility(View.GONE);

            mCardButton.setVisibility(View.VISIBLE);
            mIssuesButton.setVisibility(View.VISIBLE);
            mAccountButton.setVisibility(View.VISIBLE);
        } else if (isLogged) {
            mRegisterButton.setVisibility(View.GONE);
            mLoginButton.setVisibility(View.GONE);

            mCardButton.setVisibility(View.GONE);
            mIssuesButton.setVisibility(View.VISIBLE);
            mAccountButton.setVisibility(View.VISIBLE);
        } else if (isLoyalty) {
            mRegisterButton.setVisibility(View.GONE);
            mLoginButton.setVisibility(View.GONE);

            mCardButton.setVisibility(View.VISIBLE);
            mIssuesButton.setVisibility(View.VISIBLE);
            mAccountButton.setVisibility(View.VISIBLE);
        } else {
            mRegisterButton.setVisibility(View.VISIBLE);
            mLoginButton.setVisibility(View.VISIBLE);

            mCardButton.setVisibility(View.GONE);
            mIssuesButton.setVisibility(View.GONE);
            mAccountButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Web destinations pass the URL held in Constants at click time, so they use any value
        // that UpdateAppUrlsListener or restoreAppUrls has set by then.
        switch (v.getId()) {
            case R.id.dashboard_button_register:
                Intent registerIntent = new Intent(this, WebActivity.class);
                registerIntent.putExtra("extra_url", Constants.REGISTRATION_URL);
                startActivity(registerIntent);
                break;
            case R.id.dashboard_button_card:
                startActivity(new Intent(this, QRCodeActivity.class));
                break;
            case R.id.dashboard_button_account:
                Intent myAccountIntent = new Intent(this, WebActivity.class);
                myAccountIntent.putExtra("extra_url", Constants.MY_ACCOUNT_URL);
                startActivity(myAccountIntent);
                break;
            case R.id.dashboard_button_issues:
                Intent openIssuesIntent = new Intent(this, WebActivity.class);
                openIssuesIntent.putExtra("extra_url", Constants.OPEN_ISSUES_URL);
                startActivity(openIssuesIntent);
                break;
            case R.id.dashboard_button_login:
                // Starts the login screen with request code 777; the buttons are refreshed by
                // setupButtons in onStart and by LogInEventReceiver.
                startActivityForResult(new Intent(this, LoginActivity.class),
                        777);
                break;
            case R.id.dashboard_button_shop:
                Intent shopIntent = new Intent(this, WebActivity.class);
                shopIntent.putExtra("extra_url", Constants.SHOP_URL);
                startActivity(shopIntent);
                break;
            case R.id.dashboard_button_finder:
                startActivity(new Intent(this, StorefinderActivity.class));
                break;
            case R.id.dashboard_button_exclusive:
                Intent exclusiveIntent = new Intent(this, WebActivity.class);
                exclusiveIntent.putExtra("extra_url", Constants.EXCLUSIVE_URL);
                startActivity(exclusiveIntent);
                break;
            case R.id.dashboard_button_barcode:
                startActivity(new Intent(this, BarcodeScannerActivity.class));
                break;
            case R.id.dashboard_button_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    private class TeasersRequestListener implements RequestListener<TeasersResponse> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("TeasersRequestListener", "onRequestFailure(), response = ", e);
            onFail();
        }

        @Override
        public void onRequestSuccess(TeasersResponse response) {
            Log.d("TeasersRequestListener", "onRequestSuccess(), response = " + response);
            // A null response, a null list and an empty list all fall back to the default teaser
            // image.
            if (response != null && response.teasers != null) {
                mTeasers.clear();
                mTeasers.addAll(response.teasers);
                if (mTeasers.size() > 0) {
                    // The counter is set before the loop, because cached images call
                    // checkIsAllTeasersLoaded synchronously inside downloadTeaser; with 3 teasers
                    // all cached, the third call brings it from 1 to 0 and shows the pager.
                    mTeaserLeftCounter = mTeasers.size();
                    for (int i = 0; i < mTeasers.size(); i++) {
                        downloadTeaser(i, mTeasers.get(i));
                    }
                } else {
                    onFail();
                }
            } else {
                onFail();
            }
        }

        private void onFail() {
            showDefaultTeaser();
        }
    }

    private void performTeasersRequest() {
        // The layout's progress image becomes an AnimationDrawable; the cast on the next line
        // depends on that resource being an animation list.
        mTeaserProgressImage.setImageResource(R.drawable.progress_indeterminate);

        AnimationDrawable animation = (AnimationDrawable) mTeaserProgressImage.getDrawable();
        animation.start();

        // The listener runs on success or failure and either shows the teasers or shows the
        // default image.
        spiceManager.execute(new GetTeasersRequest("35", "en"),
                new TeasersRequestListener());
    }

    /**
     * Exposes the HTTP/1.1-configured loader so other image loads can reuse this instance instead
     * of building a new one.
     */
    public Picasso getPicasso() {
        return mPicasso;
    }

    // client with the default certificate and hostname verification
    private static OkHttpClient getOkHttpClient() {
        // Returns a fresh client on each call; the caller sets its protocols.
        return new OkHttpClient();
    }

    /**
     * Handles the response of the automatic login started by logInIfNeeded.
     */
    private class CustomerRequestListener implements RequestListener<JSONObject> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("CustomerRequestListener", "onRequestFailure()", e);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // On failure, a quick re-login attempt is scheduled instead of the regular one used on
            // success.
            LogInUtils.scheduleQuickReLogIn(getApplicationContext());

            Toast.makeText(DashboardActivity.this, R.string.failed_to_get_customer_details,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(JSONObject response) {
            Log.d("CustomerRequestListener", "onRequestSuccess(), response = " + response);

            LogInUtils.scheduleReLogIn(getApplicationContext());

            // Buttons are refreshed only when the response reports success and the IDs were
            // stored.
            if (saveUser(response)) {
                setupButtons();
            }

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // A non-null response whose status is not "success" dismisses the dialog without a
            // toast; only a null response shows the error message.
            if (response == null) {
                Toast.makeText(DashboardActivity.this, R.string.failed_to_get_customer_details,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores the customer, CRM customer and loyalty account IDs only when the "status" field
     * equals "success", and returns whether it did so. optString yields an empty string for a
     * missing key, so an absent ID is saved as empty.
     */
    private boolean saveUser(JSONObject json) {
        if (json != null) {
            boolean successStatus = json.optString("status").equals("success");
            if (successStatus) {
                String customerId = json.optString("customerid");
                String crmCustomerId = json.optString("crmcustomerid");
                String loyaltyAccountId = json.optString("loyaltyaccountid");
                Log.d(TAG, "onRequestSuccess(), customerId = " + customerId +
                        ", crmCustomerId = " + crmCustomerId +
                        ", loyaltyAccountId = " + loyaltyAccountId);

                // Old IDs are deleted first so that no value from an earlier account remains next
                // to the new ones.
                LogInUtils.deleteCustomerIds(getApplicationContext());
                LogInUtils.saveCustomerIds(getApplicationContext(), customerId, crmCustomerId,
                        loyaltyAccountId);

                return true;
            }
        }

        return false;
    }

    /**
     * Updates the shared URL fields in Constants from the server; both outcomes end in
     * logInIfNeeded, so the progress dialog is always handled.
     */
    private class UpdateAppUrlsListener implements RequestListener<JSONObject> {
        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e("UpdateAppUrlsListener", "onRequestFailure()", e);
            // On failure, the URLs saved by an earlier successful run are loaded, and each field
            // keeps its current value when nothing was saved under its key.
            restoreAppUrls();
            logInIfNeeded();
        }

        @Override
        public void onRequestSuccess(JSONObject jsonObject) {
            Log.d("UpdateAppUrlsListener", "onRequestSuccess(), response = " + jsonObject);
            try {
                // Expects an object of the form {"response": {"data": [{"uid": ..., "url": ...},
                // ...]}}; each uid selects one Constants field.
                JSONArray dataArray = jsonObject.getJSONObject("response").getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject urlObject = dataArray.getJSONObject(i);

                    switch (urlObject.getString("uid")) {
                        case "eshop":
                            Constants.SHOP_URL = urlObject.getString("url");
                            break;
                        case "login":
                            Constants.USER_LOGIN_URL = urlObject.getString("url");
                            break;
                        case "registration":
                            Constants.REGISTRATION_URL = urlObject.getString("url");
                            break;
                        case "my_account":
                            Constants.MY_ACCOUNT_URL = urlObject.getString("url");
                            break;
                        case "reset_password":
                            Constants.FORGET_PASS_URL = urlObject.getString("url");
                            break;
                        case "exclusive_for_members":
                            Constants.EXCLUSIVE_URL = urlObject.getString("url");
                            break;
                        case "orders_history":
                            Constants.OPEN_ISSUES_URL = urlObject.getString("url");
                            break;
                        case "product_details":
                            Constants.PRODUCT_DETAILS_URL = urlObject.getString("url");
                            break;
                        case "storefinder":
                            Constants.STORES_URL = urlObject.getString("url");
                            break;
                        case "imprint":
                            Constants.IMPRINT_URL = urlObject.getString("url");
                            break;
                        default:
                            Log.d(TAG, "onRequestSuccess(), url with uid: " + urlObject.getString("uid") +
                                    " isn't used");
                    }
                }
                // Saves only after the whole array has been read; if parsing throws, fields
                // assigned before the error keep their new values in memory but nothing is saved.
                saveAppUrls();
            } catch (JSONException e) {
                Log.w("UpdateAppUrlsListener", "onRequestSuccess(), error parsing response", e);
            }
            // Runs after both a successful parse and a parse error, so login does not depend on
            // the URL update.
            logInIfNeeded();
        }

        private void logInIfNeeded() {
            // relogin if user credentials are saved
            if (LogInUtils.hasSavedUserCredentials(getApplicationContext())) {
                // The login result arrives at CustomerRequestListener, which dismisses the
                // progress dialog.
                LogInUtils.logIn(getApplicationContext(), spiceManager,
                        LogInUtils.restoreUserEmail(getApplicationContext()),
                        LogInUtils.restoreUserPass(getApplicationContext()),
                        new CustomerRequestListener());
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    /**
     * The preference keys match the uid strings handled in UpdateAppUrlsListener and the keys
     * written by saveAppUrls, so a value saved by one run is read by the next.
     */
    private void restoreAppUrls() {
        Constants.SHOP_URL = CommonUtils.getSharedString(this, "eshop", Constants.SHOP_URL);
        Constants.USER_LOGIN_URL = CommonUtils.getSharedString(this, "login", Constants.USER_LOGIN_URL);
        Constants.REGISTRATION_URL = CommonUtils.getSharedString(this, "registration", Constants.REGISTRATION_URL);
        Constants.MY_ACCOUNT_URL = CommonUtils.getSharedString(this, "my_account", Constants.MY_ACCOUNT_URL);
        Constants.FORGET_PASS_URL = CommonUtils.getSharedString(this, "reset_password", Constants.FORGET_PASS_URL);
        Constants.EXCLUSIVE_URL = CommonUtils.getSharedString(this, "exclusive_for_members", Constants.EXCLUSIVE_URL);
        Constants.OPEN_ISSUES_URL = CommonUtils.getSharedString(this, "orders_history", Constants.OPEN_ISSUES_URL);
        Constants.PRODUCT_DETAILS_URL = CommonUtils.getSharedString(this, "product_details",
                Constants.PRODUCT_DETAILS_URL);
        Constants.STORES_URL = CommonUtils.getSharedString(this, "storefinder", Constants.STORES_URL);
        Constants.IMPRINT_URL = CommonUtils.getSharedString(this, "imprint", Constants.IMPRINT_URL);
    }

    /**
     * Persists the current values of all ten URL fields, including any that the last response did
     * not mention.
     */
    private void saveAppUrls() {
        CommonUtils.putSharedString(this, "eshop", Constants.SHOP_URL);
        CommonUtils.putSharedString(this, "login", Constants.USER_LOGIN_URL);
        CommonUtils.putSharedString(this, "registration", Constants.REGISTRATION_URL);
        CommonUtils.putSharedString(this, "my_account", Constants.MY_ACCOUNT_URL);
        CommonUtils.putSharedString(this, "reset_password", Constants.FORGET_PASS_URL);
        CommonUtils.putSharedString(this, "exclusive_for_members", Constants.EXCLUSIVE_URL);
        CommonUtils.putSharedString(this, "orders_history", Constants.OPEN_ISSUES_URL);
        CommonUtils.putSharedString(this, "product_details", Constants.PRODUCT_DETAILS_URL);
        CommonUtils.putSharedString(this, "storefinder", Constants.STORES_URL);
        CommonUtils.putSharedString(this, "imprint", Constants.IMPRINT_URL);
    }

    /**
     * Makes sure one teaser image is cached on disk and then reports it through
     * checkIsAllTeasersLoaded. The cache lookup takes both the URL and the teaser's update time.
     */
    private void downloadTeaser(final int position, final Teaser teaser) {
        Log.d(TAG, "downloadTeaser(" + position + "), teaserLeftCounter = " + mTeaserLeftCounter);

        final String url = Constants.TEASER_FILES_URL + teaser.thumb;
        final long dateUpdated = teaser.dateUpdated.getTime();

        File cachedImage =
                TeaserUtils.getCachedImage(getApplicationContext(), url, dateUpdated);

        // A missing record and a record whose file is gone are both downloaded again.
        if (cachedImage == null || !cachedImage.exists()) {
            final Uri uriToImage = Uri.parse(url);

            Log.d(TAG, "downloadTeaser(), downloading image: " + uriToImage);

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    Log.d(TAG, "downloadTeaser() -> onBitmapLoaded()");

                    int screenWidth = CommonUtils.getScreenWidth(DashboardActivity.this);

                    // Only images wider than the screen are scaled down, keeping their aspect
                    // ratio; a 1600x800 image on a 1080-pixel screen becomes 1080 by 800 * 1080 /
                    // 1600 = 540. Narrower images are cached unchanged.
                    if (bitmap.getWidth() > screenWidth) {
                        Log.d(TAG, "downloadTeaser() -> onBitmapLoaded(), scaling bitmap");
                        int resultHeight = bitmap.getHeight() * screenWidth / bitmap.getWidth();
                        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, resultHeight, false);
                    }

                    // The scaled bitmap is written to the teaser cache, where onAllTeasersLoaded
                    // later looks it up.
                    TeaserUtils.cacheBitmap(getApplicationContext(), bitmap, teaser.thumb,
                            url, dateUpdated);
                    checkIsAllTeasersLoaded(position);

                    // remove reference
                    mTargets.remove(this);
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    Log.d(TAG, "downloadTeaser() -> onBitmapFailed()");
                    // A failed download still counts as settled, so one broken image cannot stop
                    // the others from being shown; onAllTeasersLoaded later drops it because it
                    // has no cached file.
                    checkIsAllTeasersLoaded(position);
                    mTargets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }
            };

            mTargets.add(target);

            // The Picasso memory cache is skipped because the image is kept in the teaser file
            // cache instead.
            mPicasso.load(uriToImage).skipMemoryCache().into(target);
        } else {
            checkIsAllTeasersLoaded(position);
        }
    }

    /**
     * The position argument appears only in the log; the action happens when the counter reaches
     * exactly zero.
     */
    private void checkIsAllTeasersLoaded(int position) {
        Log.d(TAG, "checkIsAllTeasersLoaded(" + position + "), counter = " + mTeaserLeftCounter);
        mTeaserLeftCounter--;
        Log.d(TAG, "after checkIsAllTeasersLoaded(" + position + "), counter = " + mTeaserLeftCounter);
        if (mTeaserLeftCounter == 0) {
            onAllTeasersLoaded();
        }
    }

    private void onAllTeasersLoaded() {
        Log.d(TAG, "onAllTeasersLoaded(), mTargets.size() = " + mTargets.size());

        // Every pending target has reported by now, so the references are no longer needed.
        mTargets.clear();

        int teasersSize = mTeasers.size();

        List<Teaser> resultList = new ArrayList<Teaser>(3);
        for (int i = 0; i < teasersSize; i++) {
            Teaser teaser = mTeasers.get(i);

            final String url = Constants.TEASER_FILES_URL + teaser.thumb;

            File cachedImage =
                    TeaserUtils.getCachedImage(getApplicationContext(), url,
                            teaser.dateUpdated.getTime());

            // Only teasers with a cached file are kept. For 3 teasers where the second failed, the
            // result holds teasers 0 and 2, with circles at indices 0 and 1.
            if (cachedImage != null && cachedImage.exists()) {
                RadioButton rbCircle = new RadioButton(this);
                rbCircle.setButtonDrawable(R.drawable.selector_teasers_circles);
                rbCircle.setGravity(Gravity.CENTER);
                rbCircle.setClickable(false);
                rbCircle.setFocusable(false);
                RadioGroup.LayoutParams params =
                        new RadioGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                // The circle is inserted at the index the teaser will take in resultList, so
                // circle index equals pager position.
                rgCircles.addView(rbCircle, resultList.size(),
                        params);

                resultList.add(teaser);
            }
        }

        // Prunes the adapter's backing list to the teasers that have images, in their original
        // order.
        mTeasers.retainAll(resultList);

        if (resultList.size() > 0) {
            mAdapter.notifyDataSetChanged();
            ((RadioButton) rgCircles.getChildAt(0)).setChecked(true);
            pager.setVisibility(View.VISIBLE);
            mTeaserProgress.setVisibility(View.GONE);
            mTeaserProgressImage.setImageDrawable(null);
        } else {
            showDefaultTeaser();
        }

        if (resultList.size() <= 1) {
            // With zero or one teaser, the indicator circles are hidden but still take up their
            // layout space.
            rgCircles.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads the bundled background into the default image view; the progress indicator is cleared
     * on both success and error.
     */
    private void showDefaultTeaser() {
        Log.d(TAG, "showDefaultTeaser()");
        mPicasso.load(R.drawable.default_teaser_bg).skipMemoryCache().fit().centerInside()
                .into(mDefaultTeaser, new Callback() {
                    @Override
                    public void onSuccess() {
                        mTeaserProgress.setVisibility(View.GONE);
                        mTeaserProgressImage.setImageDrawable(null);
                    }

                    @Override
                    public void onError() {
                        mTeaserProgress.setVisibility(View.GONE);
                        mTeaserProgressImage.setImageDrawable(null);
                    }
                });
        // The view is made visible at once, before the asynchronous load finishes.
        mDefaultTeaser.setVisibility(View.VISIBLE);
    }

    /**
     * Receives local login broadcasts while the activity is started; a result code of 0 carries a
     * JSON body that is stored through saveUser.
     */
    public class LogInEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("LogInEventReceiver", "Log In Action Performed");

            // A missing extra defaults to -1, so nothing is saved in that case.
            int authenticationResult = intent.getIntExtra("AUTHENTICATION_RESULT", -1);
            if (authenticationResult == 0) {
                try {
                    JSONObject json = new JSONObject(intent.getStringExtra("JSON_RESPONSE"));
                    saveUser(json);
                } catch (JSONException jsonException) {
                    Log.w("LogInEventReceiver", "onReceive(), cannot parse login Json response data", jsonException);
                }
            }

            // Buttons are refreshed for every broadcast, including failed or unparsable ones.
            setupButtons();
        }
    }

}
