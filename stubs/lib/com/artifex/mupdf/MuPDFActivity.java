// Stand-in for MuPDF's viewer screen: no PDF renderer here, so it shows the path of the file it was given.
package com.artifex.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText(String.valueOf(getIntent().getData()));
        setContentView(tv);
    }
}
