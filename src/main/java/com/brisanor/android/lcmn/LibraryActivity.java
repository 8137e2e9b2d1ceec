package com.brisanor.android.lcmn;

import android.os.Bundle;

import com.brisanor.android.cmn.BaseAppCompatActivity;

/**
 * The library screen.
 */
public class LibraryActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
