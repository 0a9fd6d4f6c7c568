/*
 * Fetches the answer counts for one poll and shows them as totals and as percentages in three
 * circular progress views, for Y, N and other. The request is sent from a NetworkListener
 * registered with the shared NetworkMonitor. Its onConnected sends a GET through MyApplication's
 * queue, and the callbacks either fill the views or show a toast. The share menu item renders the
 * result layout to a PNG in the app's pictures folder and offers it to other apps through a
 * FileProvider URI. onDestroy releases the banner ad and removes the listener from the monitor.
 */
package com.blogspot.velrelin.myopinion;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import at.grabner.circleprogress.CircleProgressView;

import capture.ScreenCapture;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.blogspot.velrelin.myopinion.utils.MyApplication;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.karumi.dexter.Dexter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

import listeners.StoragePermissionListener;

import network.NetworkListener;
import network.NetworkMonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPollResultActivity extends AppCompatActivity {

    public TextView questionText, yesCountText, noCountText, otherCountText;
    public CircleProgressView yesCircle, noCircle, otherCircle;
    public String shareSubject, shareText, pollId, endDate;
    /**
     * Filled from the count response; kept as floats so the percentage division is not integer
     * division.
     */
    public float yesTotal, noTotal, yesPercent, noPercent, otherTotal;
    public LinearLayout resultLayout;
    public AdView adView;
    public Bitmap shareBitmap;
    public NetworkListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_poll_result);

        Toolbar toolbar = findViewById(R.id.iToolbar);
        toolbar.setTitle("View Result");
        setSupportActionBar(toolbar);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AudienceNetworkAds.initialize(this);
        adView = new AdView(this, getString(R.string.FB_Ads_BRN_B),
                AdSize.BANNER_HEIGHT_50);

        LinearLayout adLayout = findViewById(R.id.bannerAdContainerB);
        adLayout.addView(adView);
        adView.loadAd();

        // Asks for storage write permission as the screen opens; StoragePermissionListener handles
        // the outcome.
        Dexter.withContext(ViewPollResultActivity.this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new StoragePermissionListener(this)).check();

        Intent optionsIntent = getIntent();
        // Throws NullPointerException if the activity was started without extras.
        Objects.requireNonNull(optionsIntent.getExtras());

        pollId = optionsIntent.getExtras().getString("POLL_Q_ID");
        optionsIntent.getExtras().getString("POLL_E_DATE");

        resultLayout = findViewById(R.id.mViewPollLayout);
        questionText = findViewById(R.id.rVPollQ);
        yesCountText = findViewById(R.id.vTxtY);
        noCountText = findViewById(R.id.vTxtN);
        otherCountText = findViewById(R.id.vTxtO);

        yesCircle = findViewById(R.id.eCircleViewY);
        noCircle = findViewById(R.id.eCircleViewN);
        otherCircle = findViewById(R.id.eCircleViewO);

        // Value and unit text sizes for each circle; the N circle uses a larger unit size than the
        // other two.
        yesCircle.setTextSize(65);
        yesCircle.setUnitSize(40);
        noCircle.setTextSize(65);
        noCircle.setUnitSize(50);
        otherCircle.setTextSize(65);
        otherCircle.setUnitSize(40);

        // Loaded from the app's assets folder; createFromAsset throws if that font file is
        // missing.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/robotoslabregular.ttf");

        yesCircle.setTextTypeface(typeface);
        yesCircle.setUnitTextTypeface(typeface);
        noCircle.setTextTypeface(typeface);
        noCircle.setUnitTextTypeface(typeface);
        otherCircle.setTextTypeface(typeface);
        otherCircle.setUnitTextTypeface(typeface);

        // Each bar gets a pair of colors from resources: success colors for Y, error colors for N
        // and info colors for other.
        yesCircle.setBarColor(getResources().getColor(R.color.colorSuccessE),
                getResources().getColor(R.color.colorSuccessS));
        noCircle.setBarColor(getResources().getColor(R.color.colorErrorE),
                getResources().getColor(R.color.colorErrorS));
        otherCircle.setBarColor(getResources().getColor(R.color.colorInfoE),
                getResources().getColor(R.color.colorInfoS));

        NetworkMonitor.getInstance().context = ViewPollResultActivity.this;
        NetworkMonitor.getInstance().register();

        NetworkMonitor monitor = NetworkMonitor.getInstance();
        // Kept in a field so onDestroy can remove this same object from the monitor's list.
        listener = new NetworkListener() {
            @Override
            public void onConnected() {

                // Each call of onConnected sends a fresh request, with the poll id appended as the
                // id query parameter.
                String postURL = "https://polls.example/api/poll/view_poll_count.php?id=" + pollId;

                JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET, postURL, null,
                        response -> {
                            // Only the first object of the array is read; an empty array is
                            // reported as a failure.
                            if (Objects.requireNonNull(response).length() != 0) {

                                try {
                                    JSONObject jsonObject = response.getJSONObject(0);

                                    String pollQuestion = jsonObject.getString("poll_question");
                                    String pollYesCount = jsonObject.getString("y_count");
                                    String pollNoCount = jsonObject.getString("n_count");
                                    String pollOtherCount = jsonObject.getString("o_count");

                                    // Counts arrive as strings; parsing them to float gives
                                    // fractional percentages below, e.g. 1 of 3 answers gives
                                    // about 33.33.
                                    yesTotal = Float.parseFloat(pollYesCount);
                                    noTotal = Float.parseFloat(pollNoCount);
                                    otherTotal = Float.parseFloat(pollOtherCount);

                                    // For example, counts 3, 1 and 0 give a total of 4 and
                                    // percentages 75, 25 and 0. With no answers yet the total is
                                    // taken as 1, so every percentage is 0 rather than 0/0 (NaN).
                                    float totalAnswer = Math.max(yesTotal + noTotal + otherTotal, 1);

                                    yesPercent = (yesTotal / totalAnswer) * 100;
                                    noPercent = (noTotal / totalAnswer) * 100;
                                    float otherPercent = (otherTotal / totalAnswer) * 100;

                                    questionText.setText(pollQuestion);

                                    // Cast to long so a count such as 3.0 shows as 3, with no
                                    // decimal part.
                                    yesCountText.setText(String.valueOf((long) yesTotal));
                                    noCountText.setText(String.valueOf((long) noTotal));
                                    otherCountText.setText(String.valueOf((long) otherTotal));

                                    yesCircle.setValue(yesPercent);
                                    noCircle.setValue(noPercent);
                                    otherCircle.setValue(otherPercent);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ViewPollResultActivity.this, "Poll Details Failed! " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(ViewPollResultActivity.this, "Poll Details Failed!", Toast.LENGTH_LONG).show();
                            }
                        },
                        error -> {

                            // Volley's own message is the default. The status codes below replace
                            // it with a short text, and any other code, or no response at all,
                            // keeps the default.
                            String errMsg = error.getMessage();
                            NetworkResponse response = error.networkResponse;
                            if (response != null)
                                switch (response.statusCode) {
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        errMsg = "Internal Server Error";
                                        break;
                                    case HttpURLConnection.HTTP_NOT_FOUND:
                                        errMsg = "Page Not Found!";
                                        break;
                                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                                        errMsg = "Un-Authorized Access!";
                                        break;
                                    case HttpURLConnection.HTTP_FORBIDDEN:
                                        errMsg = "Not Permitted";
                                        break;
                                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                                        errMsg = "Check Your Network!";
                                        break;
                                }
                            // The mapped or default message is appended straight after the prefix.
                            Toast.makeText(ViewPollResultActivity.this, "Poll Count Failed!" + errMsg, Toast.LENGTH_LONG).show();
                        });

                MyApplication.getInstance().addToRequestQueue(jsonRequest);

            }

            // Connection changes need no action here.
            @Override
            public void onConnectionChanged() {
            }

            @Override
            public void onDisconnected() {
                Toast.makeText(ViewPollResultActivity.this,
                        "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        };
        // Added to the shared list so onDestroy can take it out again; the same listener is then
        // passed to the immediate check.
        monitor.listeners.add(listener);
        monitor.checkConnection(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_option_menu, menu);
        // Returning true makes the inflated share menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.share_img) {

            // Lazily creates the shared ScreenCapture instance. The second null check inside the
            // lock stops two threads that both saw null from each creating one.
            if (ScreenCapture.instance == null) {
                synchronized (ScreenCapture.class) {
                    if (ScreenCapture.instance == null) {
                        ScreenCapture.instance = new ScreenCapture();
                    }
                }
            }

            // Render the result layout into a bitmap at its current size
            View view = resultLayout;
            // EXACTLY specs fix the size to the values from getWidth and getHeight, so the layout
            // keeps the size it has on screen.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
            view.layout((int) view.getX(), (int) view.getY(),
                    (int) view.getX() + view.getMeasuredWidth(),
                    (int) view.getY() + view.getMeasuredHeight());
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            // The bitmap is copied out of the cache before caching is turned off, because turning
            // it off drops the cache.
            shareBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            // A local that hides the field of the same name; it becomes the text sent with the
            // image.
            String shareSubject = "#MyOpinion #2021 " + getString(R.string.app_url);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Lets whichever app receives the share read the content URI added below.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);

            Uri uri = null;

            try {
                final Calendar shareCalendar = Calendar.getInstance();
                // The file name changes once per hour, so shares within the same hour overwrite
                // one file.
                final SimpleDateFormat shareFormat = new SimpleDateFormat("yyyyMMddHH");
                final String shareDate = shareFormat.format(shareCalendar.getTime());

                // The file goes in the app's own external pictures directory, and other apps reach
                // it through the FileProvider URI below.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "POLL_" + shareDate + "_IMG" + ".png");
                FileOutputStream fOut = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect.
                shareBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.close();

                // The authority must match the provider declared for this app, or getUriForFile
                // throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(ViewPollResultActivity.this,
                        "com.blogspot.velrelin.myopinion.provider", file);

            } catch (IOException e) {
                // On an IOException uri stays null, and the chooser still opens with a null stream
                // extra.
                e.printStackTrace();
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
        }

        // Every item, including share, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Removed so the shared monitor stops holding this listener, which refers to the destroyed
        // activity.
        NetworkMonitor.getInstance().listeners.remove(listener);
        super.onDestroy();
    }

}
