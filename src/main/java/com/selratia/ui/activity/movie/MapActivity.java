package com.selratia.ui.activity.movie;

import com.app.base.app.BaseTopBarDelayActivity;

public class MapActivity extends BaseTopBarDelayActivity {
    @Override
    protected void onContentSet() {
    }
}
