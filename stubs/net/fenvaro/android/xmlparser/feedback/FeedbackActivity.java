// Stand-in for the maker's promotion SDK (not served): the feedback screen, a text field and a send
// button that closes it; nothing is sent.
package net.fenvaro.android.xmlparser.feedback;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.fenvaro.promotionsdk.R;

public class FeedbackActivity extends AppCompatActivity {
    /**
     * The value that callers put under the "ui_mode" extra.
     */
    public static final int UI_MODE = 1;

    /**
     * The "ui_mode" extra, UI_MODE when absent. The stand-in shows the same form for every mode.
     */
    private int uiMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiMode = getIntent().getIntExtra("ui_mode", UI_MODE);
        setContentView(R.layout.promotion_activity_feedback);
        findViewById(R.id.promotion_feedback_send).setOnClickListener(v -> finish());
    }
}
