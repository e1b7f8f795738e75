/*
 * Shows the export explanation screen and fills its select_app text with the explain_app string,
 * formatted with the app's name.
 */
package com.tools.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.tools.app.base.BaseActivity;

import org.jetbrains.annotations.Nullable;

public final class ExportExplainActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dorbevel.great.translator.R.layout.activity_export_explain);
        TextView selectApp = findViewById(com.dorbevel.great.translator.R.id.select_app);
        // Skipped when the layout has no view with that id, so the text is only set when the view
        // exists.
        if (selectApp != null) {
            selectApp.setText(getString(com.dorbevel.great.translator.R.string.explain_app,
                    getString(com.dorbevel.great.translator.R.string.app_name)));
        }
    }
}
