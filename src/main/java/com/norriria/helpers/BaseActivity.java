/*
 * Common parent of the app's screens; it adds nothing to AppCompatActivity.
 */
package com.norriria.helpers;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
