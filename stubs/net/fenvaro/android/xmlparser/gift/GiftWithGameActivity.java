// Stand-in for the maker's promotion SDK (not served): the recommended-apps screen, which has no
// list to show and says so.
package net.fenvaro.android.xmlparser.gift;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.fenvaro.promotionsdk.R;

public class GiftWithGameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_activity_text);
        TextView title = findViewById(R.id.promotion_title);
        title.setText(R.string.promotion_gift_title);
        TextView text = findViewById(R.id.promotion_text);
        text.setText(R.string.promotion_gift_empty);
    }
}
