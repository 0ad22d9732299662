package norvirio.apps.rtvonline;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mcc.RTV.R;

/**
 * The contact and help page that the menus open: who the app is from and how to reach them.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
