/*
 * Shows the poll server's polls as a list of questions and opens SubmitPollActivity for the one
 * tapped. onCreate queues a Volley GET for a JSON array on the application's shared queue. The
 * reply callback fills the ListView and only then installs the click handler, so taps do nothing
 * before the list arrives. A failed request just shows a long toast with the error message.
 */
package com.blogspot.velrelin.myopinion;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.blogspot.velrelin.myopinion.utils.MyApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        ListView pollList = findViewById(R.id.mPollList);

        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET,
                "https://polls.example/api/poll/view_polls.php", null,
                polls -> {
                    List<String> questions = new ArrayList<>();
                    for (int i = 0; i < polls.length(); i++) {
                        // Questions keep the array's order, so a list position is also the index
                        // of its poll in polls, which the click handler relies on.
                        questions.add(polls.optJSONObject(i).optString("p_question"));
                    }
                    pollList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, questions));
                    pollList.setOnItemClickListener((parent, view, position, id) -> {
                        JSONObject poll = polls.optJSONObject(position);
                        Intent intent = new Intent(this, SubmitPollActivity.class);
                        // optString gives an empty string for a missing key instead of throwing,
                        // so the next screen may receive empty extras.
                        intent.putExtra("POLL_Q_ID", poll.optString("p_id"));
                        intent.putExtra("POLL_E_DATE", poll.optString("e_date"));
                        intent.putExtra("POLL_Q_TEXT", poll.optString("p_question"));
                        startActivity(intent);
                    });
                },
                error -> Toast.makeText(this, "Polls Failed! " + error.getMessage(), Toast.LENGTH_LONG).show());

        MyApplication.getInstance().addToRequestQueue(jsonRequest);
    }
}
