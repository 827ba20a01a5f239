package com.norriria.directaccopening;

import com.norriria.helpers.BaseActivity;

/**
 * A screen that the jobs here only open: it is empty.
 */
public class NomineeDetailsActivity extends BaseActivity {
}
