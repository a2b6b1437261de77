/*
 * Shows an about screen whose single text view displays the app version, prefixed with V. It
 * injects its view with ButterKnife once the base activity reports its content as set.
 */
package com.selratia.ui.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.base.app.BaseTopBarDelayActivity;
import com.app.utils.SystemHelper;
import com.selratia.R;

public class AboutUs extends BaseTopBarDelayActivity {

    @InjectView(R.id.about_us_content)
    TextView      about_us_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_);
    }

    @Override
    protected void onContentSet() {
        // Injection must run before the text is set, since about_us_content stays null until then.
        ButterKnife.inject(this);
        setCenterTitle("关于我们");
        // A version name of 1.2 is shown as V1.2.
        about_us_content.setText("V" + SystemHelper.getVersionName(this));
    }


}
