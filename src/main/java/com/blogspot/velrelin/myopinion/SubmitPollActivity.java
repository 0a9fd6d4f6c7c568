/*
 * Shows one poll question with three choices and posts the chosen answer, the user's uid and a
 * timestamp to the poll server. The poll id, question text and end date arrive as intent extras.
 * The answer is kept in selectedAnswer: select sets it as radio buttons are checked, and the
 * submit click reads the buttons if it is still empty. The POST goes through the shared queue in
 * MyApplication, and a success opens ViewPollResultActivity with the same poll id and end date.
 * Getting the uid needs a signed-in Firebase user.
 */
package com.blogspot.velrelin.myopinion;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.velrelin.myopinion.utils.MyApplication;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class SubmitPollActivity extends AppCompatActivity {

    public ProgressDialog progressDialog;
    public String userId;
    public String pollId, pollQuestion;
    /**
     * Empty means no answer yet; otherwise Y, N or O for the first, second or third choice.
     */
    public String selectedAnswer = "";
    public AdView adView;
    public MaterialButton submitButton;
    /**
     * Form field names that getParams uses for the POST body.
     */
    public String userId_key = "user_id", pollId_key = "p_id", pollQuestion_key = "p_question",
            pollAnswer_key = "p_answer", date_key = "u_date", time_key = "u_time", time_zone_key = "time_zone";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_submit_poll);

        Toolbar toolbar = findViewById(R.id.iToolbar);
        toolbar.setTitle("Submit your Opinion");
        setSupportActionBar(toolbar);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AudienceNetworkAds.initialize(this);
        adView = new AdView(this, getString(R.string.FB_Ads_BNR_A),
                AdSize.BANNER_HEIGHT_50);

        LinearLayout adLayout = findViewById(R.id.bannerAdContainerA);
        adLayout.addView(adView);
        adView.loadAd();

        Intent optionsIntent = getIntent();
        // Throws NullPointerException if the activity was started without extras, before any extra
        // is read.
        Objects.requireNonNull(optionsIntent.getExtras());

        pollId = optionsIntent.getExtras().getString("POLL_Q_ID");
        String endDate = optionsIntent.getExtras().getString("POLL_E_DATE");
        pollQuestion = optionsIntent.getExtras().getString("POLL_Q_TEXT");

        // Turns each literal backslash-n pair in the text into a real line break, so a question
        // sent on one line shows on several.
        pollQuestion = Objects.requireNonNull(pollQuestion)
                .replace("\\n", Objects.requireNonNull(System.getProperty("line.separator")));

        TextView mPoll = findViewById(R.id.rPollQ);
        mPoll.setText(pollQuestion);

        RadioGroup optionsGroup = findViewById(R.id.mOppGroup);
        MaterialRadioButton mYes = findViewById(R.id.mOppA);
        MaterialRadioButton mNo = findViewById(R.id.mOppB);
        MaterialRadioButton mNone = findViewById(R.id.mOppC);
        submitButton = findViewById(R.id.mPSubmit);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // Throws if no Firebase user is signed in, since getCurrentUser then returns null.
        userId = firebaseAuth.getCurrentUser().getUid();

        Volley.newRequestQueue(this);

        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);

        submitButton.setOnClickListener(view -> {

            // Fallback for when select has not set an answer. Once an answer is set this block is
            // skipped, and select keeps the value current.
            if (selectedAnswer.isEmpty()) {
                if (mYes.isChecked()) {
                    selectedAnswer = "Y";
                } else if (mNo.isChecked()) {
                    selectedAnswer = "N";
                } else if (mNone.isChecked()) {
                    selectedAnswer = "O";
                }
            }

            // Still empty means no button is checked, so a toast is shown and nothing is sent.
            if (selectedAnswer.isEmpty()) {
                Toast.makeText(SubmitPollActivity.this, "विकल्प का चयन करें!", Toast.LENGTH_SHORT).show();
            } else {
                progressDialog.setMessage("Submitting...");
                progressDialog.show();
                // Taken once at click time, so the date and time fields come from the same instant
                // even though getParams runs later.
                Date now = new Date();

                StringRequest submitRequest = new StringRequest(Request.Method.POST,
                        "https://polls.example/api/poll/submit_poll.php",
                        response -> {
                            progressDialog.dismiss();
                            Intent resultIntent = new Intent(SubmitPollActivity.this, ViewPollResultActivity.class);
                            resultIntent.putExtra("POLL_Q_ID", pollId);
                            resultIntent.putExtra("POLL_E_DATE", endDate);
                            startActivity(resultIntent);
                        },
                        error -> {
                            progressDialog.dismiss();
                            Toast.makeText(SubmitPollActivity.this, "Poll Submit Failed! " + error.getMessage(), Toast.LENGTH_LONG).show();
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put(userId_key, userId);
                        params.put(pollId_key, pollId);
                        params.put(pollQuestion_key, pollQuestion);
                        params.put(pollAnswer_key, selectedAnswer);
                        params.put(date_key, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
                        params.put(time_key, new SimpleDateFormat("HH:mm:ss", Locale.US).format(now));
                        params.put(time_zone_key, TimeZone.getDefault().getID());
                        return params;
                    }
                };
                MyApplication.getInstance().addToRequestQueue(submitRequest);
            }

        });
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Click handler for the three radio buttons: records an answer only when the button has become
     * checked and ignores any other view id.
     */
    public void select(View view) {

        boolean checked = ((MaterialRadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.mOppA:
                if (checked) selectedAnswer = "Y";
                break;

            case R.id.mOppB:
                if (checked) selectedAnswer = "N";
                break;

            case R.id.mOppC:
                if (checked) selectedAnswer = "O";
                break;

            default:
                break;
        }
    }
}
