package com.crittercism;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the Crittercism feedback screen: a plain screen that says what it is for.
 */
public class NewFeedbackSpringboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Feedback");
        TextView text = new TextView(this);
        text.setText("Feedback: send us your questions and suggestions.");
        setContentView(text);
    }
}
