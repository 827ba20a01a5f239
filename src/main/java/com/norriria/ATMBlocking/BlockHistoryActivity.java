package com.norriria.ATMBlocking;

import com.norriria.helpers.BaseActivity;

/**
 * A screen that the app only opens; it is empty.
 */
public class BlockHistoryActivity extends BaseActivity {
}
