package com.norriria.settings;

import com.norriria.helpers.BaseActivity;

/**
 * A screen that the app only opens; it is empty.
 */
public class ChangeLanguageActivity extends BaseActivity {
}
