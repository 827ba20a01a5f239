package com.norriria.ATMBlocking;

import com.norriria.helpers.BaseActivity;

/**
 * A screen that the jobs here only open: it is empty.
 */
public class BlockHistoryActivity extends BaseActivity {
}
