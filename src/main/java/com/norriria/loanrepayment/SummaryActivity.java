package com.norriria.loanrepayment;

import com.norriria.helpers.BaseActivity;

/**
 * A screen that the jobs here only open: it is empty.
 */
public class SummaryActivity extends BaseActivity {
}
