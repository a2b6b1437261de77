/*
 * Shows the about screen. onCreate sets the layout, and once the base activity reports that the
 * content is set, the views are bound, the title is set and the version text is filled in.
 */
package com.selratia.ui.activity.common;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.base.app.BaseTopBarDelayActivity;
import com.app.utils.SystemHelper;
import com.selratia.R;

public class AboutUsActivity extends BaseTopBarDelayActivity {

    @InjectView(R.id.about_us_content)
    TextView about_us_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_);
    }

    @Override
    protected void onContentSet() {
        ButterKnife.inject(this);

        setCenterTitle(R.string.app_about_company);
        // The app_version string is formatted with the current version name as its argument.
        about_us_content.setText( getResources().getString(R.string.app_version,SystemHelper.getVersionName(this)));
    }
}
