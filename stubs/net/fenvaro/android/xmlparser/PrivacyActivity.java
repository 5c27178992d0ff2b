// Stand-in for the maker's promotion SDK (not served): the privacy screen, showing a fixed text.
package net.fenvaro.android.xmlparser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.fenvaro.promotionsdk.R;

/**
 * start() launches this screen; onCreate fills the shared text layout's title and body from string
 * resources.
 */
public class PrivacyActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivacyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_activity_text);
        TextView title = findViewById(R.id.promotion_title);
        title.setText(R.string.promotion_privacy_title);
        TextView text = findViewById(R.id.promotion_text);
        text.setText(R.string.promotion_privacy_text);
    }
}
